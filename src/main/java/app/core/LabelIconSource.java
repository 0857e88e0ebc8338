// When a framed app card's own icon has loaded: the card's frame takes a rounded diagonal gradient of the icon's dominant colour.
package app.core;

import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.widget.FrameLayout;

public final class LabelIconSource implements ResultCallback2 {
    public final KeyedLabel item;
    /** Holds the card's frame (a FrameLayout). */
    public final Holder frame;
    public final float cornerRadius;

    public LabelIconSource(KeyedLabel item, Holder frame, float cornerRadius) {
        this.item = item;
        this.frame = frame;
        this.cornerRadius = cornerRadius;
    }

    @Override
    public final Object invoke(Object result) {
        Bitmap bitmap = (Bitmap) result;
        FrameLayout frame = (FrameLayout) this.frame.value;
        if (bitmap == null || frame == null || !(this.item instanceof AppEntry)) {
            return Unit.INSTANCE;
        }
        int dominantColor = IconHelper.getDominantColor(((AppEntry) this.item).cacheKey(), bitmap);
        if (dominantColor != 0) {
            int[] colors = {ThemePalette.blendColors(0.14f, dominantColor, -1), ThemePalette.blendColors(0.42f, dominantColor, -16118510)};
            GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TL_BR, colors);
            gradient.setCornerRadius(this.cornerRadius);
            frame.setBackground(gradient);
        }
        return Unit.INSTANCE;
    }
}
