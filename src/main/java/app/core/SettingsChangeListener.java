/*
 * Serves as the preference-change callback for several settings stores, and kind chooses the
 * behaviour. Kind 0 drops RemoteKeyStore.gamesPrinted on any change. Kind 1 mirrors three keys
 * into static RemoteKeyStore fields. Any other kind invalidates entries in Prefs.cache along with
 * its cached app lists, so they are reread on next use.
 */
package app.core;

import android.content.SharedPreferences;

public final class SettingsChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final byte kind;

    public SettingsChangeListener(byte kind) {
        this.kind = kind;
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        switch (kind) {
            case 0:
                RemoteKeyStore.cache = null;
                return;

            case 1:
                // A null key resets optionsLoaded rather than reloading each field.
                if (key == null) {
                    RemoteKeyStore.optionsLoaded = false;
                    return;
                }
                // The numeric branches are String hash codes, and each key is confirmed with
                // equals because different strings can share a hash.
                int hashCode = key.hashCode();
                if (hashCode != -412749051) {
                    if (hashCode != -349438983) {
                        if (hashCode == 145581946 && key.equals("gameBypass")) {
                            RemoteKeyStore.gameBypass = sharedPreferences.getBoolean("gameBypass", true);
                            return;
                        }
                        return;
                    } else if (key.equals("caffeine")) {
                        RemoteKeyStore.caffeineOn = sharedPreferences.getBoolean("caffeine", false);
                        return;
                    } else {
                        return;
                    }
                } else if (key.equals("volFixMode")) {
                    String string = sharedPreferences.getString("volFixMode", "standard");
                    // A stored null falls back to "standard", so volFixMode is never null.
                    if (string == null) {
                        string = "standard";
                    }
                    RemoteKeyStore.volFixMode = string;
                    return;
                } else {
                    return;
                }

            default:
                // A null key means all preferences were cleared.
                if (key == null) {
                    Prefs.cache.clear();
                    Prefs.recentApps = null;
                    Prefs.kidsApps = null;
                    Prefs.lockedApps = null;
                    return;
                }
                // The per-key cache entry is dropped before the switch for every key, including
                // keys the switch ignores.
                Prefs.cache.remove(key);
                switch (key.hashCode()) {
                    case -1023622093:
                        key.equals("hiddenInputs");
                        return;
                    case -828081537:
                        if (key.equals("kidsApps")) {
                            Prefs.kidsApps = null;
                            return;
                        }
                        return;
                    case 349495149:
                        if (key.equals("recentApps")) {
                            Prefs.recentApps = null;
                            return;
                        }
                        return;
                    case 1391516828:
                        if (key.equals("lockedApps")) {
                            Prefs.lockedApps = null;
                            return;
                        }
                        return;
                    default:
                        return;
                }
        }
    }
}
