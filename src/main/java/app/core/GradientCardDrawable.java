/*
 * Draws a rounded card: a gradient fill, optionally with a bitmap on top drawn through
 * shaderPaint. onBoundsChange records the bounds and builds the fill gradient, which is fixed and
 * linear without a tint and radial when tintColor is set. With a tint it also builds a color
 * filter for the bitmap, then calls updateShaderMatrix to fit the bitmap to the new bounds. bitmap
 * and the shader on shaderPaint are assigned outside these methods, and updateShaderMatrix only
 * repositions a shader that is already there.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import ru.redesk.launcher.R;

public final class GradientCardDrawable extends Drawable {
    public static final ImageLoader CINEMA_ICON;
    public static final ImageLoader PLATE_ICON;
    public Bitmap bitmap;
    public final float cornerRadius;
    public final Paint fillPaint;
    public final boolean mirrored;
    public final Paint shaderPaint;
    public final Integer tintColor;
    public final boolean emphasized;
    public final RectF bounds = new RectF();

    static {
        CINEMA_ICON = new ImageLoader(R.drawable.bento_cinema, 1);
        PLATE_ICON = new ImageLoader(R.drawable.bento_plate, 1);
    }

    public GradientCardDrawable(float f, Integer num, boolean z, boolean z2) {
        this.cornerRadius = f;
        this.tintColor = num;
        this.emphasized = z;
        this.mirrored = z2;
        Paint paint = new Paint(5);
        this.fillPaint = paint;
        this.shaderPaint = new Paint(3);
    }

    public final void updateShaderMatrix() {
        Bitmap bitmap = this.bitmap;
        if (bitmap == null) {
            return;
        }
        RectF rectF = this.bounds;
        if (rectF.isEmpty()) {
            return;
        }
        float width = rectF.width() / bitmap.getWidth();
        float height = rectF.height() / bitmap.getHeight();
        Matrix matrix = new Matrix();
        if (this.tintColor == null) {
            // Without a tint the bitmap covers the bounds and keeps its aspect. Example: 100x200
            // bounds and a 100x100 bitmap give scale 2 and a 200x200 image. x then shifts by (100
            // - 200) * 0.86 = -86, so 86% of the horizontal overflow is cut from the left.
            // Vertical overflow is split evenly.
            float max = Math.max(width, height);
            matrix.setScale(max, max);
            matrix.postTranslate(((rectF.width() - (bitmap.getWidth() * max)) * 0.86f) + rectF.left, ((rectF.height() - (bitmap.getHeight() * max)) / 2.0f) + rectF.top);
        } else {
            // A tinted card stretches the bitmap to the exact bounds. When mirrored, the negative
            // x scale flips the image and the translation to the right edge brings it back into
            // view.
            matrix.setScale(this.mirrored ? -width : width, height);
            matrix.postTranslate(this.mirrored ? rectF.right : rectF.left, rectF.top);
        }
        // With no shader set yet, the computed matrix is simply dropped.
        Shader shader = this.shaderPaint.getShader();
        if (shader != null) {
            shader.setLocalMatrix(matrix);
        }
    }

    @Override // android.graphics.drawable.Drawable
    public final void draw(Canvas canvas) {
        canvas.getClass();
        RectF rectF = this.bounds;
        float f = this.cornerRadius;
        // The fill is skipped only for an untinted card that has a bitmap, which the covering
        // bitmap hides anyway. Both layers share the corner radius.
        if (this.tintColor != null || this.bitmap == null) {
            canvas.drawRoundRect(rectF, f, f, this.fillPaint);
        }
        if (this.bitmap != null) {
            canvas.drawRoundRect(rectF, f, f, this.shaderPaint);
        }
    }

    @Override // android.graphics.drawable.Drawable
    public final int getOpacity() {
        return -3;
    }

    @Override // android.graphics.drawable.Drawable
    public final void onBoundsChange(Rect rect) {
        rect.getClass();
        RectF rectF = this.bounds;
        rectF.set(rect);
        // Empty bounds keep the previous shaders and matrix.
        if (rectF.isEmpty()) {
            return;
        }
        Paint paint = this.fillPaint;
        Integer num = this.tintColor;
        if (num == null) {
            paint.setShader(new LinearGradient(rectF.left, rectF.top, rectF.right, rectF.bottom, -16050383, -12434840, Shader.TileMode.CLAMP));
        } else {
            // The tint falls into one of three families: green above both red and blue, otherwise
            // blue above red, otherwise the rest. Each family has its own pair of base colors.
            boolean z = Color.green(num.intValue()) > Math.max(Color.red(num.intValue()), Color.blue(num.intValue()));
            boolean z2 = Color.blue(num.intValue()) > Color.red(num.intValue());
            int i = z ? -16704216 : z2 ? -16447183 : -14285791;
            int i2 = z ? -8060968 : z2 ? -10228737 : -26781;
            int intValue = num.intValue();
            boolean z3 = this.emphasized;
            // Emphasized cards blend the tint with ratio 0.52 instead of 0.12, and use 0.16
            // instead of 0.35 for the centre stop.
            int blendColors = ColorUtils.blendColors(z3 ? 0.52f : 0.12f, intValue, i);
            float f = this.mirrored ? rectF.right : rectF.left;
            float f2 = rectF.top;
            float width = rectF.width();
            float height = rectF.height();
            // The radius is 1.22 times the longer side, centred on the top corner of the mirrored
            // side; 300x200 bounds give 366.
            if (width >= height) {
                height = width;
            }
            paint.setShader(new RadialGradient(f, f2, height * 1.22f, new int[]{ColorUtils.blendColors(z3 ? 0.16f : 0.35f, blendColors, i2), blendColors, ColorUtils.blendColors(0.85f, blendColors, i)}, new float[]{0.0f, 0.52f, 1.0f}, Shader.TileMode.CLAMP));
            int blendColors2 = ColorUtils.blendColors(0.2f, intValue, i2);
            float red = Color.red(blendColors2);
            float green = Color.green(blendColors2);
            float blue = Color.blue(blendColors2);
            // Each channel maps as in * (1 - c/255) + c for the tint-derived c, which lifts black
            // to c and leaves 255 at 255 (with c = 51, 0 becomes 51). Alpha becomes 0.16R + 0.68G
            // + 0.28B - 48, so black drops to 0 after clamping and white ends near 238.
            ColorMatrixColorFilter colorMatrixColorFilter = new ColorMatrixColorFilter(new float[]{1.0f - (red / 255.0f), 0.0f, 0.0f, 0.0f, red, 0.0f, 1.0f - (green / 255.0f), 0.0f, 0.0f, green, 0.0f, 0.0f, 1.0f - (blue / 255.0f), 0.0f, blue, 0.16f, 0.68f, 0.28f, 0.0f, -48.0f});
            this.shaderPaint.setColorFilter(colorMatrixColorFilter);
        }
        updateShaderMatrix();
    }

    @Override // android.graphics.drawable.Drawable
    public final void setAlpha(int i) {
        this.fillPaint.setAlpha(i);
        this.shaderPaint.setAlpha(i);
        invalidateSelf();
    }

    @Override // android.graphics.drawable.Drawable
    public final void setColorFilter(ColorFilter colorFilter) {
        // Only fillPaint takes the outside filter; shaderPaint keeps the one built in
        // onBoundsChange.
        this.fillPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }
}
