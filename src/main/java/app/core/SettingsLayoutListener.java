/*
 * Forwards every layout change of the view it is attached to into SettingsActivity.restoreScroll
 * for the stored SettingsScrollView. All reported bounds are ignored, so the restore runs again
 * after each relayout.
 */
package app.core;

import android.view.View;

import java.util.Set;

import ru.brivotra.launcher.SettingsActivity;

public final class SettingsLayoutListener implements android.view.View.OnLayoutChangeListener {
    public final SettingsActivity activity;
    public final SettingsScrollView target;

    public SettingsLayoutListener(SettingsActivity activity, SettingsScrollView target) {
        this.activity = activity;
        this.target = target;
    }

    @Override
    public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        Set mainSectionKeys = SettingsActivity.mainSectionKeys;
        this.activity.restoreScroll(this.target);
    }
}
