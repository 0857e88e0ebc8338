/*
 * Takes a loaded bitmap and looks up its dominant color through IconHelper, keyed by the app's
 * cache key. For a tile that is neither dark nor outlined, it paints the frame with a rounded
 * diagonal gradient made from two blends of that color. It always returns Unit.INSTANCE.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.widget.FrameLayout;

public final class GradientBackgroundCallback implements ResultCallback2 {
    public final AppData appData;
    public final boolean dark;
    public final boolean outlined;
    public final FrameLayout frame;
    public final float cornerRadius;

    public GradientBackgroundCallback(AppData appData, boolean dark, boolean outlined, FrameLayout frame, float cornerRadius) {
        this.appData = appData;
        this.dark = dark;
        this.outlined = outlined;
        this.frame = frame;
        this.cornerRadius = cornerRadius;
    }

    @Override
    public final Object invoke(Object result) {
        Bitmap bitmap = (Bitmap) result;
        // Calling getClass throws NullPointerException on a null bitmap before any color work
        // starts.
        bitmap.getClass();
        Handler handler = IconHelper.mainHandler;
        int dominantColor = IconHelper.getDominantColor(this.appData.app.cacheKey(), bitmap);
        // A zero dominant color, dark mode or outlined mode leaves the frame's existing background
        // untouched.
        if (dominantColor != 0 && !this.dark && !this.outlined) {
            int lightColor = ThemePalette.blendColors(0.14f, dominantColor, -1);
            int darkColor = ThemePalette.blendColors(0.42f, dominantColor, -16118510);
            int[] colors = {lightColor, darkColor};
            // The gradient runs from the lighter blend at top-left to the darker blend at
            // bottom-right, using the same corner radius as the tile.
            GradientDrawable.Orientation orientation = GradientDrawable.Orientation.TL_BR;
            GradientDrawable gradientDrawable = new GradientDrawable(orientation, colors);
            float radius = this.cornerRadius;
            gradientDrawable.setCornerRadius(radius);
            this.frame.setBackground(gradientDrawable);
        }
        return Unit.INSTANCE;
    }
}
