/*
 * Calls into platform APIs of Android 11 (API 30) and later, kept apart so callers reach them
 * only behind their SDK check: the records of why this app's processes ended, and window insets.
 */
package app.core;

import android.app.ActivityManager;
import android.view.Window;
import android.view.WindowInsetsController;

import java.util.List;

public abstract class ProcessExitInfos {
    /** All recorded exits of the package, newest first, as the system keeps them. */
    public static List getExitInfos(ActivityManager activityManager, String packageName) {
        return activityManager.getHistoricalProcessExitReasons(packageName, 0, 0);
    }

    /** Lets the window draw behind the system bars. */
    public static void applyEdgeToEdge(Window window) {
        window.setDecorFitsSystemWindows(false);
    }

    /** Hidden system bars come back only for a moment, on a swipe. */
    public static void applyBarsBehavior(WindowInsetsController controller) {
        controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }
}
