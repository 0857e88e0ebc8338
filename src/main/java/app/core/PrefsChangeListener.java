/*
 * Schedules a backup sync through ActivationCache when the preference this instance watches changes. It
 * also fires when changedKey is null, which Android passes when a preference file is cleared.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

// Запускает синхронизацию, когда меняется отслеживаемый ключ; ключи снимков "snap:" в "profiles" пропускаются.
public final class PrefsChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener{
        public final String key;
        public final Context context;

        public PrefsChangeListener(Context context, String key) {
            this.key = key;
            this.context = context;
        }

        @Override
        public final void onSharedPreferenceChanged(SharedPreferences prefs, String changedKey) {
            String watched = this.key;
            boolean matches = false;
            // When the watched key is profiles, changes under snap: keys are filtered out. A null
            // key still triggers the sync, because that exclusion applies only to a non-null key.
            if ((changedKey == null || BackupUtils.isAllowedEntry(watched, changedKey))
                    && !(StringUtils2.equalsNullSafe(watched, "profiles") && changedKey != null && StringUtils3.startsWith(changedKey, "snap:", false))) {
                matches = true;
            }
            if (matches) {
                ActivationCache.scheduleSync(this.context);
            }
        }
    }
