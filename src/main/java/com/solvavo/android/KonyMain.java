package com.solvavo.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.solvavo.api.ui.AlertDialogHelper;
import com.solvavo.ffi.ActivityResultListener;
import com.solvavo.vm.HandlerWrapper;
import com.solvavo.vmintf.KonyJavaScriptVM;
import com.solvavo.vmintf.VmBridge;

import java.util.Properties;

/**
 * The main activity, and the static hub that the runtime reaches the activity, the app context,
 * the VM and its threads through.
 */
public class KonyMain extends Activity {
	private static final String TAG = "KonyMain";

	private static KonyMain activity;
	private static Context appContext;
	private static Properties properties;
	private static int appMode = 1;
	private static VmBridge jsVm;
	private static Thread vmThread;
	private static Handler startupHandler;
	private static Handler mainHandler;
	private static final HandlerWrapper vmHandler = new HandlerWrapper(null);

	public static int sdkVersion = Build.VERSION.SDK_INT;
	public static int apiLevel = sdkVersion;
	public static int targetSdkVersion;
	public static int targetApiLevel;
	public static ImageView splashView;
	public static TransitionMonitor transitionMonitor;
	public static boolean skipDebugDialog = false;
	public static boolean jsBindingsEnabled = false;
	public static boolean idForAutomationEnabled = false;
	public static boolean vulkanEnabled = false;
	public static boolean debugAgentRunning = false;
	public static boolean debuggerWaitCancelled = false;
	/** 1 once the app's scripts are loaded. */
	public static int bytecodeLoadState = 0;
	public static long appInstanceId = System.currentTimeMillis();

	/** Set while a protected build's root check runs; RootCheckTask then starts the activity. */
	public boolean awaitingStartup = false;
	protected FrameLayout rootLayout;
	/** The listeners waiting for the result of an activity, by request code. */
	private final SparseArray<ActivityResultListener> resultListeners = new SparseArray<>();
	/** Plays the splash media, while there is one. */
	public MediaPlayer mediaPlayer;

	/** Watches form transitions. */
	public static final class TransitionMonitor {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		ActivityLifeCycleDispatcher.onCreate(savedInstanceState);
		if (KonyApplication.isRootDetectionPending) {
			awaitingStartup = true;
			return;
		}
		setupContentView();
		showSplash();
		startApplication();
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityLifeCycleDispatcher.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		ActivityLifeCycleDispatcher.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityLifeCycleDispatcher.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		ActivityLifeCycleDispatcher.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		ActivityLifeCycleDispatcher.onStop();
	}

	@Override
	protected void onDestroy() {
		ActivityLifeCycleDispatcher.onDestroy();
		if (activity == this) {
			activity = null;
		}
		super.onDestroy();
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		ActivityLifeCycleDispatcher.onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ActivityResultListener listener = resultListeners.get(requestCode);
		if (listener != null) {
			resultListeners.remove(requestCode);
			listener.onActivityResult(requestCode, resultCode, data);
		}
		ActivityLifeCycleDispatcher.onActivityResult(requestCode, resultCode, data);
	}

	/** The window's root, which the splash and the forms go into. */
	public void setupContentView() {
		awaitingStartup = false;
		rootLayout = new FrameLayout(this);
		setContentView(rootLayout);
	}

	public void showSplash() {
		splashView = new ImageView(this);
		rootLayout.addView(splashView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
	}

	/** The splash media has played: the player is let go and the splash is taken down. */
	public void onMediaCompleted() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (splashView != null && rootLayout != null) {
			rootLayout.removeView(splashView);
		}
	}

	/** The app's scripts run on the VM thread as soon as it starts; the activity only shows them. */
	public void startApplication() {
		KonyApplication.getLogger().log(0, TAG, "startApplication: VM ready = " + (jsVm != null && jsVm.isVmReady()));
	}

	/** The listener is told of the result of request code's activity; null stops waiting for it. */
	public void registerActivityResultListener(int requestCode, ActivityResultListener listener) {
		if (listener == null) {
			resultListeners.remove(requestCode);
		} else {
			resultListeners.put(requestCode, listener);
		}
	}

	public void showRootedDeviceAlert(Context context) {
		AlertDialogHelper helper = new AlertDialogHelper(context);
		helper.setTitle("Rooted device");
		helper.setMessage("This application cannot run on a rooted device.");
		helper.setIconType(1);
		helper.setResultListener(new AlertDialogHelper.DialogResultListener() {
			@Override
			public void onResult(boolean isYes) {
				finish();
			}
		});
		helper.showCustom();
	}

	public static KonyMain getActContext() {
		return activity;
	}

	public static KonyMain getActivityContext() {
		return getActContext();
	}

	public static KonyMain getAppInstance() {
		return getActContext();
	}

	public static Context getAppContext() {
		return appContext;
	}

	public static void setAppContext(Context context) {
		appContext = context;
	}

	/** Reads the device's values once the app context is set. */
	public static void initialize() {
		ApplicationInfo info = appContext.getApplicationInfo();
		targetSdkVersion = info.targetSdkVersion;
		targetApiLevel = targetSdkVersion;
		mainHandler = new Handler(Looper.getMainLooper());
	}

	public static void setProperties(Properties props) {
		properties = props;
	}

	public static String getAppProperty(String key) {
		return properties == null ? null : properties.getProperty(key);
	}

	/** 1 native, 2 mixed, 3 wrapper. */
	public static void setAppMode(int mode) {
		appMode = mode;
	}

	public static int getAppType() {
		return appMode;
	}

	public static void setJsVm(VmBridge vm) {
		jsVm = vm;
	}

	public static KonyJavaScriptVM getJsVm() {
		return (KonyJavaScriptVM) jsVm;
	}

	public static void setVmThread(Thread thread) {
		vmThread = thread;
	}

	public static void setStartupHandler(Handler handler) {
		startupHandler = handler;
	}

	public static Handler getMainHandler() {
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		return mainHandler;
	}

	/** The VM thread's handler, once that thread runs. */
	public static HandlerWrapper getVmHandler() {
		if (vmThread instanceof StartupInitializer.LooperThread) {
			vmHandler.setHandler(((StartupInitializer.LooperThread) vmThread).handler2);
		}
		return vmHandler;
	}

	public static Handler getScriptThread() {
		return getVmHandler().getHandler();
	}

	/** Posts the task to the main thread; it never runs inline, even from there. */
	public static void postToUiThread(Runnable task) {
		getMainHandler().post(task);
	}

	public static void runOnMainThread(Runnable task) {
		postToUiThread(task);
	}

	public static void postOnUiThread(Runnable task) {
		postToUiThread(task);
	}

	/** A drawable of the app's resources by name (an extension is dropped); null when there is none. */
	public static Drawable loadDrawable(String name) {
		if (name == null) {
			return null;
		}
		int dot = name.lastIndexOf('.');
		String resName = dot > 0 ? name.substring(0, dot) : name;
		int id = appContext.getResources().getIdentifier(resName, "drawable", appContext.getPackageName());
		return id == 0 ? null : appContext.getResources().getDrawable(id, null);
	}

	public static String getAppIconName() {
		int icon = appContext.getApplicationInfo().icon;
		return icon == 0 ? "icon" : appContext.getResources().getResourceEntryName(icon);
	}

	/** The launcher activity's class. */
	public static String getMainActivityClassName() {
		Intent launch = appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName());
		return launch == null || launch.getComponent() == null ? KonyMain.class.getName() : launch.getComponent().getClassName();
	}
}
