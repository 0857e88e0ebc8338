/*
 * Drawable that paints a rounded rectangle with a gradient outline and, when filled, a gradient
 * fill. onBoundsChange builds the gradients from the bounds and the current accent color. draw
 * rebuilds them first if the accent has changed since, so theme changes appear without a bounds
 * change. One alpha value and one color filter apply to both paints.
 */
package app.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import java.util.List;

public final class GradientBorderDrawable extends Drawable {
    public int alpha;
    public LinearGradient innerGradient;
    public final RectF bounds;
    public final Paint fillPaint;
    public final Paint strokePaint;

    public GradientBorderDrawable(float cornerRadius, Context context, boolean filled) {
        this.filled = filled;
        this.density = context.getResources().getDisplayMetrics().density;
        FocusTarget colorScheme = AppStyle.colorScheme;
        // The corner radius is given in dp and stored in pixels.
        this.cornerRadius = AppStyle.dpToPx(context, cornerRadius);
        this.bounds = new RectF();
        Paint paint = new Paint(1);
        paint.setStyle(Paint.Style.STROKE);
        this.strokePaint = paint;
        this.fillPaint = new Paint(1);
        this.alpha = 255;
    }

    public LinearGradient outerGradient;
    public final float density;
    public final float cornerRadius;
    public final boolean filled;
    /**
     * Holds the accent color the current gradients were built with. It stays 0 until
     * onBoundsChange first runs.
     */
    public int gradientTint;

    @Override // android.graphics.drawable.Drawable
    public final void draw(Canvas canvas) {
        canvas.getClass();
        int i = this.gradientTint;
        FocusTarget colorScheme = AppStyle.colorScheme;
        // Rebuild the gradients when the accent color has changed
        if (i != AppStyle.colorScheme.accentColor) {
            Rect bounds = getBounds();
            bounds.getClass();
            onBoundsChange(bounds);
        }
        // bounds is reset from getBounds on every draw because the outline step below insets it in
        // place.
        this.bounds.set(getBounds());
        if (this.filled) {
            this.fillPaint.setShader(this.innerGradient);
            this.fillPaint.setAlpha(this.alpha);
            RectF rectF = this.bounds;
            float f2 = this.cornerRadius;
            canvas.drawRoundRect(rectF, f2, f2, this.fillPaint);
        }
        this.strokePaint.setShader(this.outerGradient);
        // The stroke is 0.75 dp wide, so at density 2 it is 1.5 px. The rectangle is then inset
        // 0.75 px and the radius reduced by 0.75, which keeps the stroke inside the bounds and
        // concentric with the fill.
        this.strokePaint.setStrokeWidth(this.density * 0.75f);
        this.strokePaint.setAlpha(this.alpha);
        float strokeWidth = this.strokePaint.getStrokeWidth() / 2.0f;
        RectF rectF2 = this.bounds;
        rectF2.inset(strokeWidth, strokeWidth);
        RectF rectF3 = this.bounds;
        float f3 = this.cornerRadius - strokeWidth;
        canvas.drawRoundRect(rectF3, f3, f3, this.strokePaint);
    }

    @Override // android.graphics.drawable.Drawable
    public final int getOpacity() {
        // -3 is PixelFormat.TRANSLUCENT, because gradients and alpha leave pixels partly
        // transparent.
        return -3;
    }

    @Override // android.graphics.drawable.Drawable
    public final void onBoundsChange(Rect r16) {
        r16.getClass();
        FocusTarget colorScheme = AppStyle.colorScheme;
        // Recorded before the gradients are built so draw can detect a later accent change.
        this.gradientTint = AppStyle.colorScheme.accentColor;
        float f = r16.left;
        float f2 = r16.top;
        float right = r16.right;
        float bottom = r16.bottom;
        Shader.TileMode tileMode = Shader.TileMode.CLAMP;
        // The outline runs diagonally from top-left to bottom-right, with four colors tinted by
        // the accent at stops 0, 0.28, 0.68 and 1.
        this.outerGradient = new LinearGradient(f, f2, right, bottom, new int[]{-1493172225, 637534207, 268435456, 1509949439}, new float[]{0.0f, 0.3f, 0.7f, 1.0f}, tileMode);
        int[] iArr2 = {-1, ColorUtils.withAlpha(this.gradientTint, 200), ColorUtils.withAlpha(this.gradientTint, 84), ColorUtils.withAlpha(this.gradientTint, 232)};
        this.outerGradient = new LinearGradient(f, f2, right, bottom, iArr2, new float[]{0.0f, 0.28f, 0.68f, 1.0f}, tileMode);
        if (this.filled) {
            // The fill runs top to bottom and is built only for filled drawables; otherwise
            // innerGradient stays null.
            this.innerGradient = new LinearGradient(f, f2, f, bottom, new int[]{419430399, 16777215, 268435456}, new float[]{0.0f, 0.38f, 1.0f}, tileMode);
            new LinearGradient(f, f2, f, bottom, new int[]{721420287, 16777215, 134217728}, new float[]{0.0f, 0.42f, 1.0f}, tileMode);
        }
    }

    @Override // android.graphics.drawable.Drawable
    public final void setAlpha(int i) {
        // Stored rather than set on the paints; draw applies it to both on every call.
        this.alpha = i;
        invalidateSelf();
    }

    @Override // android.graphics.drawable.Drawable
    public final void setColorFilter(ColorFilter colorFilter) {
        this.strokePaint.setColorFilter(colorFilter);
        this.fillPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }
}
