/*
 * One shared instance that only stores the activity.
 */
package com.nvidia.devtech;

import android.app.Activity;

/** Stand-in for NVIDIA's devtech NvUtil: holds the activity the engine works through. */
public class NvUtil {
	private static final NvUtil instance = new NvUtil();
	private Activity activity = null;

	public static NvUtil getInstance() {
		return instance;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}
}
