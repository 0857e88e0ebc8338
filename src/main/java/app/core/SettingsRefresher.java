/*
 * Rebuilds the settings list when an asynchronous device-info result arrives, but only if that
 * result is still current. The list is cleared and rebuilt through the activity's buildPage, an
 * info item is added when a mode string is present, and focus returns to the item that had it
 * before.
 */
package app.core;

import android.view.View;
import android.widget.LinearLayout;

import ru.brivotra.launcher.SettingsActivity;

public final class SettingsRefresher implements BiAction {
    public final SettingsActivity activity;
    /**
     * Compared with activity.cachedColumns at delivery time, so a result from an earlier request
     * is ignored.
     */
    public final int id;
    public final ThemeColors callbacks;
    public final WeatherReport initialState;

    public SettingsRefresher(int id, SettingsActivity activity, WeatherReport deviceBattery, ThemeColors deviceInfoCallbacks) {
        this.id = id;
        this.activity = activity;
        this.initialState = deviceBattery;
        this.callbacks = deviceInfoCallbacks;
    }

    @Override
    public final Object invoke(Object charging, Object value) {
        WeatherReport deviceBattery = (WeatherReport) charging;
        String batteryMode = (String) value;
        SettingsActivity activity = this.activity;
        int cachedColums = activity.cachedColumns;
        int idId = this.id;
        Unit unit = Unit.INSTANCE;
        // Ignore stale results and unchanged states.
        if (idId != cachedColums || activity.isDestroyed() || activity.isFinishing() || (deviceBattery == this.initialState && batteryMode == null)) {
            return unit;
        }
        LinearLayout container = activity.listContainer;
        if (container == null) {
            return unit;
        }
        View focusedView = container.findFocus();
        String focusedTag = null;
        // The focused view's tag must be read before removeAllViews, because that call detaches
        // the view.
        Object tag = focusedView != null ? focusedView.getTag() : null;
        if (tag instanceof String) {
            focusedTag = (String) tag;
        }
        container.removeAllViews();

        ThemeColors callbacks = this.callbacks;
        activity.buildPage(deviceBattery, callbacks);
        if (batteryMode != null) {
            activity.addInfoItem(batteryMode, callbacks);
        }

        // Restore focus to the previously focused item, else to the first focusable one.
        View nextFocus = SettingsActivity.findViewByTag(container, focusedTag == null ? "" : focusedTag);
        if (nextFocus != null) {
            nextFocus.requestFocus();
        }
        // The first focusable view is the fallback only when no view carries the saved tag.
        if (nextFocus == null && (nextFocus = SettingsActivity.findFirstFocusable(container)) != null) {
            nextFocus.requestFocus();
        }
        return Unit.INSTANCE;
    }
}
