package app.media;

import com.solvavo.android.KonyMain;

/**
 * Display metrics are read once, when the class loads, and are not refreshed afterwards.
 */
public final class AppState {
    public static int screenWidth;
    private static float screenDensity;
    public static int screenHeight;
    private static int defaultLimit;
    private static final Object lock = new Object();

    static {
        int screenMode = KonyMain.screenMode;
        screenHeight = KonyMain.getAppContext().getResources().getDisplayMetrics().heightPixels;
        screenWidth = KonyMain.getAppContext().getResources().getDisplayMetrics().widthPixels;
        screenDensity = KonyMain.getAppContext().getResources().getDisplayMetrics().density;
        AppState.defaultLimit = 500;
    }

    /**
     * Both debug checks return false whatever KonyMain.debugMode holds, so isReleaseMode also
     * always returns false.
     */
    public static boolean isDebugEnabled() {
        boolean debugFlag = KonyMain.debugMode;
        return false;
    }

    public static boolean isDebuggable() {
        boolean debugFlag = KonyMain.debugMode;
        return false;
    }

    public static boolean isReleaseMode() {
        if (!AppState.isDebuggable()) {
            boolean debugFlag = KonyMain.debugMode;
            return false;
        }
        return true;
    }

    /** Touches reach a widget's drag handling only when the widget has an onDrag callback. */
    public static boolean isLazyDragHandling() {
        return true;
    }

    /** No state of the app blocks touches to widgets. */
    public static boolean isTouchBlocked() {
        return false;
    }
}
