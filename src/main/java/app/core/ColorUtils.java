// Colour arithmetic for the card and border drawables: mixing two colours and replacing an alpha.
package app.core;

import android.graphics.Color;

public final class ColorUtils {
    private ColorUtils() {
    }

    /** The colour fraction of the way from one colour to the other, every channel alpha included. */
    public static int blendColors(float fraction, int from, int to) {
        float f = Math.max(0f, Math.min(1f, fraction));
        return Color.argb(Math.round(Color.alpha(from) + (Color.alpha(to) - Color.alpha(from)) * f),
                Math.round(Color.red(from) + (Color.red(to) - Color.red(from)) * f),
                Math.round(Color.green(from) + (Color.green(to) - Color.green(from)) * f),
                Math.round(Color.blue(from) + (Color.blue(to) - Color.blue(from)) * f));
    }

    /** The colour with its alpha set to the given value (0-255). */
    public static int withAlpha(int color, int alpha) {
        return (color & 0x00FFFFFF) | (Math.max(0, Math.min(255, alpha)) << 24);
    }
}
