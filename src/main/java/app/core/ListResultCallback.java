/*
 * Handles a loaded list for SettingsActivity: if the activity is still alive and still showing the
 * category the request was made for, it stores the list, clears the pending-refresh flag and
 * redraws the section only when the photos screen or a todpick: screen is on top of the navigation
 * stack. Both mode values run the same steps.
 */
package app.core;

import java.util.List;

import ru.brivotra.launcher.SettingsActivity;

public final class ListResultCallback implements BiAction {
    public final byte mode;
    public final SettingsActivity activity;
    public final String category;

    public ListResultCallback(SettingsActivity activity, String category, byte mode) {
        this.mode = mode;
        this.activity = activity;
        this.category = category;
    }

    private Unit onResult(List list, boolean notify) {
        Unit unit = Unit.INSTANCE;
        SettingsActivity settingsActivity = this.activity;
        String category = this.category;
        switch (this.mode) {
            case 0:
                list.getClass();
                // Results for a destroyed activity or for a category that is no longer current are
                // ignored.
                if (!settingsActivity.isDestroyed() && StringUtils2.areEqual(settingsActivity.currentCategory, category)) {
                    settingsActivity.sourceList = list;
                    settingsActivity.hasPendingRefresh = false;
                    // A refresh is scheduled only when notify is set and the list came back empty.
                    settingsActivity.refreshScheduled = notify && list.isEmpty();
                    // Any other screen on top of navStack, or an empty stack, returns without
                    // redrawing.
                    if (!StringUtils2.areEqual(ListUtils.lastOrNull(settingsActivity.navStack), "photos")) {
                        String top = (String) ListUtils.lastOrNull(settingsActivity.navStack);
                        if (top == null || !StringUtils3.startsWith(top, "todpick:", false)) {
                            return unit;
                        }
                    }
                    settingsActivity.showSection();
                }
                return unit;
            default:
                list.getClass();
                if (!settingsActivity.isDestroyed() && StringUtils2.areEqual(settingsActivity.currentCategory, category)) {
                    settingsActivity.sourceList = list;
                    settingsActivity.hasPendingRefresh = false;
                    settingsActivity.refreshScheduled = notify && list.isEmpty();
                    if (!StringUtils2.areEqual(ListUtils.lastOrNull(settingsActivity.navStack), "photos")) {
                        String top = (String) ListUtils.lastOrNull(settingsActivity.navStack);
                        if (top == null || !StringUtils3.startsWith(top, "todpick:", false)) {
                            return unit;
                        }
                    }
                    settingsActivity.showSection();
                }
                return unit;
        }
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // The second argument is unboxed, so a null Boolean throws.
        return onResult((List) obj, (Boolean) obj2);
    }
}
