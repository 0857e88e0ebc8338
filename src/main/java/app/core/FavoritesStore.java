/*
 * The home row's favourite keys, stored in the "home" setting "favorites" as one "|"-joined string.
 * Apps hidden from the library (the "library" setting "hidden") are excluded from the row.
 */
package app.core;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class FavoritesStore {
    public static final int MAX = 9;
    public final Set excluded;

    public FavoritesStore(Context context) {
        Set hidden = context.getApplicationContext().getSharedPreferences("library", 0).getStringSet("hidden", null);
        this.excluded = hidden != null ? new HashSet<>(hidden) : new HashSet<>();
    }

    /** The stored keys in order, without blanks, repeats, excluded apps or apps no longer installed. */
    public final List parse(String stored, List apps) {
        Set installed = new HashSet<>();
        for (Object app : apps) {
            installed.add(((AppEntry) app).key);
        }
        LinkedHashSet<String> keys = new LinkedHashSet<>();
        if (stored != null) {
            for (String key : stored.split("\\|")) {
                if (!StringUtils.isBlank(key) && !excluded.contains(key)
                        && (installed.contains(key) || key.indexOf(':') >= 0) && keys.size() < MAX) {
                    keys.add(key);
                }
            }
        }
        return new ArrayList<>(keys);
    }

    /** The keys joined for storage; stored is the previous value, replaced as a whole. */
    public final String serialize(String stored, List keys) {
        StringBuilder builder = new StringBuilder();
        for (Object key : keys) {
            if (builder.length() > 0) {
                builder.append('|');
            }
            builder.append((String) key);
        }
        return builder.toString();
    }
}
