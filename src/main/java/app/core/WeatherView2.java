// The home's depth-scene header view: a scene picture with the clock behind its front layer, and the app glow (the focused app's colour as a soft radial light, as GlowBackgroundUpdater gives other header views as their background).
package app.core;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class WeatherView2 extends View {
    /** The scenes' shared clock renderer; a load of a scene without a clock atlas warms its font first. */
    public static final DialogFactory renderer = new DialogFactory((byte) 31);

    /** The focused app's colour; 0 draws no glow. */
    public int appGlowColor;
    public final Paint glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /** Scene loads (BackgroundTask8 kinds 0 and 1) hand their result back on this handler. */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /** Generation of the newest scene load; a finished load carrying another token is dropped. */
    public int loadToken;
    /** The scene drawn: background, clock, then the foreground over the clock. Null until one loads. */
    public LoadedPack sceneData;
    /** Gets a 320x180 copy of each new scene background (the glass blur reads it); may be null. */
    public ResultCallback2 backdropListener;
    /** Fades the text clock of a scene without an atlas in; a scene with an atlas cancels it. */
    public final ValueAnimator pendingTask = ValueAnimator.ofInt(0, 255);
    public int clockAlpha = 255;
    /** The time text last drawn, so the minute tick only redraws when it changed. */
    public String shownTime = "";
    public final Runnable minuteTick = () -> refreshIfNeeded(false);
    public final Matrix matrix = new Matrix();
    public final Rect source = new Rect();
    public final RectF target = new RectF();

    public WeatherView2(Context context) {
        super(context);
        this.pendingTask.setDuration(400L);
        this.pendingTask.addUpdateListener(animator -> {
            this.clockAlpha = (Integer) animator.getAnimatedValue();
            invalidate();
        });
    }

    /** Takes the glow colour from GlowBackgroundUpdater; a new colour redraws the view. */
    public final void setAppGlowColor(int color) {
        if (color == this.appGlowColor) {
            return;
        }
        this.appGlowColor = color;
        invalidate();
    }

    /**
     * Redraws for new scene data (force) or when the minute shown has passed. New data without a
     * clock atlas fades its text clock in.
     */
    public final void refreshIfNeeded(boolean force) {
        if (!force && clockText().equals(this.shownTime)) {
            scheduleTick();
            return;
        }
        LoadedPack pack = this.sceneData;
        if (force && pack != null && pack.clockAtlas == null) {
            this.clockAlpha = 0;
            this.pendingTask.start();
        }
        invalidate();
    }

    public final String clockText() {
        boolean twelve = "12".equals(Prefs.getString(getContext(), "clockFormat"));
        return new SimpleDateFormat(twelve ? "hh:mm" : "HH:mm", Locale.ROOT).format(new Date());
    }

    public final void scheduleTick() {
        this.handler.removeCallbacks(this.minuteTick);
        this.handler.postDelayed(this.minuteTick, 60000L - System.currentTimeMillis() % 60000L);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.handler.removeCallbacks(this.minuteTick);
        this.pendingTask.cancel();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        if (width <= 0) {
            return;
        }
        drawScene(canvas, width, getHeight());
        if (this.appGlowColor == 0) {
            return;
        }
        // The same light as GlowBackgroundUpdater's: centred right of middle near the top, its
        // radius 0.72 of the width, fading from the colour (0.16 then 0.05 alpha on dark themes,
        // 0.42 then 0.12 on light ones) to nothing.
        boolean light = Prefs.getThemeColors(getContext()).light;
        int[] colors = {Prefs.applyAlpha(light ? 0.42f : 0.16f, this.appGlowColor), Prefs.applyAlpha(light ? 0.12f : 0.05f, this.appGlowColor), 0};
        this.glowPaint.setShader(new RadialGradient(width * 0.72f, getHeight() * 0.3f, width * 0.72f, colors, null, Shader.TileMode.CLAMP));
        canvas.drawRect(0f, 0f, width, getHeight(), this.glowPaint);
    }

    /**
     * The scene centre-cropped into the view, in the background's own pixel space: the
     * background, the clock, then the foreground, so the front layer hides part of the clock.
     */
    public final void drawScene(Canvas canvas, int width, int height) {
        LoadedPack pack = this.sceneData;
        Bitmap background = pack != null ? pack.background : null;
        if (background == null || background.isRecycled() || height <= 0) {
            return;
        }
        int bgWidth = background.getWidth();
        int bgHeight = background.getHeight();
        float scale = Math.max(width / (float) bgWidth, height / (float) bgHeight);
        this.matrix.setScale(scale, scale);
        this.matrix.postTranslate((width - bgWidth * scale) / 2f, (height - bgHeight * scale) / 2f);
        canvas.save();
        canvas.concat(this.matrix);
        this.paint.setAlpha(255);
        canvas.drawBitmap(background, 0f, 0f, this.paint);
        String time = clockText();
        this.shownTime = time;
        Bitmap atlas = pack.clockAtlas;
        ClockScene scene = pack.spec.atlas;
        if (atlas != null && !atlas.isRecycled() && scene != null) {
            // The atlas holds the glyphs 0-9 and ':' side by side; the scene gives the left edge of
            // each of the five characters and the top of the row.
            int cell = atlas.getWidth() / 11;
            for (int i = 0; i < time.length() && i < scene.hours.size(); i++) {
                char c = time.charAt(i);
                int glyph = c == ':' ? 10 : c - '0';
                int left = ((Number) scene.hours.get(i)).intValue();
                this.source.set(glyph * cell, 0, glyph * cell + cell, atlas.getHeight());
                this.target.set(left, scene.startOffset, left + cell, scene.startOffset + atlas.getHeight());
                canvas.drawBitmap(atlas, this.source, this.target, this.paint);
            }
        } else {
            ThemeSpec spec = pack.spec;
            Paint text = this.paint;
            text.setTypeface(AppStyle.loadTypeface(300, getContext(), Prefs.getString(getContext(), "font")));
            text.setTextSize((spec.clockSizeU > 0f ? spec.clockSizeU : 0.2f) * bgHeight);
            text.setColor(spec.darkClock ? 0xFF16181C : 0xFFFFFFFF);
            text.setAlpha(this.clockAlpha);
            float textWidth = text.measureText(time);
            float x = spec.leftAlign ? spec.clockLeftU * bgWidth : (bgWidth - textWidth) / 2f;
            float y = (spec.clockTopU > 0f ? spec.clockTopU : 0.12f) * bgHeight + text.getTextSize();
            canvas.drawText(time, x, y, text);
            text.setAlpha(255);
        }
        Bitmap foreground = pack.foreground;
        if (foreground != null && !foreground.isRecycled()) {
            this.target.set(0f, 0f, bgWidth, bgHeight);
            canvas.drawBitmap(foreground, null, this.target, this.paint);
        }
        canvas.restore();
        scheduleTick();
    }
}
