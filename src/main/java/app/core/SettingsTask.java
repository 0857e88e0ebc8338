/*
 * Holds a deferred settings action for one app entry and preference key, run through execute().
 * The constructor used selects the mode: the (activity, key, entry) order gives mode 1, and the
 * (activity, entry, key) order gives mode 0. Both modes end by calling activity.showSection() and
 * return Unit.INSTANCE.
 */
package app.core;

import android.os.Handler;

import java.util.Set;

import ru.brivotra.launcher.SettingsActivity;

public final class SettingsTask implements ValueProvider {
    public final byte mode;
    public final SettingsActivity activity;

    public final AppEntry entry;
    public final String prefKey;

    public SettingsTask(SettingsActivity settingsActivity, String str, AppEntry appEntry) {
        this.mode = 1;
        this.activity = settingsActivity;
        this.prefKey = str;
        this.entry = appEntry;
    }

    @Override // app.core.ValueProvider
    public final Object getValue() {
        byte mode = this.mode;
        AppEntry appEntry = this.entry;
        Unit unit = Unit.INSTANCE;
        SettingsActivity activity = this.activity;
        String key = this.prefKey;
        switch (mode) {
            case 0:
                Set<String> set = SettingsActivity.mainSectionKeys;
                Handler handler = SyncScheduler.mainHandler;
                String packageName = appEntry.packageName();
                // Blank package names and the activity's own package are never toggled, but the UI
                // refresh below still runs.
                if (!StringUtils.isNullOrEmpty(packageName) && !packageName.equals(activity.getPackageName())) {
                    Set<String> splitApps = SyncScheduler.getSplitApps(activity, key);
                    // The toggle is made on a new HashSet, which is then saved under key. An app
                    // already in the set is removed; otherwise it is added.
                    Set selectedApps = ListUtils.newHashSet(splitApps);
                    if (selectedApps.contains(packageName)) {
                        selectedApps.remove(packageName);
                    } else {
                        selectedApps.add(packageName);
                    }
                    SyncScheduler.saveSplitApps(activity, key, selectedApps);
                }
                activity.hasVideoBackground = true;
                activity.refreshUi();
                activity.showSection();
                return unit;
            default:
                Set<String> set2 = SettingsActivity.mainSectionKeys;
                String label = appEntry.label;
                // Stores the entry's label, not its package name, under key, and shows the label
                // in accessStatus after the fixed prefix.
                StringUtils2.putString(activity, key, label);
                activity.accessStatus = "Автозапуск: ".concat(label);
                activity.showSection();
                return unit;
        }
    }

    public SettingsTask(SettingsActivity settingsActivity, AppEntry appEntry, String str) {
        this.mode = 0;
        this.activity = settingsActivity;
        this.entry = appEntry;
        this.prefKey = str;
    }
}
