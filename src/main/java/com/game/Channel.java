/*
 * Connects the game's native side to the MiCommplatform SDK. MainActivity forwards lifecycle calls
 * and native requests here, and results go back through the RenderView given to the constructor.
 * Construction at once tells RenderView that login needs verifying and has not succeeded. onCreate
 * must then initialise the SDK before openLogin, openPay or exit use it. Role details arrive
 * through syncChannelInfo and wait in fields until openPay copies them into the payment bundle.
 */
package com.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfoOnline;

import org.json.JSONException;
import org.json.JSONObject;

public class Channel {
	private static final String TAG = "GamePlatform";
	
	// app initial parameters
	private static final String appid  = "YOUR_MI_APP_ID";
	private static final String appkey = "YOUR_MI_APP_KEY";
	/**
	 * Sent as the ext argument of loginInfo after a successful login, and as the CP user info of
	 * every order.
	 */
	private static final String suffix = "xy";
	
	protected Activity mContext = null;
	protected RenderView mRenderView = null;
	
	/**
	 * These three fields are filled only by syncChannelInfo and stay null until it runs; openPay
	 * puts them into the bundle as they are.
	 */
	private String roleLevel;
	private String roleVipLevel;
	private String tongName;
	
	public Channel(RenderView renderView, Activity activity) {
		this.mContext = activity;
		this.mRenderView = renderView;
		// Both calls go straight to mRenderView, so renderView must not be null.
		loginVerify(true);
		loginResponse(false);
	}
	
	public void onCreate() {
		MiAppInfo appInfo = new MiAppInfo();
		appInfo.setAppId(appid);
		appInfo.setAppKey(appkey);
		MiCommplatform.Init(mContext, appInfo);
	}

	public void onStart() {
	}

	public void onRestart() {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onStop() {
	}

	public void onDestroy() {
	}

	public void onNewIntent(Intent intent) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void openLogin() {
		MiCommplatform.getInstance().miLogin(mContext, new OnLoginProcessListener() {
			public void finishLoginProcess(int code, MiAccountInfo accountInfo) {
				// Only code 0 reports back. Any other code sends nothing, so RenderView keeps its
				// last login response.
				switch (code) {
					case 0:
						// login succeeded
						long uid = accountInfo.getUid();
						String session = accountInfo.getSessionId();
						// The numeric uid is sent as a decimal string, e.g. 12345L becomes
						// "12345".
						loginInfo("miui", session, String.valueOf(uid), suffix);
						loginResponse(true);
						break;
					default:
						break;
				}
			}
		});
	}

	public void closeLogin() {
	}

	public void openCenter() {
	}

	public void closeCenter() {
	}

	public void openPay(String fields) {
		Log.d(TAG,fields);
		try {
			// Each getString throws JSONException for a missing key, which lands in the catch so
			// no payment is started.
			JSONObject js = new JSONObject(fields);
			String serverId = js.getString("serverId");
			String serverName = js.getString("serverName");
			String roleId = js.getString("roleId");
			String roleName = js.getString("roleName");
			String productID = js.getString("productID");
			String amount = js.getString("amount");
			String orderID = js.getString("orderID");
			
			MiBuyInfoOnline online = new MiBuyInfoOnline();
			online.setCpOrderId(orderID);
			online.setCpUserInfo(suffix);
			// amount must be a decimal integer string; integer division drops the remainder, so
			// "650" gives 6 and "99" gives 0.
			online.setMiBi(Integer.parseInt(amount) / 100);
			
			Bundle bundle = new Bundle();
			bundle.putString("balance", "0");
			bundle.putString("vip", roleVipLevel);
			bundle.putString("lv", roleLevel);
			bundle.putString("partyName", tongName);
			bundle.putString("roleName", roleName);
			bundle.putString("roleId", roleId);
			bundle.putString("serverName", serverName);
			
			// The listener ignores the result code, so nothing about the payment outcome reaches
			// RenderView.
			MiCommplatform.getInstance().miUniPayOnline(mContext, online, bundle, new OnPayProcessListener() {

				@Override
				public void finishPayProcess(int code) {
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void closePay() {
	}

	public void syncChannelInfo(String fields) {
		try {
			JSONObject json = new JSONObject(fields);
			// Fields are set one at a time, so a missing key stops the update partway. If only
			// roleLevel is present, roleLevel changes and the other two keep their old values.
			this.roleLevel = json.getString("roleLevel");
			this.roleVipLevel = json.getString("roleVipLevel");
			this.tongName = json.getString("tongName");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void logout() {
		loginResponse(false);
		mRenderView.logout();
	}

	protected void loginInfo(String type, String token, String uid, String ext) {
		mRenderView.loginInfo(type, token, uid, ext);
	}

	protected void loginVerify(boolean isVerify) {
		mRenderView.loginVerify(isVerify);
	}

	protected void loginResponse(boolean isSuccess) {
		mRenderView.loginResponse(isSuccess);
	}

	protected void exit() {
		MiCommplatform.getInstance().miAppExit(mContext, new OnExitListner() {
			public void onExit(int code) {
				// the SDK confirms the exit with 10001
				if (code == 10001) {
					// Ends the process directly, without MainActivity.onDestroy running. Any other
					// code leaves the app running.
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			}
		});
	}
}
