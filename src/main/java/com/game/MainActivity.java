/*
 * Hosts the game. It loads the native Client library, builds a full-screen window with a
 * RenderView and a GameTextEdit over it, and hands itself and the AssetManager to native code. The
 * option steps in onCreate depend on their order: window features come before setContentView, and
 * Platform and Channel both need the RenderView that frameOption creates. Native code calls the
 * jni* methods. The void ones are posted to the main looper and return at once, while the getters
 * run on the caller's thread and read Platform directly. Lifecycle, key and touch events are
 * passed on to RenderView, Channel and AudioHelper.
 */
package com.game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.jule.log.LogcatFileManager;
import com.nvidia.devtech.AudioHelper;
import com.nvidia.devtech.NvAPKFileHelper;
import com.nvidia.devtech.NvUtil;

import java.io.File;
import java.io.IOException;

public class MainActivity extends Activity {
	static {
		// Runs once when the class loads, before any native method here can be called; if the
		// library cannot be loaded, class loading fails with UnsatisfiedLinkError.
		System.loadLibrary("Client");
	}

	protected static final String TAG = "GamePlatform";
	protected RenderView mRenderView = null;
	protected GameTextEdit mGameTextEdit = null;
	protected Channel mChannel = null;
	protected Platform mPlatform = null;
	protected ScaleGestureDetector mGestureDetector = null;
	
	private LoadingDialog loadingDialog = null;
	private BroadcastReceiver broadcastReceiver = null;
	/**
	 * Broadcast action that LoadingEndBR is registered for in showLoadingDialog; receiving it
	 * dismisses the loading dialog.
	 */
	private static final String ACTION_LOADING_END = "com.jule.game.loading.end";
	
