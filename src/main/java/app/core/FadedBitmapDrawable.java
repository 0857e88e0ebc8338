/*
 * Drawable that paints a cropped bitmap and then overlays a vertical gradient with rounded
 * corners. The bitmap is skipped when it is missing, recycled, or the drawable is dimmed. The
 * gradient colours depend on which of those cases applies. The gradient shader is cached and
 * rebuilt only when the bounds height or top changes, and lastHeight records the height it was built for.
 * Alpha and colour filters are applied to both paints, so the bitmap and the overlay fade
 * together.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public final class FadedBitmapDrawable extends Drawable {

    public final Bitmap bitmap;
    public final Paint bitmapPaint;
    public final RectF bounds;
    public final float cornerRadius;
    public final boolean dimmed;
    public final Paint gradientPaint;
    public int lastHeight;
    private int lastTop;
    public final Rect sourceRect;

    public FadedBitmapDrawable(float cornerRadius, Bitmap bitmap, boolean dimmed) {
        this.cornerRadius = cornerRadius;
        this.bitmap = bitmap;
        this.dimmed = dimmed;
        // Flags 3 are ANTI_ALIAS_FLAG and FILTER_BITMAP_FLAG together, so the scaled bitmap is
        // smoothed.
        this.bitmapPaint = new Paint(3);
        this.gradientPaint = new Paint(1);
        this.bounds = new RectF();
        this.sourceRect = new Rect();
        // -1 never equals a real height, so the first draw always builds the shader.
        this.lastHeight = -1;
    }

    @Override
    public final void draw(Canvas canvas) {
        Bitmap visible;
        // Throws NullPointerException if the canvas is null.
        canvas.getClass();
        Rect area = getBounds();
        area.getClass();
        // Empty bounds draw nothing and leave the cached shader untouched.
        if (!(area.width() <= 0 || area.height() <= 0)) {
            RectF dest = this.bounds;
            dest.set(area);
            boolean dimmed = this.dimmed;
            Bitmap source = this.bitmap;
            if (source == null || source.isRecycled() || dimmed) {
                visible = null;
            } else {
                visible = source;
            }
            if (visible != null) {
                int width = visible.getWidth();
                int height = visible.getHeight();
                // Only the right-hand part of the bitmap is drawn.
                int left = width - MathUtils2.clamp((int) (((float) width) * 0.42f), 1, width);
                if (left < 0) {
                    left = 0;
                }
                Rect src = this.sourceRect;
                src.set(left, 0, width, height);
                canvas.drawBitmap(visible, src, dest, this.bitmapPaint);
            }
            // Only height and top are compared, because the gradient runs vertically from top to
            // bottom and does not depend on width.
            if (this.lastHeight != area.height() || this.lastTop != area.top) {
                this.lastHeight = area.height();
                this.lastTop = area.top;
                float top = (float) area.top;
                float bottom = (float) area.bottom;
                // There are three colour pairs: one for dimmed, one for a drawn bitmap, and one
                // for no usable bitmap.
                int startColor = dimmed ? -233498592 : visible != null ? -1206774241 : -434890719;
                int endColor = dimmed ? -150073064 : visible != null ? -871690731 : -301133801;
                this.gradientPaint.setShader(new LinearGradient(0.0f, top, 0.0f, bottom, startColor, endColor, Shader.TileMode.CLAMP));
            }
            float radius = this.cornerRadius;
            canvas.drawRoundRect(dest, radius, radius, this.gradientPaint);
        }
    }

    @Override
    public final int getOpacity() {
        // -3 is PixelFormat.TRANSLUCENT, since the overlay colours are partly transparent.
        return -3;
    }

    @Override
    public final void setAlpha(int i) {
        this.bitmapPaint.setAlpha(i);
        this.gradientPaint.setAlpha(i);
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
        this.bitmapPaint.setColorFilter(colorFilter);
        this.gradientPaint.setColorFilter(colorFilter);
    }
}
