/*
 * The microphone glyph of the search keyboard's voice button, drawn in code in one colour that
 * the button's focus listener switches.
 */
package app.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public final class VoiceIcon extends View {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF rect = new RectF();

    public VoiceIcon(Context context) {
        super(context);
        this.paint.setColor(-1);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public final void setColor(int color) {
        if (this.paint.getColor() != color) {
            this.paint.setColor(color);
            invalidate();
        }
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float stroke = w * 0.09f;
        // The capsule of the microphone, filled.
        this.paint.setStyle(Paint.Style.FILL);
        this.rect.set(w * 0.36f, h * 0.08f, w * 0.64f, h * 0.58f);
        canvas.drawRoundRect(this.rect, w * 0.14f, w * 0.14f, this.paint);
        // The holder arc, the stem and the foot, stroked.
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(stroke);
        this.rect.set(w * 0.24f, h * 0.30f, w * 0.76f, h * 0.72f);
        canvas.drawArc(this.rect, 0.0f, 180.0f, false, this.paint);
        canvas.drawLine(w * 0.5f, h * 0.72f, w * 0.5f, h * 0.88f, this.paint);
        canvas.drawLine(w * 0.36f, h * 0.9f, w * 0.64f, h * 0.9f, this.paint);
    }
}
