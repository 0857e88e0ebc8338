/*
 * Custom view that strokes a rounded chevron across its full size. The chevron points up when
 * indicator.enabled is true and down otherwise. The shared Path is rebuilt on every onDraw from
 * the current width and height, so the arrow follows both resizing and later changes to the flag
 * once the view redraws.
 */
package app.core;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import ru.brivotra.launcher.MainActivity;

public final class ArrowIndicatorView extends View {
    public final MainActivity activity;
    public final Paint paint;
    public final Path path;
    public final BooleanHolder indicator;

    public ArrowIndicatorView(MainActivity mainActivity, BooleanHolder maxPositionTracker) {
        super(mainActivity);
        this.activity = mainActivity;
        this.indicator = maxPositionTracker;
        // Flag value 1 is Paint.ANTI_ALIAS_FLAG, which smooths the diagonal strokes.
        Paint paint = new Paint(1);
        paint.setStyle(Paint.Style.STROKE);
        FocusTarget colorScheme = AppStyle.colorScheme;
        float dpToPx = AppStyle.dpToPx(mainActivity, 1.15f);
        // The stroke is never thinner than 1.5 px. At a density where 1.15 dp is 1.15 px, it is
        // raised to 1.5.
        if (dpToPx < 1.5F) {
            dpToPx = 1.5F;
        }
        paint.setStrokeWidth(dpToPx);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(-1967470372);
        this.paint = paint;
        this.path = new Path();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        canvas.getClass();
        MainActivity mainActivity = this.activity;
        FocusTarget colorScheme = AppStyle.colorScheme;
        float dpToPx = AppStyle.dpToPx(mainActivity, 1.0f);
        float dpToPx2 = AppStyle.dpToPx(mainActivity, 1.2f);
        float width = getWidth();
        float height = getHeight();
        Path path = this.path;
        // Reset so each draw starts from an empty path instead of adding to the previous chevron.
        path.reset();
        // Insets of 1 dp horizontally and 1.2 dp vertically keep the stroke inside the bounds. For
        // width 24 and height 12 at 1 px per dp, the upward chevron runs (1, 10.8) → (12, 1.2) →
        // (23, 10.8).
        if (this.indicator.enabled) {
            float f = height - dpToPx2;
            path.moveTo(dpToPx, f);
            path.lineTo(width * 0.5f, dpToPx2);
            path.lineTo(width - dpToPx, f);
        } else {
            path.moveTo(dpToPx, dpToPx2);
            path.lineTo(width * 0.5f, height - dpToPx2);
            path.lineTo(width - dpToPx, dpToPx2);
        }
        canvas.drawPath(path, this.paint);
    }
}
