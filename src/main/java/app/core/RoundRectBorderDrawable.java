/*
 * Draws a rounded-rectangle background in one of two modes. When gradientEnabled is set and
 * disabled is not, it fills with a slanted three-stop gradient of a white or tint-blended base
 * colour, then strokes a 1.5 px outline whose shader shows only near the top edge. Both shaders
 * are cached and rebuilt only when the bounds change. Otherwise it uses one flat fill
 * colour, chosen from the tint, the disabled and dark flags, and the theme. The drawable alpha
 * scales both modes.
 */
package app.core;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

public final class RoundRectBorderDrawable extends Drawable {
    public final float cornerRadius;
    public final ThemeColors theme;
    public final boolean gradientEnabled;
    public final boolean darkStyle;
    public final int tintColor;
    public final boolean disabled;
    public final Paint fillPaint;
    public final Paint strokePaint;
    public final RectF bounds;
    /**
     * Drawable alpha in 0..255, kept in range by setAlpha; a value of 0 skips drawing.
     */
    public int alpha;
    /**
     * Size the cached shaders were built for. Both start at 0 and empty bounds return early, so
     * the first real draw always builds the shaders.
     */
    public int lastWidth;
    public int lastHeight;

    public RoundRectBorderDrawable(float f, ThemeColors themeColors, boolean z, boolean z2, int i, boolean z3) {
        this.cornerRadius = f;
        this.theme = themeColors;
        this.gradientEnabled = z;
        this.darkStyle = z2;
        this.tintColor = i;
        this.disabled = z3;
        this.fillPaint = new Paint(1);
        Paint paint = new Paint(1);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1.5f);
        this.strokePaint = paint;
        this.bounds = new RectF();
        this.alpha = 255;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        if (bounds.isEmpty() || this.alpha <= 0) {
            return;
        }
        int width = bounds.width();
        int height = bounds.height();
        // The RectF is reset from the bounds on every draw because the stroke pass insets it in
        // place.
        this.bounds.set(bounds.left, bounds.top, bounds.right, bounds.bottom);
        // White, blended towards the tint when one is set
        int baseColor = -1;
        if (this.tintColor != 0) {
            baseColor = ColorUtils.blendColors(0.32f, -1, this.tintColor);
        }
        boolean useGradient = this.gradientEnabled;
        float radius = this.cornerRadius;
        if (useGradient && !this.disabled) {
            if (width != this.lastWidth || height != this.lastHeight) {
                this.lastWidth = width;
                this.lastHeight = height;
                Paint paint = this.fillPaint;
                // The gradient runs from 40% of the width at the top to 60% at the bottom, with
                // stops at 0, 0.58 and 1; the dark style passes larger alpha fractions than the
                // light one.
                LinearGradient linearGradient = new LinearGradient(bounds.left + (width * 0.4f), bounds.top, bounds.left + (width * 0.6f), bounds.bottom, new int[]{Prefs.withAlpha(this.darkStyle ? 0.44f : 0.3f, baseColor), Prefs.withAlpha(this.darkStyle ? 0.27f : 0.16f, baseColor), Prefs.withAlpha(this.darkStyle ? 0.34f : 0.22f, baseColor)}, new float[]{0.0f, 0.58f, 1.0f}, Shader.TileMode.CLAMP);
                paint.setShader(linearGradient);
                float top = bounds.top;
                Paint paint2 = this.strokePaint;
                // The stroke shader fades from the base colour to 0 over the first 3 px below the
                // top. CLAMP holds 0 below that, so only the upper part of the outline shows.
                LinearGradient linearGradient2 = new LinearGradient(0.0f, top, 0.0f, top + 3.0f, Prefs.withAlpha(0.36f, baseColor), 0, Shader.TileMode.CLAMP);
                paint2.setShader(linearGradient2);
            }
            // Paint alpha scales the shader output, so the drawable alpha applies without
            // rebuilding the shaders.
            this.fillPaint.setAlpha(this.alpha);
            this.strokePaint.setAlpha(this.alpha);
            canvas.drawRoundRect(this.bounds, radius, radius, this.fillPaint);
            // Insetting by half of the 1.5 px stroke width keeps the stroke inside the bounds.
            this.bounds.inset(0.75f, 0.75f);
            canvas.drawRoundRect(this.bounds, radius, radius, this.strokePaint);
            return;
        }
        // Clears any cached gradient so the flat colour is drawn.
        this.fillPaint.setShader(null);
        int color;
        if (this.tintColor != 0) {
            float fraction;
            if (this.disabled) {
                fraction = 0.34f;
            } else if (this.darkStyle) {
                fraction = 0.24f;
            } else {
                fraction = 0.18f;
            }
            color = Prefs.withAlpha(fraction, this.tintColor);
        } else if (this.disabled) {
            color = this.theme.isDark ? -2435637 : -14144204;
        } else if (this.darkStyle) {
            color = this.theme.darkStyleColor;
        } else {
            color = this.theme.defaultColor;
        }
        this.fillPaint.setColor(color);
        // setColor replaced the paint alpha with the colour's own alpha, so the drawable alpha is
        // multiplied back in with rounding: colour alpha 255 and alpha 128 give (32640 + 127) /
        // 255 = 128.
        if (this.alpha < 255) {
            this.fillPaint.setAlpha(((Color.alpha(color) * this.alpha) + 127) / 255);
        }
        canvas.drawRoundRect(this.bounds, radius, radius, this.fillPaint);
    }

    @Override // android.graphics.drawable.Drawable
    public int getOpacity() {
        // -3 is the translucent PixelFormat value, since both modes draw with partial alpha.
        return -3;
    }

    @Override // android.graphics.drawable.Drawable
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Shaders depend on position too, so force a rebuild on the next draw.
        this.lastWidth = 0;
    }

    @Override // android.graphics.drawable.Drawable
    public void setAlpha(int i) {
        // Out-of-range input is clamped, and invalidation happens only on an actual change.
        int clamped = MathUtils2.clampInt(i, 0, 255);
        if (this.alpha != clamped) {
            this.alpha = clamped;
            invalidateSelf();
        }
    }

    @Override // android.graphics.drawable.Drawable
    public void setColorFilter(ColorFilter colorFilter) {
        // The filter is applied only to the fill paint.
        this.fillPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }
}
