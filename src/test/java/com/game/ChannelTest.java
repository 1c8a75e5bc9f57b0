/*
 * Checks the channel SDK flow through MainActivity: login results, pay requests and the exit on
 * the back key. The MiCommplatform class on the classpath answers each of these at once.
 */
package com.game;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Process;
import android.view.KeyEvent;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;

public class ChannelTest extends GameTest {
	/**
	 * JSON without its closing brace, so each test ends it, with or without an orderID.
	 */
	private static final String PAY = "{\"serverId\":\"7\",\"serverName\":\"Phoenix\",\"roleId\":\"r9\",\"roleName\":\"Hero\","
			+ "\"productID\":\"p1\",\"amount\":\"650\"";

	@Test
	public void loginHandsTheAccountToTheEngine() {
		MiCommplatform.setAccount(new MiAccountInfo(4200000001L, "session-1"));
		activity.jniOpenLogin();
		idle();
		// The account's session and uid, with the extra fields the activity adds, are expected to
		// arrive in order before a successful login response.
		assertTrue(engine().endsWith("nativeLoginInfo(miui, session-1, 4200000001, xy)\nnativeLoginResponse(true)\n"));
	}

	@Test
	public void aCancelledLoginChangesNothing() {
		MiCommplatform.setAccount(null);
		activity.jniOpenLogin();
		idle();
		assertTrue(log("MiCommplatform").contains("miLogin()"));
		assertFalse(engine().contains("nativeLoginInfo"));
		assertFalse(engine().contains("nativeLoginResponse(true)"));
	}

	@Test
	public void payHandsTheOrderAndTheRoleToTheSdk() {
		activity.jniSyncChannelInfo("{\"roleLevel\":\"30\",\"roleVipLevel\":\"5\",\"tongName\":\"Dragons\"}");
		// The role data synced first is expected in the pay bundle beside the order's role; amount
		// 650 is expected as miBi=6.
		activity.jniOpenPay(PAY + ",\"orderID\":\"o-77\"}");
		idle();
		String sdk = log("MiCommplatform");
		assertTrue(sdk, sdk.contains("miUniPayOnline(cpOrderId=o-77, cpUserInfo=xy, miBi=6, Bundle[{"));
		for (String value : new String[] { "lv=30", "vip=5", "partyName=Dragons", "roleName=Hero", "roleId=r9", "serverName=Phoenix" }) {
			assertTrue(sdk, sdk.contains(value));
		}
	}

	@Test
	public void aPayWithAMissingKeyOpensNoPay() {
		// With no orderID, no pay request reaches the SDK.
		activity.jniOpenPay(PAY + "}");
		idle();
		assertFalse(log("MiCommplatform").contains("miUniPayOnline"));
	}

	@Test
	public void backEndsTheGameOnlyWhenTheExitIsConfirmed() {
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		MiCommplatform.setExitCode(MiCommplatform.CODE_CANCEL);
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		// The cancel code keeps the process alive; 10001 kills it, which ShadowProcess records
		// instead of ending the test.
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		MiCommplatform.setExitCode(10001);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
