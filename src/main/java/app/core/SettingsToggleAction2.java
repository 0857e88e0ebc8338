/*
 * Runs one of four settings actions for an app entry, with the action picked by the kind byte.
 * Kind 0 opens the app's screen, keyed by its entry key. Kinds 1 and 2 toggle the app's package in
 * the locked-apps or kids-apps set. Any other kind opens the app icon screen. Every branch returns
 * Unit.INSTANCE.
 */
package app.core;

import android.view.animation.PathInterpolator;

import java.util.Set;

import ru.brivotra.launcher.SettingsActivity;

public final class SettingsToggleAction2 implements ValueProvider {
    public final SettingsActivity activity;
    public final byte kind;
    public final AppEntry item;

    public SettingsToggleAction2(SettingsActivity settingsActivity, AppEntry appEntry, byte b) {
        this.kind = b;
        this.activity = settingsActivity;
        this.item = appEntry;
    }

    @Override
    public final Object getValue() {
        // Kinds 1 and 2 differ only in which set and preference key they use, so a change to one
        // usually belongs in the other as well.
        switch (this.kind) {
            case 0: {
                Set sectionKeys = SettingsActivity.mainSectionKeys;
                this.activity.pushScreen("screenapp:".concat(this.item.key()));
                return Unit.INSTANCE;
            }
            case 1: {
                SettingsActivity settingsActivity = this.activity;
                Set sectionKeys = SettingsActivity.mainSectionKeys;
                PathInterpolator pathInterpolator = Prefs.interpolator;
                String packageName = this.item.packageName;
                Set apps = ListUtils.toMutableSet(Prefs.getLockedApps(settingsActivity));
                // Toggle the app's membership in the locked set.
                if (!apps.add(packageName)) {
                    apps.remove(packageName);
                }
                // The set is stored as one string joined with "|". For example, toggling "b" in
                // {a, b} removes it and stores "a".
                String joined = ListUtils.joinToString(apps, "|", null, 62);
                // Writing uiRevision with the current time alongside the list changes a second
                // value on every toggle, even when the joined string ends up the same as before.
                Prefs.getPrefs(settingsActivity).edit().putString("lockedApps", joined).putLong("uiRevision", System.currentTimeMillis()).apply();
                // The cache and the static field are updated before showSection, so the refreshed
                // section reads the new set rather than the old one.
                Prefs.cache.put("lockedApps", joined);
                Prefs.lockedApps = apps;
                settingsActivity.showSection();
                return Unit.INSTANCE;
            }
            case 2: {
                SettingsActivity settingsActivity = this.activity;
                Set sectionKeys = SettingsActivity.mainSectionKeys;
                PathInterpolator pathInterpolator = Prefs.interpolator;
                String packageName = this.item.packageName;
                Set apps = ListUtils.toMutableSet(Prefs.getKidsApps(settingsActivity));
                // Toggle the app's membership in the kids set.
                if (!apps.add(packageName)) {
                    apps.remove(packageName);
                }
                String joined = ListUtils.joinToString(apps, "|", null, 62);
                Prefs.getPrefs(settingsActivity).edit().putString("kidsApps", joined).putLong("uiRevision", System.currentTimeMillis()).apply();
                Prefs.cache.put("kidsApps", joined);
                Prefs.kidsApps = apps;
                settingsActivity.showSection();
                return Unit.INSTANCE;
            }
            default: {
                Set sectionKeys = SettingsActivity.mainSectionKeys;
                this.activity.pushScreen("appicon:".concat(this.item.packageName));
                return Unit.INSTANCE;
            }
        }
    }
}
