// The Reelo items the user has opened, kept by item key as "openedNews" in the "home" preferences.
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

/**
 * Both changes read the stored set, change a copy of it, and write it back only when it actually
 * changed.
 */
public final class ReeloHistory {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ReeloHistory() {
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("home", 0);
    }

    /**
     * Returns a fresh modifiable copy, because the set that getStringSet returns must not be
     * modified. Missing history gives an empty set.
     */
    public static Set<String> openedKeys(Context context) {
        return new HashSet<>(prefs(context).getStringSet("openedNews", new HashSet<>()));
    }

    /**
     * add returns false for a key that is already stored, and the write is then skipped.
     */
    public static void recordOpened(Context context, ReeloItem item) {
        Set<String> keys = openedKeys(context);
        if (keys.add(ReeloView.itemKey(item))) {
            prefs(context).edit().putStringSet("openedNews", keys).apply();
        }
    }

    /**
     * A key that was never stored leaves the preferences untouched.
     */
    public static void forget(Context context, ReeloItem item) {
        Set<String> keys = openedKeys(context);
        if (keys.remove(ReeloView.itemKey(item))) {
            prefs(context).edit().putStringSet("openedNews", keys).apply();
        }
    }
}
