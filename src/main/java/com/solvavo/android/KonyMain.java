/*
 * Serves both as the activity that forms are shown in and as a static registry the rest of the
 * runtime reaches through: the current activity, the app context and properties, the VM bridge and
 * its thread, and handlers for the main, VM and background threads. Lifecycle callbacks are
 * forwarded to ActivityLifeCycleDispatcher. The statics that point at an activity are cleared on
 * destroy only while they still point at this instance. Work moves between threads by posting: UI
 * work goes to getMainHandler, and back navigation and script callbacks go to the VM thread's
 * handler. A form change lays the old and new views into rootLayout and cross-fades them, and the
 * transition state is cleared when the animations end. Results of started activities go to
 * listeners registered by request code.
 */
package com.solvavo.android;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.solvavo.api.net.CancelableRequest;
import com.solvavo.api.service.KonyForegroundService;
import com.solvavo.api.service.KonyForegroundServiceConnectionManager;
import com.solvavo.api.ui.AlertDialogHelper;
import com.solvavo.api.ui.AlertManager;
import com.solvavo.api.ui.ContainerWidget2;
import com.solvavo.api.ui.LoadingScreenManager;
import com.solvavo.ffi.ActivityResultListener;
import com.solvavo.vm.HandlerWrapper;
import com.solvavo.vmintf.KonyJavaScriptVM;
import com.solvavo.vmintf.VmBridge;

import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The main activity, and the static hub that the runtime reaches the activity, the app context,
 * the VM and its threads through.
 */
public class KonyMain extends androidx.fragment.app.FragmentActivity {
	private static final String TAG = "KonyMain";

	/**
	 * Set in onCreate. It is cleared in onDestroy only when it still holds that instance, so a
	 * newer activity that was created before the old one was destroyed stays registered.
	 */
	private static KonyMain activity;
	/**
	 * This context is separate from KonyApplication's and is set only through setAppContext here.
	 * initialize, loadDrawable, getDrawableId, getPreviewResource, getAppIconName and hideKeyboard
	 * dereference it, so it must be set before any of them run.
	 */
	private static Context appContext;
	private static Properties properties;
	private static int appMode = 1;
	/**
	 * Held as the VmBridge interface. getJsVm casts it to KonyJavaScriptVM, which throws
	 * ClassCastException if some other implementation was set.
	 */
	private static VmBridge jsVm;
	private static Thread vmThread;
	private static Handler startupHandler;
	private static Handler mainHandler;
	/**
	 * Made with no handler and filled in by getVmHandler once the VM thread is a LooperThread.
	 * Because the field is final, callers can keep the wrapper before that thread exists.
	 */
	private static final HandlerWrapper vmHandler = new HandlerWrapper(null);
	/**
	 * Created at most once, under the class lock in getBackgroundWorker.
	 */
	private static HandlerWrapper backgroundWorker;

