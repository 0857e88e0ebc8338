// The focus ring of a wide card: a rounded ring of ringColor inside the bounds, edged on both sides by a thin line of edgeColor.
package app.core;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public final class RingDrawable extends Drawable {
    public final float edgeWidth;
    public final float ringWidth;
    /**
     * Distance from the bounds to the outer side of the outer edge line.
     */
    public final float inset;
    public final float cornerRadius;
    public final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint edgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF rect = new RectF();

    public RingDrawable(float edgeWidth, float ringWidth, float inset, float cornerRadius, int ringColor, int edgeColor) {
        this.edgeWidth = edgeWidth;
        this.ringWidth = ringWidth;
        this.inset = inset;
        this.cornerRadius = cornerRadius;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(ringWidth);
        ringPaint.setColor(ringColor);
        edgePaint.setStyle(Paint.Style.STROKE);
        edgePaint.setStrokeWidth(edgeWidth);
        edgePaint.setColor(edgeColor);
    }

    @Override
    public void draw(Canvas canvas) {
        // Empty bounds draw nothing.
        if (getBounds().isEmpty()) {
            return;
        }
        // Outer edge, ring, inner edge, each stroke centred on its own line going inwards.
        float at = inset + edgeWidth / 2f;
        // Worked example: with inset 2, edgeWidth 2 and ringWidth 4, the strokes are centred at 3,
        // 6 and 9. They cover 2 to 4, 4 to 8 and 8 to 10, so the three bands touch without gaps or
        // overlap.
        strokeAt(canvas, at, edgePaint);
        at += edgeWidth / 2f + ringWidth / 2f;
        strokeAt(canvas, at, ringPaint);
        at += ringWidth / 2f + edgeWidth / 2f;
        strokeAt(canvas, at, edgePaint);
    }

    private void strokeAt(Canvas canvas, float at, Paint paint) {
        // The one shared rect is reset from the bounds on each call, because all three strokes
        // reuse it.
        rect.set(getBounds());
        rect.inset(at, at);
        // The corner radius shrinks by the same amount as the inset, so the curves stay
        // concentric. It is clamped at zero so a deep stroke never gets a negative radius; for
        // example, cornerRadius 12 at 9 gives 3.
        float radius = Math.max(0f, cornerRadius - at);
        canvas.drawRoundRect(rect, radius, radius, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        // Both paints take the alpha, so the ring and its edges fade together.
        ringPaint.setAlpha(alpha);
        edgePaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        ringPaint.setColorFilter(colorFilter);
        edgePaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the strokes leave the middle and the corners uncovered.
        return PixelFormat.TRANSLUCENT;
    }
}