	private class GestureListener implements ScaleGestureDetector.OnScaleGestureListener {
		
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			if (detector.getScaleFactor() >= 1.0f) {
			}
			return true;
		}
		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			return true;
		}
		
		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			
		}
	}
	
	private final int GESTURE_SCROLL = 0;

	/**
	 * Builds a new Handler on the main looper for each call. The runnable runs later on the UI
	 * thread, so the caller gets no result back, and any exception is thrown on the UI thread, not
	 * in the caller.
	 */
	protected void runMainThread(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
	
	public void jniRequestRender() {
		runMainThread(new Runnable() {
			@Override
			public void run() {
				mRenderView.onRequestRender();
			}
		});
	}
	
	/**
	 * The parameters are final so the posted runnable can capture them; they reach GameTextEdit
	 * unchanged, after logging.
	 */
	public void jniOpenSoftKeyboard(final String text, final int length, final int caret, final int type) {
		runMainThread(new Runnable() {
			@Override
			public void run() {
				Log.e(TAG, "openSoftKeyboard()::text="+text+";length="+length+";caret="+caret+";type="+type);
				mGameTextEdit.openSoftKeyboard(text, length, caret, type);
			}
		});
	}

	public void jniCloseSoftKeyboard() {
		runMainThread(new Runnable() {
			@Override
			public void run() {
				Log.e(TAG, "jniCloseSoftKeyboard()");
				mGameTextEdit.closeSoftKeyboard();
			}
		});
	}

	public void jniOpenLogin() {
		runMainThread(new Runnable() {
			@Override
			public void run() {
				mChannel.openLogin();
			}
		});
	}

	public void jniCloseLogin() {
		runMainThread(new Runnable() {
			@Override
			public void run() {
				mChannel.closeLogin();
			}
		});
	}

	public void jniOpenCenter() {
		runMainThread(new Runnable() {
			@Override
			public void run() {
				mChannel.openCenter();
			}
		});
	}

	public void jniCloseCenter() {
		runMainThread(new Runnable() {
			@Override
			public void run() {
				mChannel.closeCenter();
			}
		});
	}

	public void jniOpenPay(final String fields) {
		runMainThread(new Runnable() {
			@Override
			public void run() {
				mChannel.openPay(fields);
			}
		});
	}

	public void jniClosePay() {
		runMainThread(new Runnable() {
			@Override
			public void run() {
				mChannel.closePay();
			}
		});
	}

	public void jniSyncChannelInfo(final String fields) {
		runMainThread(new Runnable() {
			@Override
			public void run() {
				mChannel.syncChannelInfo(fields);
			}
		});
	}
	
	/**
	 * Unlike the posted calls, this getter and the ones below run on whatever thread calls them
	 * and return Platform's value synchronously.
	 */
	public String jniGetAssetRootPath() {
		return mPlatform.getAssetsRootPath();
	}
	
	public String jniGetAssetWritablePath() {
		return mPlatform.getAssetsWritablePath();
	}
	
	public String jniGetPackageRootPath() {
		return mPlatform.getPackageRootPath();
	}
	
	public String jniGetPackageWritablePath() {
		return mPlatform.getPackageWritablePath();
	}
	
	/**
	 * Only the start of the request moves to the main thread; url, body and event reach Platform
	 * unchanged.
	 */
	public void jniHttpPost(final String url, final String body, final String event) {
		runMainThread(new Runnable() {
			@Override
			public void run() {
				mPlatform.httpPost(url, body, event);
			}
		});
	}

	public void jniHttpGet(final String url, final String body, final String event) {
		runMainThread(new Runnable() {
			@Override
			public void run() {
				mPlatform.httpGet(url, body, event);
			}
		});
	}
	
	public String jniGetPackageName() {
		return mPlatform.getPackageName();
	}
	
	public String jniGetPackageVersionName() {
		return mPlatform.getPackageVersionName();
	}
	
	public String jniGetPackageVersionCode() {
		return mPlatform.getPackageVersionCode();
	}
	
	public String jniGetDeviceName() {
		return mPlatform.getDeviceName();
	}
	
	public String jniGetDeviceID() {
		return mPlatform.getDeviceID();
	}
	
	public String jniGetOSVersion() {
		return mPlatform.getOSVersion();
	}
	
	public int jniGetNetState() {
		return mPlatform.getNetState();
	}
	
	public int jniGetNetStrength() {
		return mPlatform.getNetStrength();
	}
	
	public int jniGetBattery() {
		return mPlatform.getBattery();
	}
	
	public void jniOpenURL(final String url) {
		runMainThread(new Runnable() {
			@Override
			public void run() {
				mPlatform.openURL(url);
			}
		});
	}
	
	/**
	 * requestWindowFeature only takes effect before content is set, which is why onCreate calls
	 * this before frameOption calls setContentView.
	 */
	@SuppressLint("NewApi") protected void windowOption() {
		Window window = getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Asks for a 16-bit surface with no alpha channel.
		window.setFormat(PixelFormat.RGB_565);
		WindowManager.LayoutParams params = window.getAttributes();
		// immersive sticky fullscreen with hidden navigation
		params.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		// Writing the attributes back is what applies the systemUiVisibility flags set above.
		window.setAttributes(params);
	}
	
	protected void frameOption() {
		FrameLayout frameLayout = new FrameLayout(this);
		frameLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		mRenderView = new RenderView(this);
		mGameTextEdit = new GameTextEdit(this, mRenderView);
		mGameTextEdit.option();
		LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams renderViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		
		// RenderView is added first, so the text edit, at wrap-content height, is drawn on top of
		// it at the top of the frame.
		frameLayout.addView(mRenderView, renderViewParams);
		frameLayout.addView(mGameTextEdit, editParams);
		
		setContentView(frameLayout);
		
		// Focus starts on RenderView; the listener below closes the soft keyboard whenever
		// RenderView gains focus again.
		mRenderView.requestFocus();
		
		mRenderView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus) {
                    // This goes through the posted path, so the keyboard closes on a later turn of
                    // the main loop.
                    jniCloseSoftKeyboard();
                }
            }
        });
	}
	
	protected void renderViewOption() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(displayMetrics);
		int width = displayMetrics.widthPixels;
		int height = displayMetrics.heightPixels;
		Log.d("MainActivity", "renderViewOption() w = " + displayMetrics.widthPixels + "; h = " + displayMetrics.heightPixels);
		// Passes the full display size in pixels as measured at creation; onConfigurationChanged
		// only logs new metrics and does not call this again.
		mRenderView.viewOption(width, height, "zhCN_Android");
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(displayMetrics);
		Log.d("MainActivity", "onConfigurationChanged()" + displayMetrics.widthPixels + " -- " + displayMetrics.heightPixels);
	}
	
	protected void channelOption() {
		// Must run after frameOption, because the Channel constructor calls into mRenderView right
		// away; onCreate then initialises the SDK.
		mChannel = new Channel(mRenderView, this);
		mChannel.onCreate();
	}
	
	protected void platformOption() {
		mPlatform = new Platform(mRenderView, this);
		// Paired with unregisterReceiver in onDestroy.
		mPlatform.registerReceiver();
	}

	protected void audioOption() {
		NvUtil.getInstance().setActivity(this);
		NvAPKFileHelper.getInstance().setContext(this);
		AudioHelper.getInstance().setContext(this);
	}
	
	/**
	 * The context is set again on each resume before music restarts; an IOException from
	 * MusicResume is only printed.
	 */
	protected void audioResume() {
		AudioHelper.getInstance().setContext(this);
		try {
			AudioHelper.getInstance().MusicResume();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	protected void audioPause() {
		// Stops music only when a duration above zero is reported.
		if (AudioHelper.getInstance().GetMusicDuration() > 0) {
			AudioHelper.getInstance().MusicStop();
		}
	}
	
	protected void assetsOption() {
		nativeSetAssetsManager(getAssets());
	}
	
	protected void activityOption() {
		nativeSetMainActivity(this);
	}
	
	protected void gestureOption() {
		mGestureDetector = new ScaleGestureDetector(this, new GestureListener());
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		Log.d(TAG, "MainActivity oncreate()");
		windowOption();
		activityOption();
		assetsOption();
		frameOption();
		audioOption();
		renderViewOption();
		platformOption();
		channelOption();
		gestureOption();
	}

	/**
	 * Reuses one receiver instance but registers it on every call. The dialog is built only when
	 * the field is null, which LoadingEndBR brings about after dismissing.
	 */
	private void showLoadingDialog() {
		if(broadcastReceiver == null) {
			broadcastReceiver = new LoadingEndBR();
		}
		registerReceiver(broadcastReceiver, new IntentFilter(ACTION_LOADING_END));
		
		if(loadingDialog == null) {
			loadingDialog = new LoadingDialog(this);
		}
		loadingDialog.show();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		mRenderView.onResume();
		mChannel.onResume();
		audioResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mChannel.onStop();
	}

	@Override
	public void onPause() {
		super.onPause();
		mRenderView.onPause();
		mChannel.onPause();
		audioPause();
	}

	@Override
	public void onDestroy() {
		// Platform's receiver is removed and RenderView torn down before native code releases its
		// activity reference. Only then are the Java fields nulled.
		mPlatform.unregisterReceiver();
		mRenderView.onDestroy();
		nativeReleaseMainActivity();
		mChannel.onDestroy();
		mRenderView = null;
		mChannel = null;
		mGameTextEdit = null;
		mPlatform = null;
		super.onDestroy();
		// Exits the whole process after super.onDestroy, so static and native state do not carry
		// over to a later launch.
		System.exit(0);
	}

	@Override
	public void onRestart() {
		super.onRestart();
		mChannel.onRestart();
	}

	@Override
	public void onStart() {
		super.onStart();
		mChannel.onStart();
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		mChannel.onNewIntent(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mChannel.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		// Back starts the SDK exit flow instead of finishing the activity. Delete and menu are
		// consumed and do nothing.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				mChannel.exit();
				return true;
			case KeyEvent.KEYCODE_DEL:
			case KeyEvent.KEYCODE_MENU:
				return true;
			case KeyEvent.KEYCODE_VOLUME_UP:
				// Raises the music stream by one step and shows the system volume UI; returning
				// true stops the default volume handling from running as well.
				AudioManager audioMgr = (AudioManager) getSystemService(AUDIO_SERVICE);
				int current = audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
				++current;
				audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, current, AudioManager.FLAG_SHOW_UI);
				return true;
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				AudioManager audioMgr2 = (AudioManager) getSystemService(AUDIO_SERVICE);
				int current2 = audioMgr2.getStreamVolume(AudioManager.STREAM_MUSIC);
				--current2;
				audioMgr2.setStreamVolume(AudioManager.STREAM_MUSIC, current2, AudioManager.FLAG_SHOW_UI);
				return true;
		}
		return super.onKeyDown(keyCode, keyEvent);
	}
	
	@Override  
	public void onBackPressed() {  
		super.onBackPressed();  
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mGestureDetector.onTouchEvent(event);
		try {
			int action = event.getAction();
			// ACTION_MASK separates the action from the pointer index in the upper byte. For
			// example, action 0x0105 is ACTION_POINTER_DOWN for pointer index 1.
			switch (action & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					// RenderView.onTouch gets a phase of 0 for press, 1 for release and 2 for
					// move, plus the pointer id and the position truncated to whole pixels.
					mRenderView.onTouch(0, event.getPointerId(0), (int)event.getX(0), (int)event.getY(0));
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					int index1 = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
					mRenderView.onTouch(0, event.getPointerId(index1), (int)event.getX(index1), (int)event.getY(index1));
					break;
				case MotionEvent.ACTION_POINTER_UP:
					int index2 = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
					mRenderView.onTouch(1, event.getPointerId(index2), (int)event.getX(index2), (int)event.getY(index2));
					break;
				case MotionEvent.ACTION_UP:
					mRenderView.onTouch(1, event.getPointerId(0), (int)event.getX(0), (int)event.getY(0));
					break;
				case MotionEvent.ACTION_MOVE:
					// A move event carries every active pointer, so each one is sent separately
					// with its own id.
					int count = event.getPointerCount();
					for (int i = 0; i < count; ++i) {
						mRenderView.onTouch(2, event.getPointerId(i), (int)event.getX(i), (int)event.getY(i));
					}
					break;
			}
		} catch (Exception e) {
			/* ignore it */
		}
		// Always claims the event, even when forwarding threw and the exception was swallowed.
		return true;
	}
	
	/**
	 * Logs go to a BDT-Logcat folder on external storage when it is mounted, and otherwise under
	 * the app's internal files directory.
	 */
	private void startLogcatManager() {
		final String folderPath;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			folderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "BDT-Logcat";
		} else {
			folderPath = getFilesDir().getAbsolutePath() + File.separator + "BDT-Logcat";
		}
		LogcatFileManager.getInstance().start(folderPath);
	}
	
	private void stopLogcatManager() {
		LogcatFileManager.getInstance().stop();
	}
	
	
	private class LoadingEndBR extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The field is cleared after dismissing so the next showLoadingDialog builds a new
			// dialog.
			if(loadingDialog != null) {
				loadingDialog.dismiss();
			}
			loadingDialog = null;
		}
		
	}
	
	@SuppressLint("NewApi")
	public static boolean checkDeviceHasNavigationBar(Context activity)
	{
		// Reports a navigation bar only when the device has neither a permanent menu key nor a
		// back key.
		boolean hasMenuKey = ViewConfiguration.get(activity).hasPermanentMenuKey();
		boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
		return !hasMenuKey && !hasBackKey;
	}
	
	public static int getNavigationBarHeight(Activity activity) {
		Resources resources = activity.getResources(); 
		// Looks up the platform's own navigation_bar_height dimension by name and returns it in
		// pixels.
		int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android"); 
		return resources.getDimensionPixelSize(resourceId);
	}
	
	/**
	 * Implemented in the Client library; onCreate calls it through assetsOption before any view
	 * exists.
	 */
	protected native void nativeSetAssetsManager(AssetManager assetManager);

	protected native void nativeSetMainActivity(MainActivity mainActivity);

	/**
	 * Called in onDestroy after RenderView is torn down and before the Java fields are nulled.
	 */
	protected native void nativeReleaseMainActivity();
}
