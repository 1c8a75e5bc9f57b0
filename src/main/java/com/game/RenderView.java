/*
 * Bridges the game view to the engine, and every method only forwards its arguments to a matching
 * native method. The surface callbacks run on GLSurfaceView's own rendering thread, while the
 * other methods are called from the main thread. Frames are drawn only when onRequestRender asks
 * for one, and after surface changes.
 */
package com.game;

import android.content.Context;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The engine's surface. It is its own renderer and draws only when the engine asks for a frame;
 * every call here hands its values to the engine through a native method.
 */
public class RenderView extends GLSurfaceView implements GLSurfaceView.Renderer {

	public RenderView(Context context) {
		super(context);
		// setRenderer must come before setRenderMode, which needs the rendering thread that
		// setRenderer starts.
		setRenderer(this);
		setRenderMode(RENDERMODE_WHEN_DIRTY);
		// Lets the view take the focus back, as GameTextEdit does after Done.
		setFocusableInTouchMode(true);
	}

	public void viewOption(int width, int height, String language) {
		nativeViewOption(width, height, language);
	}

	public void onRequestRender() {
		requestRender();
	}

	public void onTouch(int kind, int id, int x, int y) {
		nativeTouch(kind, id, x, y);
	}

	public void onInputText(String text) {
		nativeInputText(text);
	}

	public void onHttpResponse(String event, boolean success, int status, String body) {
		nativeHttpResponse(event, success, status, body);
	}

	public void loginInfo(String type, String token, String uid, String ext) {
		nativeLoginInfo(type, token, uid, ext);
	}

	public void loginVerify(boolean isVerify) {
		nativeLoginVerify(isVerify);
	}

	public void loginResponse(boolean isSuccess) {
		nativeLoginResponse(isSuccess);
	}

	public void logout() {
		nativeLogout();
	}

	@Override
	public void onResume() {
		// super runs first so GLSurfaceView resumes its rendering thread before the engine
		// resumes.
		super.onResume();
		nativeResume();
	}

	@Override
	public void onPause() {
		// super waits for the rendering thread to pause, so no frame is drawn while the engine
		// pauses.
		super.onPause();
		nativePause();
	}

	/**
	 * Not a view or Activity callback: the owner must call it, and only the engine is told.
	 */
	public void onDestroy() {
		nativeDestroy();
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		nativeSurfaceCreated();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		nativeSurfaceChanged(width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		nativeDrawFrame();
	}

	private native void nativeViewOption(int width, int height, String language);

	private native void nativeTouch(int kind, int id, int x, int y);

	private native void nativeInputText(String text);

	private native void nativeHttpResponse(String event, boolean success, int status, String body);

	private native void nativeLoginInfo(String type, String token, String uid, String ext);

	private native void nativeLoginVerify(boolean isVerify);

	private native void nativeLoginResponse(boolean isSuccess);

	private native void nativeLogout();

	private native void nativeResume();

	private native void nativePause();

	private native void nativeDestroy();

	private native void nativeSurfaceCreated();

	private native void nativeSurfaceChanged(int width, int height);

	private native void nativeDrawFrame();
}
