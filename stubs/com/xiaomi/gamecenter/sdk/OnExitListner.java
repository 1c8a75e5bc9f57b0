/*
 * Callback for the exit answer.
 */
package com.xiaomi.gamecenter.sdk;

/** Stand-in for the Xiaomi game center SDK: receives the answer to the exit confirmation. */
public interface OnExitListner {
	void onExit(int code);
}
