/*
 * Deferred task that tints the activity's top bar with a glow in a given color. It clears the
 * activity's pendingGlowTask slot first. It then acts only if the target is still the visible
 * topBar, activationChecked is false and this cacheKey has not already been applied. A
 * WeatherView2 receives the color directly; any other view gets a radial GradientDrawable looked
 * up in, or added to, iconCache2 under cacheKey.
 */
package app.core;

import android.graphics.drawable.GradientDrawable;
import android.view.View;

import ru.brivotra.launcher.MainActivity;

public final class GlowBackgroundUpdater implements Runnable {
    public final MainActivity activity;
    public final View target;
    public final long cacheKey;
    public final int glowColor;
    public final boolean darkTheme;

    public GlowBackgroundUpdater(MainActivity activity, View target, long cacheKey, int glowColor, boolean darkTheme) {
        this.activity = activity;
        this.target = target;
        this.cacheKey = cacheKey;
        this.glowColor = glowColor;
        this.darkTheme = darkTheme;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        // Cleared before the checks, so a task that returns early still frees the slot for the
        // next one.
        activity.pendingGlowTask = null;
        // Comparing glowStartMillis with cacheKey makes a second run with the same key do nothing;
        // visibility 0 is View.VISIBLE.
        if (!activity.activationChecked && activity.topBar == this.target && this.target.getVisibility() == 0 && activity.glowStartMillis != this.cacheKey) {
            activity.glowStartMillis = this.cacheKey;
            View view = this.target;
            int i = this.glowColor;
            if (view instanceof WeatherView2) {
                ((WeatherView2) view).setAppGlowColor(i);
            } else {
                GradientDrawable drawable = (GradientDrawable) activity.iconCache2.get(this.cacheKey);
                if (drawable != null) {
                    this.target.setBackground(drawable);
                } else {
                    // Light themes get stronger alpha factors (0.42 and 0.12 against 0.16 and
                    // 0.05), and the last color stop is fully transparent.
                    int innerColor = Prefs.applyAlpha(this.darkTheme ? 0.16f : 0.42f, i);
                    int middleColor = Prefs.applyAlpha(this.darkTheme ? 0.05f : 0.12f, i);
                    int[] colors = {innerColor, middleColor, 0};
                    GradientDrawable drawable2 = new GradientDrawable();
                    drawable2.setGradientType(1);
                    drawable2.setGradientCenter(0.72f, 0.3f);
                    // Gradient type 1 is radial, centered right of middle and near the top; on a
                    // 1920 px wide screen the radius is 1382.4 px.
                    drawable2.setGradientRadius(activity.getResources().getDisplayMetrics().widthPixels * 0.72f);
                    drawable2.setColors(colors);
                    activity.iconCache2.put(this.cacheKey, drawable2);
                    this.target.setBackground(drawable2);
                }
            }
        }
    }
}
