// The Reelo entries the user has marked as opened, kept by entry id in the "watch_history" preferences.
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collections;

public final class WatchHistory {
    public final SharedPreferences prefs;

    public WatchHistory(Context context) {
        this.prefs = context.getSharedPreferences("watch_history", 0);
    }

    public final boolean isOpened(MediaEntry entry) {
        return prefs.getStringSet("opened", Collections.emptySet()).contains(entry.id);
    }
}
