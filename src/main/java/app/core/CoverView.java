/*
 * Draws a media cover over a dark fill and cross-fades between covers. setBitmap records the old
 * and new bitmaps plus the switch time, then invalidates. onDraw turns the elapsed time into fade
 * progress, calls drawCover for each bitmap and posts frames until the fade ends. onSizeChanged
 * must run before drawing, because it sets the destination rectangle, the rounded clip path and,
 * in non-rounded mode, the two full-view shading gradients. Landscape bitmaps are cropped to fill
 * the destination, and portrait ones become a rounded poster on the right.
 */
package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.SystemClock;
import android.view.View;

import ru.brivotra.launcher.MainActivity;

public final class CoverView extends View {
    public final Paint bitmapPaint;
    public Bitmap currentBitmap;
    public final Rect destRect;
    public final RectF destRectF;
    public final Paint horizontalShadePaint;
    public final Path clipPath;
    public Bitmap previousBitmap;
    public final Path roundPath;
    public final RectF roundRectF;
    /**
     * True confines landscape covers to the rounded area set in onSizeChanged and skips the
     * shading overlays.
     */
    public final boolean rounded;
    /**
     * uptimeMillis of the last setBitmap call, the start of the cross-fade.
     */
    public long switchTime;
    public final Paint verticalShadePaint;

    public CoverView(MainActivity mainActivity, boolean rounded) {
        super(mainActivity);
        this.rounded = rounded;
        this.bitmapPaint = new Paint(3);
        this.horizontalShadePaint = new Paint();
        this.verticalShadePaint = new Paint();
        this.destRect = new Rect();
        this.destRectF = new RectF();
        this.clipPath = new Path();
        this.roundPath = new Path();
        this.roundRectF = new RectF();
    }

    public final void drawCover(Canvas canvas, Bitmap bitmap, int alpha) {
        // A recycled bitmap is skipped, since drawing it would throw.
        if (bitmap.isRecycled()) {
            return;
        }
        Paint paint = this.bitmapPaint;
        paint.setAlpha(alpha);
        if (bitmap.getHeight() <= bitmap.getWidth()) {
            // Landscape: center-crop the bitmap into the destination rectangle.
            RectF dest = this.destRectF;
            // The larger scale factor makes the bitmap cover the destination. For example, a
            // 400x200 destination and an 800x600 bitmap give 0.5, a source of 800x400 and an
            // offset of 100 from the top.
            float max = Math.max(dest.width() / bitmap.getWidth(), dest.height() / bitmap.getHeight());
            int srcWidth = MathUtils2.round(dest.width() / max);
            int srcHeight = MathUtils2.round(dest.height() / max);
            int left = (bitmap.getWidth() - srcWidth) / 2;
            int top = (bitmap.getHeight() - srcHeight) / 2;
            Rect rect = this.destRect;
            rect.set(left, top, left + srcWidth, top + srcHeight);
            boolean clip = this.rounded;
            if (clip) {
                canvas.save();
                canvas.clipPath(this.clipPath);
            }
            canvas.drawBitmap(bitmap, rect, dest, paint);
            if (clip) {
                canvas.restore();
                return;
            }
            return;
        }
        // Portrait: draw as a rounded poster on the right side.
        float coverHeight = getHeight() * 0.42f;
        float halfWidth = ((bitmap.getWidth() * coverHeight) / bitmap.getHeight()) / 2.0f;
        float centerX = getWidth() * 0.76f;
        float top = getHeight() * 0.16f;
        float bottom = (getHeight() * 0.16f) + coverHeight;
        RectF rectF = this.roundRectF;
        rectF.set(centerX - halfWidth, top, centerX + halfWidth, bottom);
        Path path = this.roundPath;
        path.rewind();
        float radius = coverHeight * 0.05f;
        path.addRoundRect(rectF, radius, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(path);
        canvas.drawBitmap(bitmap, (Rect) null, rectF, paint);
        canvas.restore();
    }

    public final void setBitmap(Bitmap bitmap) {
        Bitmap previous;
        if (bitmap != null) {
            Context context = getContext();
            context.getClass();
            // The old bitmap is kept for fading only when motion is enabled; otherwise the new one
            // appears at once, and a null bitmap clears both.
            previous = AppStyle.isMotionEnabled(context) ? this.currentBitmap : null;
        } else {
            previous = null;
        }
        this.previousBitmap = previous;
        this.currentBitmap = bitmap;
        this.switchTime = SystemClock.uptimeMillis();
        invalidate();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        canvas.getClass();
        canvas.drawColor(-16250096);
        Bitmap bitmap = this.currentBitmap;
        if (bitmap != null) {
            // Cross-fade from the previous bitmap over 220 ms.
            float progress = this.previousBitmap == null ? 1.0f : Ranges.clamp((SystemClock.uptimeMillis() - this.switchTime) / 220.0f, 0.0f, 1.0f);
            if (progress < 1.0f) {
                Bitmap previous = this.previousBitmap;
                if (previous != null) {
                    // The old cover fades out only when the new one is portrait. A landscape cover
                    // fills the destination over it, so the old one stays at full alpha.
                    drawCover(canvas, previous, bitmap.getHeight() > bitmap.getWidth() ? MathUtils2.round(255.0f * (1.0f - progress)) : 255);
                }
                postInvalidateOnAnimation();
            } else {
                // Dropping the old bitmap ends the fade, so later frames draw only the current one
                // and post no more frames.
                this.previousBitmap = null;
            }
            drawCover(canvas, bitmap, MathUtils2.round(255.0f * progress));
            if (this.rounded) {
                return;
            }
            canvas.drawPaint(this.horizontalShadePaint);
            canvas.drawPaint(this.verticalShadePaint);
        }
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        float width = w;
        float height = h;
        boolean clip = this.rounded;
        RectF rectF = this.destRectF;
        if (clip) {
            // Rounded mode returns before any shader is created; onDraw never draws the shading
            // paints in that mode.
            rectF.set(width * 0.586f, height * 0.19f, width - getPaddingRight(), height * 0.55f);
            Path path = this.clipPath;
            path.rewind();
            float radius = width * 0.017f;
            path.addRoundRect(rectF, radius, radius, Path.Direction.CW);
            return;
        }
        // Non-rounded mode fills the whole view and builds a horizontal and a vertical gradient,
        // both clamped outside their stops.
        rectF.set(0.0f, 0.0f, width, height);
        int[] horizontalColors = {-670561520, -1341650160, -1995961584, 134744848, 0};
        float[] horizontalStops = {0.0f, 0.2f, 0.42f, 0.68f, 1.0f};
        Shader.TileMode tileMode = Shader.TileMode.CLAMP;
        LinearGradient linearGradient = new LinearGradient(0.0f, 0.0f, width, 0.0f, horizontalColors, horizontalStops, tileMode);
        Paint paint = this.horizontalShadePaint;
        paint.setShader(linearGradient);
        int[] verticalColors = {-1157100784, -2146956528, 0, 134744848, -1274541296, -16250096};
        float[] verticalStops = {0.0f, 0.1f, 0.24f, 0.42f, 0.67f, 0.92f};
        Shader.TileMode tileMode2 = Shader.TileMode.CLAMP;
        LinearGradient linearGradient2 = new LinearGradient(0.0f, 0.0f, 0.0f, height, verticalColors, verticalStops, tileMode2);
        Paint paint2 = this.verticalShadePaint;
        paint2.setShader(linearGradient2);
    }
}
