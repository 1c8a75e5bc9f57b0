/*
 * Base for the Robolectric tests: each test gets a freshly started MainActivity, reads what was
 * logged by tag, and runs queued main-thread work on demand.
 */
package com.game;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Starts MainActivity as its host does, and reads what the engine stand-in and the SDK logged. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;

	@Before
	public void startGame() {
		// setup runs create, start and resume, so the activity is in its running state.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	/** The messages logged under a tag, one a line. */
	protected static String log(String tag) {
		StringBuilder messages = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.append(item.msg).append('\n');
		}
		return messages.toString();
	}

	protected static String engine() {
		return log("Client");
	}

	protected static void idle() {
		// Runs what is queued on the main looper, such as posted HTTP results.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
