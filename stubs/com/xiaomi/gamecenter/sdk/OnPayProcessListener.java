/*
 * Callback for a payment answer.
 */
package com.xiaomi.gamecenter.sdk;

/** Stand-in for the Xiaomi game center SDK: receives the answer to a payment. */
public interface OnPayProcessListener {
	void finishPayProcess(int code);
}
