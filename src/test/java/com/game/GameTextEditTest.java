/*
 * Checks that GameTextEdit shows, cuts its text, places the caret, sets the input type and hands
 * typed text to the engine.
 */
package com.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import org.junit.Test;

public class GameTextEditTest extends GameTest {

	@Test
	public void typedTextReachesTheEngine() {
		GameTextEdit edit = activity.mGameTextEdit;
		activity.jniOpenSoftKeyboard("abc", 8, 1, 0);
		idle();
		assertEquals(View.VISIBLE, edit.getVisibility());
		assertEquals("abc", edit.getText().toString());
		assertEquals(1, edit.getSelectionStart());
		assertTrue(edit.hasFocus());

		// The length filter of 8 cuts abc plus defghijk to abcdefgh.
		edit.append("defghijk");
		// TextView.onEditorAction calls the listener set in option, as the keyboard's Done key
		// would.
		edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		idle();
		assertTrue(engine().contains("nativeInputText(abcdefgh)\n"));
		assertEquals(View.GONE, edit.getVisibility());
		assertTrue(activity.mRenderView.hasFocus());

		// Opening and closing at once must leave the field hidden.
		activity.jniOpenSoftKeyboard("", 8, 0, 0);
		activity.jniCloseSoftKeyboard();
		idle();
		assertEquals(View.GONE, edit.getVisibility());
	}

	@Test
	public void theTextIsCutAndTheCaretKeptInsideIt() {
		// Text 123456 with limit 4 keeps 1234, and caret 9 is clamped to 4; type 1 asks for
		// digits.
		activity.jniOpenSoftKeyboard("123456", 4, 9, 1);
		idle();
		GameTextEdit edit = activity.mGameTextEdit;
		assertEquals("1234", edit.getText().toString());
		assertEquals(4, edit.getSelectionStart());
		assertEquals(InputType.TYPE_CLASS_NUMBER, edit.getInputType());
		activity.jniOpenSoftKeyboard("pw", 4, 0, 2);
		idle();
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, edit.getInputType());
	}
}
