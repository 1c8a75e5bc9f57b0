/*
 * Shows a hidden single-line field over the game when the engine asks, with its text cut to a
 * length limit. On Done it passes the whole text to RenderView.onInputText and moves the focus
 * back to the render view. option() must run once first, so that the field starts hidden and its
 * Done key reaches onEditorAction.
 */
package com.game;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

/**
 * The text field the engine opens over the render view. Done hands the text to the engine and
 * gives the focus back to the render view, which closes the keyboard.
 */
public class GameTextEdit extends EditText implements TextView.OnEditorActionListener {
	private final RenderView mRenderView;

	public GameTextEdit(Context context, RenderView renderView) {
		super(context);
		mRenderView = renderView;
	}

	public void option() {
		setVisibility(View.GONE);
		setSingleLine(true);
		setImeOptions(EditorInfo.IME_ACTION_DONE);
		setOnEditorActionListener(this);
	}

	/** type 1 takes digits, 2 a password, anything else plain text. */
	public void openSoftKeyboard(String text, int length, int caret, int type) {
		if (type == 1) {
			setInputType(InputType.TYPE_CLASS_NUMBER);
		} else if (type == 2) {
			setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		} else {
			setInputType(InputType.TYPE_CLASS_TEXT);
		}
		// Filters go on before setText so the starting text is cut too: 123456 with length 4
		// becomes 1234.
		setFilters(new InputFilter[] { new InputFilter.LengthFilter(length) });
		setText(text);
		// Clamped to the cut text: caret 9 on 1234 lands at 4, and a negative caret lands at 0.
		setSelection(Math.max(0, Math.min(caret, getText().length())));
		// Made visible first, since a view that is gone cannot take the focus the keyboard needs.
		setVisibility(View.VISIBLE);
		requestFocus();
		inputMethodManager().showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
	}

	public void closeSoftKeyboard() {
		inputMethodManager().hideSoftInputFromWindow(getWindowToken(), 0);
		setVisibility(View.GONE);
	}

	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		if (actionId != EditorInfo.IME_ACTION_DONE) {
			return false;
		}
		mRenderView.onInputText(getText().toString());
		mRenderView.requestFocus();
		return true;
	}

	private InputMethodManager inputMethodManager() {
		return (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	}
}
