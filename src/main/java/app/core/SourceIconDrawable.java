/*
 * Draws a small stroked glyph for a source type on a 24 by 24 unit grid, which draw() scales onto
 * whatever bounds the drawable has. The constructor builds the anti-aliased, round-capped stroke
 * paint and the closed six-point outline path once, and sets the bounds to 24 dp. draw() then
 * picks the glyph from sourceType through a string switch, and an unmatched string gets two
 * concentric rings. Color, alpha and color filter all live on the one shared paint, so each setter
 * invalidates to get a redraw.
 */
package app.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;

public final class SourceIconDrawable extends Drawable {
    public final String sourceType;
    public int color;
    public final Paint paint;
    public final Path outlinePath;
    private int alpha = 255;

    public SourceIconDrawable(Context context) {
        context.getClass();
        // The constructor fixes sourceType to "hdmi" and the field is final, so draw() takes the
        // hdmi branch for every instance.
        this.sourceType = "hdmi";
        // -1 as an ARGB int is opaque white; setIconColor replaces it.
        this.color = -1;
        Paint paint = new Paint(1);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1.6f);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        this.paint = paint;
        Path path = new Path();
        // In grid units the outline has a flat top from x 5 to 19 with its corners cut down to y
        // 8, and narrows to a base from x 6 to 18 at y 17; the hdmi and video branches both reuse
        // it.
        path.moveTo(5.0f, 5.0f);
        path.lineTo(19.0f, 5.0f);
        path.lineTo(21.0f, 8.0f);
        path.lineTo(18.0f, 17.0f);
        path.lineTo(6.0f, 17.0f);
        path.lineTo(3.0f, 8.0f);
        path.close();
        this.outlinePath = path;
        // The starting bounds are a 24 dp square converted through AppStyle.dpToPx; callers can
        // replace them with setBounds.
        setBounds(0, 0, AppStyle.dpToPx(context, 24.0f), AppStyle.dpToPx(context, 24.0f));
    }

    public final void setIconColor(int i) {
        // invalidateSelf is skipped when the color is unchanged, so repeated calls with the same
        // value cause no redraw.
        if (this.color != i) {
            this.color = i;
            invalidateSelf();
        }
    }

    @Override // android.graphics.drawable.Drawable
    public final void draw(Canvas canvas) {
        canvas.getClass();
        canvas.save();
        canvas.translate(getBounds().left, getBounds().top);
        // This maps the 24-unit grid onto the bounds: for 48 px square bounds both factors are 2,
        // so a grid radius of 8 becomes 16 px. Every branch below calls restore() before
        // returning, so this transform does not carry into the caller's later drawing on the same
        // canvas.
        canvas.scale(getBounds().width() / 24.0f, getBounds().height() / 24.0f);
        int i = this.color;
        Paint paint = this.paint;
        paint.setColor(i);
        paint.setAlpha((Color.alpha(i) * this.alpha) / 255);
        String str = this.sourceType;
        int hashCode = str.hashCode();
        // Each hash test is only a pre-filter and the equals check inside decides; a hash match
        // with a different string falls through to the two-ring default.
        if (hashCode == 3125) {
            if (str.equals("av")) {
                int i2 = 0;
                // Three jacks at x 4, 12 and 20, each a ring of radius 3 at y 10 with a line down
                // to y 20.
                while (i2 < 3) {
                    float f = (i2 * 8) + 4.0f;
                    canvas.drawCircle(f, 10.0f, 3.0f, paint);
                    canvas.drawLine(f, 13.0f, f, 20.0f, paint);
                    i2++;
                }
                canvas.restore();
                return;
            }
            canvas.drawCircle(12.0f, 12.0f, 8.0f, paint);
            canvas.drawCircle(12.0f, 12.0f, 3.0f, paint);
            canvas.restore();
            return;
        }
        if (hashCode != 3571) {
            Path path = this.outlinePath;
            if (hashCode != 3197848) {
                if (hashCode != 110722938) {
                    if (hashCode != 112202875 || !str.equals("video")) {
                        canvas.drawCircle(12.0f, 12.0f, 8.0f, paint);
                        canvas.drawCircle(12.0f, 12.0f, 3.0f, paint);
                        canvas.restore();
                        return;
                    }
                    canvas.drawRoundRect(2.0f, 5.0f, 17.0f, 20.0f, 3.0f, 3.0f, paint);
                    if (path != null) {
                        canvas.drawPath(path, paint);
                    }
                    canvas.restore();
                    return;
                }
                if (str.equals("tuner")) {
                    canvas.drawRoundRect(3.0f, 9.0f, 21.0f, 21.0f, 3.0f, 3.0f, paint);
                    canvas.drawLine(7.0f, 3.0f, 12.0f, 9.0f, paint);
                    canvas.drawLine(17.0f, 3.0f, 12.0f, 9.0f, paint);
                    canvas.restore();
                    return;
                }
                canvas.drawCircle(12.0f, 12.0f, 8.0f, paint);
                canvas.drawCircle(12.0f, 12.0f, 3.0f, paint);
                canvas.restore();
                return;
            }
            if (!str.equals("hdmi")) {
                canvas.drawCircle(12.0f, 12.0f, 8.0f, paint);
                canvas.drawCircle(12.0f, 12.0f, 3.0f, paint);
                canvas.restore();
                return;
            }
            if (path != null) {
                canvas.drawPath(path, paint);
            }
            canvas.drawLine(8.0f, 20.0f, 16.0f, 20.0f, paint);
            // Four pin marks at x 7, 10, 13 and 16 inside the outline, each from y 9 to 12.
            for (int i3 = 0; i3 < 4; i3++) {
                float f2 = (i3 * 3) + 7.0f;
                canvas.drawLine(f2, 9.0f, f2, 12.0f, paint);
            }
            canvas.restore();
            return;
        }
        if (!str.equals("pc")) {
            canvas.drawCircle(12.0f, 12.0f, 8.0f, paint);
            canvas.drawCircle(12.0f, 12.0f, 3.0f, paint);
            canvas.restore();
            return;
        }
        // Monitor shape: a screen rectangle, a neck from y 17 to 21 and a foot from x 7 to 17.
        canvas.drawRoundRect(2.0f, 3.0f, 22.0f, 17.0f, 2.0f, 2.0f, paint);
        canvas.drawLine(12.0f, 17.0f, 12.0f, 21.0f, paint);
        canvas.drawLine(7.0f, 21.0f, 17.0f, 21.0f, paint);
        canvas.restore();
    }

    @Override // android.graphics.drawable.Drawable
    public final int getOpacity() {
        // -3 is PixelFormat.TRANSLUCENT; the strokes cover only part of the bounds, so the
        // drawable never reports itself as opaque.
        return -3;
    }

    @Override // android.graphics.drawable.Drawable
    public final void setAlpha(int i) {
        this.alpha = i;
        this.paint.setAlpha(i);
        invalidateSelf();
    }

    @Override // android.graphics.drawable.Drawable
    public final void setColorFilter(ColorFilter colorFilter) {
        this.paint.setColorFilter(colorFilter);
        invalidateSelf();
    }
}
