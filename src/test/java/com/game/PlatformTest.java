/*
 * Checks Platform through MainActivity's jni methods: package and device info, writable folders,
 * battery, network state, HTTP results and opening a link.
 */
package com.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

public class PlatformTest extends GameTest {

	@Test
	public void packageAndDeviceInfoComeFromTheManifestAndTheDevice() {
		assertEquals("com.game", activity.jniGetPackageName());
		// The version name and code as the test manifest sets them.
		assertEquals("1.0", activity.jniGetPackageVersionName());
		assertEquals("1", activity.jniGetPackageVersionCode());
		assertEquals(Build.VERSION.RELEASE, activity.jniGetOSVersion());
	}

	@Test
	public void theWritablePathsExist() {
		assertTrue(new File(activity.jniGetAssetWritablePath()).isDirectory());
		assertTrue(new File(activity.jniGetPackageWritablePath()).isDirectory());
	}

	@Test
	public void theBatteryPercentFollowsTheBroadcast() {
		activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 21).putExtra(BatteryManager.EXTRA_SCALE, 50));
		idle();
		assertEquals(42, activity.jniGetBattery());
	}

	@Test
	public void theNetStateTellsWifiFromNone() {
		ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals(1, activity.jniGetNetState());
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertEquals(0, activity.jniGetNetState());
		// With no network the strength falls to the default case, 0.
		assertEquals(0, activity.jniGetNetStrength());
	}

	@Test
	public void httpResultsReachTheEngine() throws Exception {
		// Port 0 lets the system pick a free port on the loopback address.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// Echoes the method, raw query and body, so the response shows exactly what was sent.
			String seen = exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + " "
					+ new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, 0);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(seen.getBytes(StandardCharsets.UTF_8));
			}
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
			activity.jniHttpPost(url, "a=1", "post");
			// POST keeps the body out of the query, so the query reads null.
			awaitEngine("nativeHttpResponse(post, true, 200, POST null a=1)");
			activity.jniHttpGet(url, "b=2", "get");
			// GET moves b=2 into the query and sends no body, hence the trailing space.
			awaitEngine("nativeHttpResponse(get, true, 200, GET b=2 )");
		} finally {
			server.stop(0);
		}
		int closedPort;
		try (ServerSocket socket = new ServerSocket(0)) {
			// The socket closes on leaving the block, so normally nothing listens on this port and
			// the connection is refused.
			closedPort = socket.getLocalPort();
		}
		activity.jniHttpGet("http://127.0.0.1:" + closedPort + "/", "", "refused");
		// A failed connection reports false, status 0 and the exception text.
		awaitEngine("nativeHttpResponse(refused, false, 0, java.net.ConnectException");
	}

	private static void awaitEngine(String call) throws InterruptedException {
		// The request runs on its own thread, so this polls up to 500 rounds of 10 ms, about 5
		// seconds. It runs the main looper each round so the posted result is delivered.
		for (int i = 0; i < 500 && !engine().contains(call); i++) {
			idle();
			Thread.sleep(10);
		}
		assertTrue(engine(), engine().contains(call));
	}

	@Test
	public void openURLStartsABrowser() {
		activity.jniOpenURL("https://example.com/news");
		idle();
		// Robolectric records the started intent instead of opening a browser.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://example.com/news", intent.getDataString());
	}
}
