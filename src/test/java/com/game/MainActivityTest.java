/*
 * Checks MainActivity's start-up, render requests, touch and key handling, lifecycle calls and
 * navigation bar height. It does so by reading the engine calls logged under the Client tag.
 */
package com.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

public class MainActivityTest extends GameTest {

	@Test
	public void startsTheGame() {
		DisplayMetrics display = activity.getResources().getDisplayMetrics();
		String engine = engine();
		// At start the engine is expected to get the activity, the asset manager, the display size
		// in pixels and the language string.
		assertTrue(engine, engine.contains("nativeSetMainActivity(com.game.MainActivity@"));
		assertTrue(engine, engine.contains("nativeSetAssetsManager(android.content.res.AssetManager@"));
		assertTrue(engine, engine.contains("nativeViewOption(" + display.widthPixels + ", " + display.heightPixels + ", zhCN_Android)"));
		// A login check and a failed login response follow each other right after start.
		assertTrue(engine, engine.contains("nativeLoginVerify(true)\nnativeLoginResponse(false)\n"));
		assertTrue(log("MiCommplatform").contains("Init(appId=YOUR_MI_APP_ID"));
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		// The text field sits in the same parent as the render view and starts hidden.
		assertSame(activity.mRenderView.getParent(), activity.mGameTextEdit.getParent());
		assertEquals(View.GONE, activity.mGameTextEdit.getVisibility());
	}

	@Test
	public void requestsAFrameAndHandsSurfaceEventsToTheEngine() throws Exception {
		// Reaches GLSurfaceView's private rendering thread and clears its request flag, so the
		// flag can only be true again if jniRequestRender led to requestRender.
		Field threadField = GLSurfaceView.class.getDeclaredField("mGLThread");
		threadField.setAccessible(true);
		Object thread = threadField.get(activity.mRenderView);
		Field requested = thread.getClass().getDeclaredField("mRequestRender");
		requested.setAccessible(true);
		requested.setBoolean(thread, false);
		activity.jniRequestRender();
		idle();
		assertTrue(requested.getBoolean(thread));

		// Robolectric's GL thread gets no surface, so the test calls the renderer in its place.
		activity.mRenderView.onSurfaceCreated(null, null);
		activity.mRenderView.onSurfaceChanged(null, 640, 360);
		activity.mRenderView.onDrawFrame(null);
		assertTrue(engine().endsWith("nativeSurfaceCreated()\nnativeSurfaceChanged(640, 360)\nnativeDrawFrame()\n"));
	}

	@Test
	public void touchesReachTheEngine() {
		// The expected kinds equal the action codes, DOWN 0 and MOVE 2; a move reports each
		// pointer on its own.
		activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
		MotionEvent.PointerProperties[] pointers = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		// Pointer i sits at 30 + 20i, 40 + 20i, giving 30,40 and 50,60.
		for (int i = 0; i < 2; i++) {
			pointers[i].id = i;
			coords[i].x = 30 + 20 * i;
			coords[i].y = 40 + 20 * i;
		}
		activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 2, pointers, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		assertTrue(engine().endsWith("nativeTouch(0, 0, 10, 20)\nnativeTouch(2, 0, 30, 40)\nnativeTouch(2, 1, 50, 60)\n"));
	}

	@Test
	public void volumeKeysMoveTheMusicStreamOneStep() {
		AudioManager audio = activity.getSystemService(AudioManager.class);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		// Each key moves the music volume one step: 5 to 6, then two downs bring it to 4.
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void pauseAndResumeReachTheEngine() {
		// Clears the start-up calls so only pause and resume remain.
		ShadowLog.clear();
		controller.pause().resume();
		assertEquals("nativePause()\nnativeResume()\n", engine());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void navigationBarHeightIsTheFrameworks() {
		// 48 is the height the test expects Robolectric's framework resources to give.
		assertEquals(48, MainActivity.getNavigationBarHeight(activity));
	}
}