	public static int sdkVersion = Build.VERSION.SDK_INT;
	public static int apiLevel = sdkVersion;
	public static int deviceSdkVersion = sdkVersion;
	/**
	 * Zero until initialize runs, and the same for targetApiLevel and compileSdkVersion.
	 */
	public static int targetSdkVersion;
	public static int targetApiLevel;
	/** The SDK level the app was compiled against (its target level before API 31). */
	public static int compileSdkVersion;
	public static ImageView splashView;
	public static TransitionMonitor transitionMonitor;
	public static boolean skipDebugDialog = false;
	public static boolean jsBindingsEnabled = false;
	public static boolean idForAutomationEnabled = false;
	public static boolean vulkanEnabled = false;
	public static boolean rtlEnabled = false;
	/** Whether views take ids of their own by name (getViewId) rather than their names' hashes. */
	public static boolean stableViewIds = false;
	/** The activity that is showing, for code that asks which context is current. */
	public static KonyMain currentContext;
	/**
	 * The runtime version the app's scripts target, as major * 1000 + minor * 100 (8200 = 8.2).
	 * Behaviour kept for older scripts is chosen by comparisons such as < 8200; scripts are taken to
	 * target this runtime, so those stay off.
	 */
	public static int platformVersion = 9000;
	/** True in a debug build (application.properties BUILD=debug). */
	public static boolean debugMode = false;
	/** Turns on layout diagnostics of the views (off unless a debugging session sets it). */
	public static boolean debugLayout = false;
	/** True while the runtime's diagnostic logs are on. */
	public static boolean logsEnabled = false;
	/** Read by the text area before it adds its text watcher. */
	public static boolean textWatcherEnabled = true;
	/** Read by the switch before it posts onSlide. */
	public static boolean eventQueueEnabled = false;
	/** Whether the list box keeps a margin beside its text. */
	public static boolean textMarginsEnabled = false;
	/** The text box whose keyboard is open, or null. */
	private static android.view.View activeTextBox;
	public static boolean debugAgentRunning = false;
	public static boolean debuggerWaitCancelled = false;
	/** 1 once the app's scripts are loaded. */
	public static int bytecodeLoadState = 0;
	/**
	 * Taken when this class is first initialised, so every process gets a different value.
	 */
	public static long appInstanceId = System.currentTimeMillis();
	/** True once the VM has made its context and registered its libraries. */
	public static boolean isCoreLibInitialized = false;
	/** 1 while the activity is in the foreground (resumed), 0 otherwise. */
	public static int appState = 0;
	/** Set by the local notification receiver: whether the app was in the foreground when a notification came due. */
	public static boolean inForeground = false;
	/** How the app was launched (1: to handle a push message); read when a push message arrives. */
	public static int appLaunchMode = 0;
	/** Set when a push message arrives: whether it came while the app was in launch mode 1. */
	public static boolean launchModeActive = false;
	/** True once a push message has started the app's local service (once a process). */
	public static boolean localServiceStarted = false;
	/** The height of the status bar in pixels, read when the activity starts. */
	public static int statusBarHeight = 0;
	/** The screen mode that the app's forms take the screen's size in (0: the whole display). */
	public static int screenMode = 0;
	/** Set while the views of forms are rebuilt from saved state; a restored container then waits with its refresh. */
	public static boolean restoringViews = false;
	/** The status that application.exit reports to the app's exit callback. */
	public static int exitStatus = 0;
	/** The first request code of the SMS user-consent dialogs; each open dialog takes the next one. */
	public static int userConsentRequestCodeBase = 2600;
	/** The first request code of the activities that Play services' pickers start (HintManager adds its count). */
	public static int requestCodeBase = 2700;
	/** The containers shown over every form, set by setAppLevelWidget (type 2, and type 1). */
	public static app.media.FlexLayout2 appLevelWidget;
	public static app.media.FlexLayout2 appLevelWidgetTypeOne;
	/** The script function that a script error no one catches goes to, or null. */
	private static com.solvavo.vm.Function uncaughtExceptionHandler;

	/** Set while a protected build's root check runs; RootCheckTask then starts the activity. */
	public boolean awaitingStartup = false;
	/**
	 * Created in setupContentView, and null while a protected build waits for its root check.
	 * showSplash, startFormTransition and onMediaCompleted all need it to exist first.
	 */
	protected FrameLayout rootLayout;
	/** The listeners waiting for the result of an activity, by request code. */
	private final SparseArray<ActivityResultListener> resultListeners = new SparseArray<>();
	/** Plays the splash media, while there is one. */
	public MediaPlayer mediaPlayer;
	/** The network requests open while this activity lives; those still open when it goes are cancelled. */
	private final List<CancelableRequest> connections = new CopyOnWriteArrayList<>();

	/** Watches form transitions. */
	public static final class TransitionMonitor {
		/** The form change's transitions have ended: navigation is free again. */
		public void onTransitionsFinished() {
			// Static, so it acts on the activity that is current when the transitions end, not on
			// the one that started them.
			KonyMain main = getActContext();
			if (main != null) {
				main.animatingForm = null;
				main.formView = null;
				main.pendingFormName = null;
				main.navigationLocked = false;
			}
		}
	}

	/** One side of a form transition (direction 0 the form coming in, 1 the form going); its end runs AnimationEndTask on the main handler. */
	public static final class FormTransitionListener implements android.view.animation.Animation.AnimationListener {
		final KonyMain main;
		final int direction;
		/**
		 * Both configurations go unchanged to each side's AnimationEndTask.
		 */
		final Object entryConfig;
		final Object exitConfig;

		FormTransitionListener(KonyMain main, int direction, Object entryConfig, Object exitConfig) {
			this.main = main;
			this.direction = direction;
			this.entryConfig = entryConfig;
			this.exitConfig = exitConfig;
		}

		@Override
		public void onAnimationStart(android.view.animation.Animation animation) {
		}

		@Override
		public void onAnimationEnd(android.view.animation.Animation animation) {
			// Posting defers the end work until the animation framework's own callback has
			// returned.
			getMainHandler().post(new AnimationEndTask(this, animation));
		}

		@Override
		public void onAnimationRepeat(android.view.animation.Animation animation) {
		}
	}

	/** The activity whose back key PlaybackTickTask handles. */
	static final class BackNavigation {
		final KonyMain main;

