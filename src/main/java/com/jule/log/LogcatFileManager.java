/*
 * Keeps at most one logcat child process, reached through a single shared instance. It writes
 * time-stamped lines to a new file in the given folder, named from the local start time as
 * yyyyMMdd-HHmmss.log.
 */
package com.jule.log;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Writes the device log into a file in a folder, from start until stop. */
public class LogcatFileManager {
	private static final String TAG = "LogcatFileManager";
	private static final LogcatFileManager instance = new LogcatFileManager();
	private Process logcat = null;

	public static LogcatFileManager getInstance() {
		return instance;
	}

	public synchronized void start(String folderPath) {
		// Ends any earlier capture first, so two processes never write at once.
		stop();
		File folder = new File(folderPath);
		folder.mkdirs();
		String name = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date()) + ".log";
		try {
			logcat = Runtime.getRuntime().exec(new String[] { "logcat", "-v", "time", "-f", new File(folder, name).getAbsolutePath() });
		} catch (IOException e) {
			// On failure logcat stays null, so stop does nothing.
			Log.e(TAG, "logcat could not start", e);
		}
	}

	public synchronized void stop() {
		if (logcat != null) {
			logcat.destroy();
			logcat = null;
		}
	}
}
