/*
 * Answers the engine's questions from Android services on each call. The battery percent is the
 * exception: it is cached from the sticky battery broadcast between registerReceiver and
 * unregisterReceiver. Each HTTP request runs on a new thread and reports back once, on the main
 * thread, through RenderView.onHttpResponse with the event name it was given. The writable paths
 * are created when asked for, so callers get folders that exist.
 */
package com.game;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Answers the engine's questions about the package, the device, its paths, network and battery,
 * and runs its HTTP requests, whose results go back through the render view.
 */
public class Platform {
	protected Activity mContext = null;
	protected RenderView mRenderView = null;
	/**
	 * Percent from the last battery broadcast; 0 until the first one arrives.
	 */
	private int mBattery = 0;

	private final BroadcastReceiver mBatteryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
			// Scaled to 0 to 100: level 21 of scale 50 gives 21 * 100 / 50 = 42, and a scale of 0
			// gives 0 rather than dividing by zero.
			mBattery = scale > 0 ? level * 100 / scale : 0;
		}
	};

	public Platform(RenderView renderView, Activity activity) {
		this.mContext = activity;
		this.mRenderView = renderView;
	}

	public void registerReceiver() {
		// The battery broadcast is sticky, so registering delivers the current level at once. Each
		// call must be matched by one unregisterReceiver, which throws if the receiver is not
		// registered.
		mContext.registerReceiver(mBatteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}

	public void unregisterReceiver() {
		mContext.unregisterReceiver(mBatteryReceiver);
	}

	public String getPackageName() {
		return mContext.getPackageName();
	}

	public String getPackageVersionName() {
		PackageInfo info = packageInfo();
		// An empty string stands for a package the manager cannot find.
		return info != null ? info.versionName : "";
	}

	public String getPackageVersionCode() {
		PackageInfo info = packageInfo();
		return info != null ? String.valueOf(info.versionCode) : "";
	}

	private PackageInfo packageInfo() {
		try {
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public String getDeviceName() {
		return Build.MODEL;
	}

	public String getDeviceID() {
		return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public String getOSVersion() {
		return Build.VERSION.RELEASE;
	}

	/** The APK, which holds the read-only assets. */
	public String getAssetsRootPath() {
		return mContext.getApplicationInfo().sourceDir;
	}

	public String getAssetsWritablePath() {
		return folder(new File(mContext.getFilesDir(), "assets"));
	}

	public String getPackageRootPath() {
		return mContext.getApplicationInfo().dataDir;
	}

	public String getPackageWritablePath() {
		return folder(mContext.getFilesDir());
	}

	private static String folder(File folder) {
		folder.mkdirs();
		return folder.getAbsolutePath();
	}

	/** 0 no connection, 1 Wi-Fi, 2 mobile. */
	public int getNetState() {
		NetworkInfo info = activeNetwork();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		// Any connected type other than Wi-Fi counts as 2.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}

	/** The active connection's signal level, 0 to 4. */
	public int getNetStrength() {
		switch (getNetState()) {
			case 1:
				WifiManager wifi = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				// The RSSI is mapped onto 5 levels, giving 0 to 4.
				return WifiManager.calculateSignalLevel(wifi.getConnectionInfo().getRssi(), 5);
			case 2:
				TelephonyManager telephony = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
				SignalStrength strength = telephony.getSignalStrength();
				return strength != null ? strength.getLevel() : 0;
			default:
				return 0;
		}
	}

	private NetworkInfo activeNetwork() {
		ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager.getActiveNetworkInfo();
	}

	public int getBattery() {
		return mBattery;
	}

	public void httpPost(String url, String body, String event) {
		request(url, body, event);
	}

	/** A body that is not empty is sent as the query. */
	public void httpGet(String url, String body, String event) {
		if (body != null && !body.isEmpty()) {
			// The body is appended as is, without encoding: .../api with b=2 becomes .../api?b=2,
			// and .../api?x=1 becomes .../api?x=1&b=2.
			url += (url.contains("?") ? "&" : "?") + body;
		}
		request(url, null, event);
	}

	/** Runs off the main thread; the result, or the failure, goes to the engine on the main thread. */
	private void request(final String url, final String body, final String event) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// success means a response arrived, whatever its status, so 404 and 500 also
				// report true. Only an IOException reports false, with the status read so far (0
				// if none) and the exception text as the body.
				boolean success = false;
				int status = 0;
				String text;
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					if (body != null) {
						// Turning on output makes HttpURLConnection send a POST; GET requests pass
						// a null body and skip this.
						connection.setDoOutput(true);
						try (OutputStream out = connection.getOutputStream()) {
							out.write(body.getBytes(StandardCharsets.UTF_8));
						}
					}
					status = connection.getResponseCode();
					// From 400 up the body is in the error stream, since getInputStream throws for
					// those codes.
					text = read(status < 400 ? connection.getInputStream() : connection.getErrorStream());
					success = true;
					connection.disconnect();
				} catch (IOException e) {
					text = e.toString();
				}
				final boolean isSuccess = success;
				final int code = status;
				final String response = text;
				// Posted to the main looper so the engine always gets HTTP results on the main
				// thread.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						mRenderView.onHttpResponse(event, isSuccess, code, response);
					}
				});
			}
		}).start();
	}

	private static String read(InputStream in) throws IOException {
		// getErrorStream can give null, for example when there is no body; that reads as an empty
		// string.
		if (in == null) {
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}

	public void openURL(String url) {
		mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
