/*
 * Deferred action that saves a per-app screen-time limit and then leaves the settings screen. It
 * changes the shared ScreenTimeTracker.limits map while holding the tracker instance's lock.
 * Preferences are reloaded first, so the edit starts from the persisted state. The whole map is
 * then written as a string under "limits" in the "screentime" preferences.
 */
package app.core;

import java.util.Set;

import org.json.JSONException;

import ru.brivotra.launcher.SettingsActivity;

public final class SaveScreenTimeLimit implements ValueProvider {
    public final SettingsActivity activity;
    public final String appKey;
    public final int limitMinutes;

    public SaveScreenTimeLimit(final int limitMins, final String key, final SettingsActivity activity) {
        this.activity = activity;
        this.appKey = key;
        this.limitMinutes = limitMins;
    }

    @Override
    public final Object getValue() {
        final SettingsActivity activity = this.activity;
        final String key = this.appKey;
        final int i = this.limitMinutes;
        final Set set = SettingsActivity.mainSectionKeys;
        final Object object = ScreenTimeTracker.INSTANCE;
        synchronized (object) {
            ScreenTimeTracker.loadPrefs(activity);
            // Zero or negative minutes remove the limit. Positive values are clamped to 1..1440
            // (24*60), so 2000 is stored as 1440.
            if (i <= 0) {
                ScreenTimeTracker.limits.remove(key);
            } else {
                try {
                    ScreenTimeTracker.limits.put(key, MathUtils2.clamp(i, 1, 24 * 60));
                } catch (JSONException e) {
                    // Only a null key is refused, and the key is never null here.
                    throw new IllegalStateException(e);
                }
            }
            activity.getApplicationContext().getSharedPreferences("screentime", 0).edit().putString("limits", ScreenTimeTracker.limits.toString()).apply();
        }
        // Navigation happens outside the lock, after apply has queued the write in the background.
        activity.navigateBack();
        return Unit.INSTANCE;
    }
}
