/*
 * Closing a resource after a block without hiding the block's failure (see CloseableUtils), and a
 * warning log with its cause.
 */
package app.core;

import android.util.Log;

import java.io.Closeable;

public final class CloseUtils {

    private CloseUtils() {
    }

    public static void closeFinally(Closeable closeable, Throwable cause) {
        CloseableUtils.closeFinally(closeable, cause);
    }

    public static void closeSuppressed(Closeable closeable, Throwable cause) {
        CloseableUtils.closeFinally(closeable, cause);
    }

    public static void logWarning(String tag, String message, Throwable error) {
        Log.w(tag, message, error);
    }
}