		BackNavigation(KonyMain main) {
			this.main = main;
		}
	}

	/** The form whose view goes out in a transition, its view, and the two animations while they run. */
	ContainerWidget2 animatingForm;
	android.view.View formView;
	/**
	 * Replaced on every startFormTransition, so a transition started before the last one ended
	 * overwrites these.
	 */
	android.view.animation.Animation entryAnimation;
	android.view.animation.Animation exitAnimation;
	/** A full-screen video that takes the back key first while it plays; none shows one yet. */
	public android.widget.VideoView videoView;
	/** The form layout that takes the back key before any form change (a swipe panel); none sets one yet. */
	public com.solvavo.api.ui.KonyFormLayout activeForm;
	/** Set while a form change with a transition runs; the back key waits until it ends. */
	boolean navigationLocked;
	/** The form that the running back navigation goes to. */
	String pendingFormName;
	/** Set just before a form is shown by the back key, so that the form change goes back. */
	public boolean navigatingBack;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before the dispatcher runs and before the root-check return, so getActContext
		// returns this activity even while startup is held back.
		activity = this;
		currentContext = this;
		// NFC tags reach NfcManager as the activity's new intents, through foreground dispatch.
		if (app.media.NfcManager.isNfcAvailable()) {
			ActivityLifeCycleDispatcher.addActivityLifeCycleListener(app.media.NfcManager.INSTANCE);
		}
		// Dispatched before the root-check return, so listeners get onCreate even when content
		// setup waits.
		ActivityLifeCycleDispatcher.onCreate(savedInstanceState);
		// The early return leaves rootLayout null and shows no splash until setupContentView runs.
		if (KonyApplication.isRootDetectionPending) {
			awaitingStartup = true;
			return;
		}
		// The order is required: showSplash adds into the rootLayout that setupContentView
		// creates.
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
		// appState is set before the dispatch, so listeners already see the new state.
		appState = 1;
		ActivityLifeCycleDispatcher.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		appState = 0;
		ActivityLifeCycleDispatcher.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		ActivityLifeCycleDispatcher.onStop();
	}

	@Override
	protected void onDestroy() {
		// Listeners hear of the destroy first; then open requests are cancelled, the statics are
		// cleared, and the framework's onDestroy runs last.
		ActivityLifeCycleDispatcher.onDestroy();
		// Cancels every request still registered. Requests that unregistered themselves when they
		// finished are not touched.
		for (CancelableRequest connection : connections) {
			connection.cancel();
		}
		// Compare-and-clear, so a newer activity that already replaced the static keeps it.
		if (activity == this) {
			activity = null;
		}
		if (currentContext == this) {
			currentContext = null;
		}
		// The toolbar was built with an activity as its context. It is dropped only when it
		// belongs to this activity, and the next getToolbar builds one for the current activity.
		if (toolbar != null && toolbar.getContext() == this) {
			toolbar = null;
		}
		super.onDestroy();
	}

	/** The device turned (the manifest has the activity take it): the form shown lays out again. */
	@Override
	public void onConfigurationChanged(android.content.res.Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The form is the one tied to this activity; when there is none, the change is ignored
		// here.
		final ContainerWidget2 form = ContainerWidget2.fromContext(this);
		if (form != null) {
			// After the window's layout for the new size, so that percentages convert against it.
			getWindow().getDecorView().post(() -> form.handleOrientationChange(newConfig.orientation));
		}
	}

	/** The back key goes to the current form first: its onDeviceBack, or the form shown before it. */
	@Override
	public void onBackPressed() {
		// A registered backHandler takes the key before any form. If it throws, the exception is
		// logged and the press is still consumed.
		if (backHandler != null) {
			try {
				backHandler.execute(null);
			} catch (Exception e) {
				KonyApplication.getLogger().log(2, TAG, "back handler: " + e);
			}
			return;
		}
		// Next comes the current form. When handleBack returns true, the press goes no further.
		ContainerWidget2 form = ContainerWidget2.getCurrent();
		if (form != null && form.handleBack()) {
			return;
		}
		// The rest runs where forms show: the VM thread.
		getHandler().post(new PlaybackTickTask(new BackNavigation(this)));
	}

	/** Passes the key to the playing video, which stops. */
	void stopVideo(int keyCode, android.view.KeyEvent event) {
		// Copied to a final local, so the posted task stops the video that was playing at the
		// call, even if videoView changes before the task runs.
		final android.widget.VideoView video = videoView;
		if (video != null) {
			// Posted even when called on the main thread, so stopPlayback runs later, not inline.
			runOnMainThread(new Runnable() {
				@Override
				public void run() {
					video.stopPlayback();
				}
			});
		}
	}

	/** The id of the form that the back key returns to, or null when there is none. */
	String getPreviousFormName() {
		return ContainerWidget2.getPreviousFormId();
	}

	/** No form to return to: the back key does what it does in any activity. */
	void backToSystem() {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// KonyMain.super reaches the framework's default back handling and skips this
				// class's override. Otherwise it would go to backHandler and the form again.
				KonyMain.super.onBackPressed();
			}
		});
	}

	void setNavigationLocked(boolean locked) {
		navigationLocked = locked;
	}

	/** Readies the activity for another form: the keyboard closes. */
	public void prepareFormChange() {
		// Posted so that this can be called from the VM thread. The keyboard is closed on the main
		// thread.
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				hideSoftKeyboard();
			}
		});
	}

	/**
	 * Shows the new form's view over the old one's and plays the transition: the new view fades in,
	 * the old one out; AnimationEndTask takes the old view away when they end.
	 */
	public void startFormTransition(ContainerWidget2 oldForm, android.view.View oldView, android.view.View newView, Object entryConfig, Object exitConfig) {
		// Remembered so that the transition's end can take the old view away, and
		// TransitionMonitor then clears these.
		animatingForm = oldForm;
		formView = oldView;
		// When the old view is not directly in rootLayout, it is detached and rootLayout is
		// rebuilt as the content view holding only that view. The old and new views then sit side
		// by side in one FrameLayout.
		if (oldView.getParent() != rootLayout) {
			((android.view.ViewGroup) oldView.getParent()).removeView(oldView);
			// This also removes the splash and any other view left in rootLayout.
			rootLayout.removeAllViews();
			// A view can have only one parent. Taking rootLayout out of its current parent lets
			// setContentView attach it again without IllegalStateException.
			if (rootLayout.getParent() instanceof android.view.ViewGroup) {
				((android.view.ViewGroup) rootLayout.getParent()).removeView(rootLayout);
			}
			setContentView(rootLayout);
			rootLayout.addView(oldView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		}
		// Added last, so it draws above the old view in the FrameLayout.
		rootLayout.addView(newView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		// Both fades run for FORM_TRANSITION_MILLIS, 300 ms. For example, halfway through the new
		// view is at alpha 0.5 and the old view at 0.5.
		entryAnimation = new android.view.animation.AlphaAnimation(0f, 1f);
		exitAnimation = new android.view.animation.AlphaAnimation(1f, 0f);
		entryAnimation.setDuration(FORM_TRANSITION_MILLIS);
		exitAnimation.setDuration(FORM_TRANSITION_MILLIS);
		// Each animation's end posts its own AnimationEndTask, so one transition produces two
		// tasks, told apart by direction.
		entryAnimation.setAnimationListener(new FormTransitionListener(this, 0, entryConfig, exitConfig));
		exitAnimation.setAnimationListener(new FormTransitionListener(this, 1, entryConfig, exitConfig));
		newView.startAnimation(entryAnimation);
		oldView.startAnimation(exitAnimation);
	}

	private static final long FORM_TRANSITION_MILLIS = 300;

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		ActivityLifeCycleDispatcher.onNewIntent(intent);
		// A tap on the foreground service's notification (6) or its launch action (5).
		int serviceAction = intent.getIntExtra(KonyForegroundService.KEY_SERVICE_TYPE, 0);
		if (serviceAction != 0) {
			KonyForegroundServiceConnectionManager.dispatchNotificationAction(serviceAction);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The listener is removed before it is called, so each registration gets one result. A
		// listener that registers the same code again inside its callback stays registered.
		ActivityResultListener listener = resultListeners.get(requestCode);
		if (listener != null) {
			resultListeners.remove(requestCode);
			listener.onActivityResult(requestCode, resultCode, data);
		}
		// The dispatcher gets every result, including the ones a listener already took.
		ActivityLifeCycleDispatcher.onActivityResult(requestCode, resultCode, data);
	}

	/** The answer to a permission request that app.media.RuntimePermissions made. */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		app.media.RuntimePermissions.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/** The window's root, which the splash and the forms go into. */
	public void setupContentView() {
		// Clearing the flag here marks that held-back startup has resumed.
		awaitingStartup = false;
		rootLayout = new FrameLayout(this);
		setContentView(rootLayout);
		// getIdentifier returns 0 when the system has no such resource, and the height then stays
		// 0.
		int statusBar = getResources().getIdentifier("status_bar_height", "dimen", "android");
		statusBarHeight = statusBar == 0 ? 0 : getResources().getDimensionPixelSize(statusBar);
		// The bars' colours where a form sets none: the app's properties (skin colours), else the theme's.
		int color = com.solvavo.api.util.SkinUtil.parseColor(getAppProperty("StatusBarColor"));
		// When the property does not parse to a colour (INVALID_COLOR), the window's current
		// status bar colour becomes the default. The navigation bar is handled the same way.
		SystemBarManager.setDefaultStatusBarColor(color != com.solvavo.api.util.SkinUtil.INVALID_COLOR ? color : getWindow().getStatusBarColor());
		color = com.solvavo.api.util.SkinUtil.parseColor(getAppProperty("NavigationBarColor"));
		SystemBarManager.setDefaultNavigationBarColor(color != com.solvavo.api.util.SkinUtil.INVALID_COLOR ? color : getWindow().getNavigationBarColor());
	}

	public void showSplash() {
		// Static, so other code can reach the splash. Each call replaces it, and the view is added
		// into rootLayout.
		splashView = new ImageView(this);
		rootLayout.addView(splashView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
	}

	/** The splash media has played: the player is let go and the splash is taken down. */
	public void onMediaCompleted() {
		if (mediaPlayer != null) {
			// The player is released and the field cleared, so a second call does nothing with it.
			mediaPlayer.release();
			mediaPlayer = null;
		}
		// Guards against completion arriving before the content view exists.
		if (splashView != null && rootLayout != null) {
			rootLayout.removeView(splashView);
		}
	}

	/**
	 * Brings the app to this activity. The app's scripts run on the VM thread from the app's start,
	 * with or without an activity; a form that they showed before this activity was there shows now.
	 */
	public void startApplication() {
		KonyApplication.getLogger().log(0, TAG, "startApplication: VM ready = " + (jsVm != null && jsVm.isVmReady()));
		ContainerWidget2.showPending();
	}

	/** The listener is told of the result of request code's activity; null stops waiting for it. */
	public void registerActivityResultListener(int requestCode, ActivityResultListener listener) {
		// Registering replaces any earlier listener for the same code.
		if (listener == null) {
			resultListeners.remove(requestCode);
		} else {
			resultListeners.put(requestCode, listener);
		}
	}

	/** Takes the back key while set (a web view's full-screen view hides); null gives it back to the form. */
	private com.solvavo.vm.Function backHandler;

	public void setBackHandler(com.solvavo.vm.Function handler) {
		backHandler = handler;
	}

	/** The loading screen that a web view shows while its page loads. */
	public void showLoadingScreen() {
		LoadingScreenManager.getInstance().show();
	}

	public void dismissLoadingScreen() {
		LoadingScreenManager.getInstance().dismiss();
	}

	/**
	 * One code per launch, counting up from 3100, and none is reused. The counter is not
	 * synchronised.
	 */
	private static int nextResultRequestCode = 3100;

	/** Starts the activity for its result, which the listener is told of as (data, result code). */
	public static void launchForResult(Intent intent, final com.solvavo.api.ui.KonyWeb.ActivityResultListener listener) {
		KonyMain main = getActContext();
		// Without an activity nothing starts, and the listener is never called.
		if (main == null) {
			return;
		}
		int requestCode = nextResultRequestCode++;
		main.registerActivityResultListener(requestCode, new ActivityResultListener() {
			@Override
			public void onActivityResult(int code, int resultCode, Intent data) {
				// The platform's arguments are passed in the listener's order: data first, then
				// the result code.
				listener.onResult(data, resultCode);
			}
		});
		// The listener is registered before the activity starts, so the result cannot arrive with
		// nobody waiting for it.
		main.startActivityForResult(intent, requestCode);
	}

	public void showRootedDeviceAlert(Context context) {
		AlertDialogHelper helper = new AlertDialogHelper(context);
		helper.setTitle("Rooted device");
		helper.setMessage("This application cannot run on a rooted device.");
		helper.setIconType(1);
		// Whichever button is pressed, the activity finishes.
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

	/**
	 * This getter, getAppInstance, getInstance and getActContext all return the same static
	 * activity. It is null before the first onCreate and after that activity's onDestroy.
	 */
	public static KonyMain getActivityContext() {
		return getActContext();
	}

	public static KonyMain getAppInstance() {
		return getActContext();
	}

	public static KonyMain getInstance() {
		return getActContext();
	}

	public void registerConnection(CancelableRequest connection) {
		connections.add(connection);
	}

	public void unregisterConnection(CancelableRequest connection) {
		connections.remove(connection);
	}

	/** The thread for background work such as closing network connections; started on first use. */
	public static synchronized HandlerWrapper getBackgroundWorker() {
		// Created lazily under the class lock, so concurrent first calls share one thread. Nothing
		// here quits it, so it lasts for the process.
		if (backgroundWorker == null) {
			HandlerThread thread = new HandlerThread("KonyBackgroundWorker");
			thread.start();
			backgroundWorker = new HandlerWrapper(new Handler(thread.getLooper()));
		}
		return backgroundWorker;
	}

	public static void setUncaughtExceptionHandler(com.solvavo.vm.Function handler) {
		uncaughtExceptionHandler = handler;
	}

	public static com.solvavo.vm.Function getUncaughtExceptionHandler() {
		return uncaughtExceptionHandler;
	}

	public static Context getAppContext() {
		return appContext;
	}

	public static void setAppContext(Context context) {
		appContext = context;
	}

	/** Reads the device's values once the app context is set. */
	public static void initialize() {
		// appContext must be set first, or this throws NullPointerException.
		ApplicationInfo info = appContext.getApplicationInfo();
		targetSdkVersion = info.targetSdkVersion;
		targetApiLevel = targetSdkVersion;
		compileSdkVersion = Build.VERSION.SDK_INT >= 31 ? info.compileSdkVersion : targetSdkVersion;
	}

	public static void setProperties(Properties props) {
		properties = props;
		// For example, BUILD=debug gives true, while BUILD=release, a missing key or null
		// properties give false.
		debugMode = props != null && "debug".equals(props.getProperty("BUILD"));
	}

	public static String getAppProperty(String key) {
		// Null when no properties are set or the key is missing.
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

	/** The main thread's handler; script callbacks sent to it (messages 1 and 7) go on to the script thread. */
	public static Handler getMainHandler() {
		// Created lazily on the main looper, so its messages run on the main thread whichever
		// thread first calls this.
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					// Only what values 1 and 7 are forwarded, and only once the script thread's
					// handler exists. Other messages, and these two before that handler exists,
					// are dropped.
					if ((msg.what == 1 || msg.what == 7) && getHandler() != null) {
						// Message.obtain(msg) sends a copy. The original is still being
						// dispatched, the looper recycles it after handleMessage returns, and a
						// message in use cannot be sent again.
						getHandler().sendMessage(Message.obtain(msg));
					}
				}
			};
		}
		return mainHandler;
	}

	/** The VM thread's handler, once that thread runs. */
	public static HandlerWrapper getVmHandler() {
		// Until vmThread is a LooperThread, the wrapper keeps the handler it last had, starting
		// with none. getScriptThread and getHandler may therefore return null before the VM thread
		// runs.
		if (vmThread instanceof StartupInitializer.LooperThread) {
			vmHandler.setHandler(((StartupInitializer.LooperThread) vmThread).handler2);
		}
		return vmHandler;
	}

	/** Where widget callbacks go as messages (what 1 or 7): the VM thread's handler. */
	public static HandlerWrapper getMessageHandler() {
		return getVmHandler();
	}

	/** The text box has opened the keyboard for editing. */
	public static void registerActiveTextBox(android.view.View textBox) {
		activeTextBox = textBox;
	}

	/** The text box's editing has ended; another box that took over stays registered. */
	public static void unregisterActiveTextBox(android.view.View textBox) {
		// Compare-and-clear, so a late end from a box that lost the keyboard to another box leaves
		// the newer one registered.
		if (activeTextBox == textBox) {
			activeTextBox = null;
		}
	}

	/** Closes the soft keyboard that the view's window shows. */
	public static void hideKeyboard(android.view.View view) {
		// Uses KonyMain's own appContext, not KonyApplication's.
		android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager) getAppContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/** Focus was taken off the views of a list while its rows change: no text box stays registered as editing. */
	public void onFocusCleared() {
		activeTextBox = null;
	}

	public static Handler getScriptThread() {
		return getVmHandler().getHandler();
	}

	/** The handler of the script thread, where callbacks posted as messages 1 and 7 run. */
	public static Handler getHandler() {
		return getScriptThread();
	}

	/** Posts the task to the main thread; it never runs inline, even from there. */
	public static void postToUiThread(Runnable task) {
		// Always posted, so the task never runs inside the caller's stack.
		getMainHandler().post(task);
	}

	public static void runOnMainThread(Runnable task) {
		postToUiThread(task);
	}

	public static void postOnUiThread(Runnable task) {
		postToUiThread(task);
	}

	/** Posts the task to the main thread, to run after the delay. */
	public static void postDelayed(Runnable task, long delayMillis) {
		getMainHandler().postDelayed(task, delayMillis);
	}

	/** Runs the task on the main thread after the delay, in place of any earlier schedule of it; null only cancels it. */
	public static void scheduleTimer(Runnable task, Long delayMillis) {
		// removeCallbacks matches the same Runnable instance, so a reschedule must pass the same
		// object. For example, scheduleTimer(t, 500L) and then scheduleTimer(t, 1000L) leaves a
		// single run, 1000 ms after the second call.
		getMainHandler().removeCallbacks(task);
		if (delayMillis != null) {
			getMainHandler().postDelayed(task, delayMillis.longValue());
		}
	}

	/** The handler of the thread for background work (getBackgroundWorker's). */
	public static Handler getBackgroundHandler() {
		return getBackgroundWorker().getHandler();
	}

	/** Takes the task off the main thread's queue; the key names it for the log. */
	public static void removeCallbacks(Runnable task, String key) {
		// Removes every pending post of this instance from the main queue. The key only labels the
		// log line.
		getMainHandler().removeCallbacks(task);
		KonyApplication.getLogger().log(0, TAG, "Removed " + key);
	}

	/**
	 * Readies the app to exit: the loading screen and any alert go, the activity finishes, and
	 * ShutdownTask resets the runtime and starts the app's scripts afresh.
	 */
	public static void prepareExit() {
		// The overlays are reset and the activity asked to finish before ShutdownTask is queued.
		LoadingScreenManager.reset();
		AlertManager.reset();
		if (activity != null) {
			activity.finish();
		}
		// Posted to the main queue, so it runs after the code that called prepareExit has
		// returned.
		getMainHandler().post(new ShutdownTask());
	}

	/** Drops the app's state kept here, as when the app shuts down. */
	public static void resetState() {
		// Clears only these statics. The activity, the contexts, the VM and its handlers are kept.
		appLevelWidget = null;
		appLevelWidgetTypeOne = null;
		uncaughtExceptionHandler = null;
		activeTextBox = null;
		optionsMenuItems = null;
		exitStatus = 0;
	}

	/** Opens the URL in the app that handles it; false when there is no URL or no such app. */
	public static boolean openUrl(String url) {
		// Also returns false when no activity is there to start from.
		if (url == null || activity == null) {
			return false;
		}
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(url)));
			return true;
		} catch (android.content.ActivityNotFoundException e) {
			return false;
		}
	}

	/** A drawable of the app's resources by name (an extension is dropped); null when there is none. */
	public static Drawable loadDrawable(String name) {
		if (name == null) {
			return null;
		}
		// For example, "logo.png" becomes "logo" and "logo" stays as it is. In ".png" the dot is
		// at index 0, so the name stays ".png".
		int dot = name.lastIndexOf('.');
		String resName = dot > 0 ? name.substring(0, dot) : name;
		// getIdentifier returns 0 when the app has no drawable by that name.
		int id = appContext.getResources().getIdentifier(resName, "drawable", appContext.getPackageName());
		// Loaded with no theme.
		return id == 0 ? null : appContext.getResources().getDrawable(id, null);
	}

	/** The id of a drawable of the app's resources by name (an extension is dropped); 0 when there is none. */
	public static int getDrawableId(String name) {
		// The same extension rule as loadDrawable: "logo.png" looks up "logo".
		int dot = name.lastIndexOf('.');
		return appContext.getResources().getIdentifier(dot > 0 ? name.substring(0, dot) : name, "drawable", appContext.getPackageName());
	}

	/** The display height in pixels. */
	public int getScreenHeight() {
		return getResources().getDisplayMetrics().heightPixels;
	}

	/** The height of the activity's content area in pixels; the display height until it is laid out. */
	public int getContentHeight() {
		android.view.View content = findViewById(android.R.id.content);
		// For example, before the first layout the content height is 0, so the display height is
		// returned.
		return content != null && content.getHeight() > 0 ? content.getHeight() : getScreenHeight();
	}

	/**
	 * A resource file of the app: from the app's files folder (where a wrapper or downloaded app
	 * keeps its files), else from the assets; null when there is none.
	 */
	public static java.io.InputStream getPreviewResource(String name) {
		// The files folder is checked first, so a file there takes precedence over an asset with
		// the same name.
		java.io.File file = new java.io.File(appContext.getFilesDir(), name);
		try {
			// isFile excludes directories. The caller must close the stream that is returned.
			return file.isFile() ? new java.io.FileInputStream(file) : appContext.getAssets().open(name);
		} catch (java.io.IOException e) {
			return null;
		}
	}

	/**
	 * Accessed only inside the synchronised getViewId.
	 */
	private static final java.util.HashMap<String, Integer> viewIds = new java.util.HashMap<String, Integer>();

	/** A view id of its own for each name, the same for the same name while the app runs. */
	public static synchronized int getViewId(String name) {
		Integer id = viewIds.get(name);
		if (id == null) {
			// For example, the first getViewId("a") generates an id, and every later
			// getViewId("a") returns that same id. Another name gets a different generated id.
			id = Integer.valueOf(android.view.View.generateViewId());
			viewIds.put(name, id);
		}
		return id.intValue();
	}

	private static androidx.appcompat.widget.Toolbar toolbar;

	/** The toolbar forms show as their action bar; made on first use. */
	public static androidx.appcompat.widget.Toolbar getToolbar() {
		// Returns null when there is no activity. The toolbar stays bound to the activity that was
		// current when it was made.
		if (toolbar == null && getActContext() != null) {
			toolbar = new androidx.appcompat.widget.Toolbar(getActContext());
		}
		return toolbar;
	}

	/** The toggle of the current form's side drawer, if it has one. */
	public androidx.appcompat.app.ActionBarDrawerToggle drawerToggle;

	/** The name of the drawable shown as the side drawer's indicator. */
	public static String getDrawerIconName() {
		return "ic_drawer";
	}

	private static java.util.Vector<?> optionsMenuItems;
	private android.view.View currentForm;

	/** The form being shown; its menu entries fill the options menu, and it handles their clicks. */
	public void setCurrentForm(android.view.View form) {
		currentForm = form;
	}

	/** The options menu's entries (com.solvavo.api.ui.MenuEntry); the menu is rebuilt from them. */
	public static void setMenuItems(java.util.Vector<?> items) {
		// Static, so the entries last across activities until they are replaced or resetState
		// runs.
		optionsMenuItems = items;
		KonyMain main = getActContext();
		if (main != null) {
			// invalidateOptionsMenu makes the framework call onPrepareOptionsMenu again, which
			// rebuilds the menu from these entries.
			main.invalidateOptionsMenu();
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(android.view.Menu menu) {
		// Rebuilt from scratch each time. Only visible MenuEntry objects are added, in vector
		// order, and anything else in the vector is skipped.
		menu.clear();
		if (optionsMenuItems != null) {
			for (Object item : optionsMenuItems) {
				if (item instanceof com.solvavo.api.ui.MenuEntry && ((com.solvavo.api.ui.MenuEntry) item).visible) {
					android.view.MenuItem mi = menu.add(((com.solvavo.api.ui.MenuEntry) item).title);
					// A click listener is attached only when the current form view implements
					// OnMenuItemClickListener. Otherwise clicks are not handled here.
					if (currentForm instanceof android.view.MenuItem.OnMenuItemClickListener) {
						mi.setOnMenuItemClickListener((android.view.MenuItem.OnMenuItemClickListener) currentForm);
					}
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/** The width of the screen in pixels. */
	public int getScreenWidth() {
		return getResources().getDisplayMetrics().widthPixels;
	}

	/** Closes the soft keyboard of the view that has the focus. */
	public void hideSoftKeyboard() {
		// With no focused view, there is nothing to close.
		android.view.View focus = getCurrentFocus();
		if (focus != null) {
			hideKeyboard(focus);
		}
	}

	/** Readies the activity for a widget's dialog (a calendar's, a list box's): the keyboard closes. */
	public void prepareForDialog() {
		hideSoftKeyboard();
	}

	/** Readies the activity for a widget's dialog to close (a bottom sheet's): the keyboard closes. */
	public void prepareForDismiss() {
		hideSoftKeyboard();
	}

	/**
	 * Tells the activity of a touch in a window of its own (a popup's), which the activity's
	 * onUserInteraction does not see otherwise.
	 */
	public static void notifyUserInteraction() {
		KonyMain main = getActContext();
		if (main != null) {
			// Calls the activity's own onUserInteraction hook, as a touch in its window would.
			main.onUserInteraction();
		}
	}

	/** The view of the form being shown, which popups and sheets are shown over; null before one shows. */
	public android.view.View getRootLayout() {
		// Returns the view that setCurrentForm stored, not rootLayout.
		return currentForm;
	}

	public static String getAppIconName() {
		// The icon is 0 when the app declares none, and the name "icon" is returned in that case.
		int icon = appContext.getApplicationInfo().icon;
		return icon == 0 ? "icon" : appContext.getResources().getResourceEntryName(icon);
	}

	/** The launcher activity's class. */
	public static String getMainActivityClassName() {
		Intent launch = appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName());
		// Falls back to this class when the package has no launch intent or the intent has no
		// component.
		return launch == null || launch.getComponent() == null ? KonyMain.class.getName() : launch.getComponent().getClassName();
	}
}
