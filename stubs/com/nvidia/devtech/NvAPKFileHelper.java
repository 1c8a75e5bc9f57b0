/*
 * One shared instance that only stores its context.
 */
package com.nvidia.devtech;

import android.content.Context;

/** Stand-in for NVIDIA's devtech NvAPKFileHelper: holds the context whose APK files it reads. */
public class NvAPKFileHelper {
	private static final NvAPKFileHelper instance = new NvAPKFileHelper();
	private Context context = null;

	public static NvAPKFileHelper getInstance() {
		return instance;
	}

	public void setContext(Context context) {
		this.context = context;
	}
}
