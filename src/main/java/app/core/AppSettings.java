// The settings screen's name for Prefs (the "home" preferences and shared drawing helpers), with
// the few helpers only the settings side uses.
package app.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.animation.PathInterpolator;

import ru.brivotra.launcher.SettingsActivity;

public abstract class AppSettings extends Prefs {
    /** The emphasized curve: a quick start that settles slowly. */
    public static final PathInterpolator emphasisInterpolator = new PathInterpolator(0.05f, 0.7f, 0.1f, 1.0f);

    public static boolean isDarkTheme(Context context) {
        return isDark(context);
    }

    public static GradientDrawable roundedDrawable(Context context, int color, float radiusDp, int strokeColor, float strokeDp) {
        return roundedBackground(context, color, radiusDp, strokeColor, strokeDp);
    }

    /** Kids mode is on: cloud links and outside actions stay off. */
    public static boolean isRestricted(Context context) {
        return isKidsMode(context);
    }

    /** Kids mode may be chosen only where a PIN guards leaving it. */
    public static boolean isKidsRestricted(Context context) {
        return hasPin(context);
    }

    /** The activity can no longer show windows: it is finishing or destroyed. */
    public static boolean isFinishingOrDestroyed(Activity activity) {
        return activity.isFinishing() || activity.isDestroyed();
    }

    /**
     * Stores a theme choice: "theme" applies the preset's settings through applyTheme; the day and
     * night slots ("themeDay", "themeNight", the keys profile snapshots keep) only store the preset id.
     */
    public static void saveTheme(Context context, String key, String themeId) {
        if (StringUtils.areEqual(key, "theme")) {
            applyTheme(context, themeId);
        } else {
            putString(context, key, themeId);
        }
    }

    /** The settings screen's backdrop: the blurred wallpaper under the palette's overlay color. */
    public static android.graphics.drawable.Drawable backgroundFor(SettingsActivity activity) {
        ThemeColors colors = getThemeColors(activity);
        android.graphics.drawable.ColorDrawable overlay = new android.graphics.drawable.ColorDrawable(colors.overlayColor);
        if (activity.backgroundBitmap == null) {
            return new android.graphics.drawable.ColorDrawable(colors.surfaceColor);
        }
        return new android.graphics.drawable.LayerDrawable(new android.graphics.drawable.Drawable[]{
                new android.graphics.drawable.BitmapDrawable(activity.getResources(), activity.backgroundBitmap), overlay});
    }
}
