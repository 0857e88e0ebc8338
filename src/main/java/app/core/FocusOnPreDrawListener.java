/*
 * Restores focus in a settings panel once, just before its next draw. The listener unregisters
 * itself, then focuses the view tagged focusTag, or the first view of the first column when no
 * view carries that tag.
 */
package app.core;

import android.view.View;
import android.view.ViewTreeObserver;

import java.util.List;
import java.util.Objects;

import ru.brivotra.launcher.SettingsActivity;

public final class FocusOnPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final SettingsPanel view;
    public final int focusIndex;
    public final SettingsActivity activity;
    public final String focusTag;

    public FocusOnPreDrawListener(SettingsPanel view, int focusIndex, SettingsActivity activity, String focusTag) {
        this.view = view;
        this.focusIndex = focusIndex;
        this.activity = activity;
        this.focusTag = focusTag;
    }

    @Override
    public boolean onPreDraw() {
        SettingsPanel panel = this.view;
        ViewTreeObserver viewTreeObserver = panel.getViewTreeObserver();
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.removeOnPreDrawListener(this);
        }
        // Focus moves only while focusIndex still equals the activity's cachedColumns, and in that
        // case focusTag must be non-null. Returning true lets the draw go ahead either way.
        if (this.focusIndex == this.activity.cachedColumns) {
            String str = this.focusTag;
            Objects.requireNonNull(str);
            View target = panel.findViewWithTag(str);
            if (target == null) {
                target = (View) ListUtils.first((List) ListUtils.first(panel.columns));
            }
            target.requestFocus();
        }
        return true;
    }
}
