// The Reelo items the user has opened, kept by item key in the "reelo_history" preferences.
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public final class ReeloHistory {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ReeloHistory() {
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("reelo_history", 0);
    }

    public static Set<String> openedKeys(Context context) {
        return new HashSet<>(prefs(context).getStringSet("opened", new HashSet<>()));
    }

    public static void recordOpened(Context context, ReeloItem item) {
        Set<String> keys = openedKeys(context);
        if (keys.add(ReeloView.itemKey(item))) {
            prefs(context).edit().putStringSet("opened", keys).apply();
        }
    }

    public static void forget(Context context, ReeloItem item) {
        Set<String> keys = openedKeys(context);
        if (keys.remove(ReeloView.itemKey(item))) {
            prefs(context).edit().putStringSet("opened", keys).apply();
        }
    }
}
