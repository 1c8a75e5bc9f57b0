/*
 * Holds the order fields; toString prints them for tests to match.
 */
package com.xiaomi.gamecenter.sdk.entry;

/** Stand-in for the Xiaomi game center SDK: an order paid in Mi coins. */
public class MiBuyInfoOnline {
	private String cpOrderId;
	private String cpUserInfo;
	private int miBi;

	public void setCpOrderId(String cpOrderId) {
		this.cpOrderId = cpOrderId;
	}

	public void setCpUserInfo(String cpUserInfo) {
		this.cpUserInfo = cpUserInfo;
	}

	public void setMiBi(int miBi) {
		this.miBi = miBi;
	}

	@Override
	public String toString() {
		return "cpOrderId=" + cpOrderId + ", cpUserInfo=" + cpUserInfo + ", miBi=" + miBi;
	}
}
