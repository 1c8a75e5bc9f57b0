/*
 * A dialog with no title that holds only a spinning progress bar; it is not cancelable, so back
 * cannot close it and only a dismiss call ends it.
 */
package com.game;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

/** Shown while the game loads, until the loading end broadcast dismisses it. */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(new ProgressBar(context));
		setCancelable(false);
	}
}
