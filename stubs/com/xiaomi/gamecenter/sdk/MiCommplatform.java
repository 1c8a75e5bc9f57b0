/*
 * Calls each listener before returning, on the caller's thread, with codes from static fields the
 * test setters change.
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfoOnline;

/**
 * Stand-in for the Xiaomi game center SDK: no screens and no server. Each call is logged under
 * the tag "MiCommplatform" with what it was handed, and answered at once: login with code 0 only
 * when a test has set an account, pay unpaid unless a test has set it paid, exit with a cancel
 * code unless a test has set another.
 */
public class MiCommplatform {
	private static final String TAG = "MiCommplatform";
	public static final int CODE_SUCCESS = 0;
	public static final int CODE_CANCEL = -1;

	private static final MiCommplatform instance = new MiCommplatform();
	private static MiAccountInfo account = null;
	private static boolean paid = false;
	private static int exitCode = CODE_CANCEL;

	public static void Init(Context context, MiAppInfo appInfo) {
		Log.i(TAG, "Init(" + appInfo + ")");
	}

	public static MiCommplatform getInstance() {
		return instance;
	}

	/** For tests: the account the next logins answer with; null answers cancel. */
	public static void setAccount(MiAccountInfo accountInfo) {
		account = accountInfo;
	}

	/** For tests: whether the next payments answer paid. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	/** For tests: the code the next exit confirmations answer with. */
	public static void setExitCode(int code) {
		exitCode = code;
	}

	public void miLogin(Activity activity, OnLoginProcessListener listener) {
		Log.i(TAG, "miLogin()");
		listener.finishLoginProcess(account != null ? CODE_SUCCESS : CODE_CANCEL, account);
	}

	public void miUniPayOnline(Activity activity, MiBuyInfoOnline buyInfo, Bundle bundle, OnPayProcessListener listener) {
		Log.i(TAG, "miUniPayOnline(" + buyInfo + ", " + bundle + ")");
		listener.finishPayProcess(paid ? CODE_SUCCESS : CODE_CANCEL);
	}

	public void miAppExit(Activity activity, OnExitListner listener) {
		Log.i(TAG, "miAppExit()");
		listener.onExit(exitCode);
	}
}
