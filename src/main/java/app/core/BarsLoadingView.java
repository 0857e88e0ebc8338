/*
 * Animates four rounded bars that rise and fall like an equalizer, driven by Choreographer frame
 * callbacks. updateRunning() is the single gate: it starts the frame loop when the view is
 * unpaused, attached and shown and LauncherModelProvider.isPotatoTier is false, and it stops the
 * loop otherwise. Attach, visibility changes and setPaused all call it. doFrame() turns the frame
 * time into elapsedSeconds and invalidates. onDraw() derives each bar's height from that time, the
 * bar's period and its phase, or draws every bar at a fixed 48% when the loop is stopped.
 */
package app.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Choreographer;
import android.view.View;

public final class BarsLoadingView extends View implements Choreographer.FrameCallback {
    /**
     * Per-bar sine period and phase offset in seconds, indexed by bar 0 to 3; the differing
     * periods keep the bars out of step.
     */
    public static final float[] periods = {0.9f, 0.7f, 1.1f, 0.8f};
    public static final float[] phases = {0.0f, 0.3f, 0.6f, 0.15f};
    public Choreographer choreographer;
    public long startNanos;
    public long lastFrameNanos;
    public float elapsedSeconds;
    public boolean running;
    public boolean paused;
    public int barColor;
    public final Paint paint;

    public BarsLoadingView(Context context) {
        super(context);
        this.barColor = -1;
        this.paint = new Paint(1);
    }

    public final Choreographer getChoreographer() {
        Choreographer choreographerInstance = this.choreographer;
        if (choreographerInstance == null) {
            choreographerInstance = Choreographer.getInstance();
            this.choreographer = choreographerInstance;
            choreographerInstance.getClass();
        }
        return choreographerInstance;
    }

    public final void updateRunning() {
        boolean z = false;
        if (!this.paused && isAttachedToWindow() && isShown()) {
            Context context = getContext();
            context.getClass();
            if (!LauncherModelProvider.isPotatoTier(context)) {
                z = true;
            }
        }
        // Only a change of state does anything, so repeated calls never post a second frame
        // callback.
        if (z == this.running) {
            return;
        }
        this.running = z;
        if (z) {
            // Restarting resets the time base, so the animation resumes from t = 0. Setting
            // lastFrameNanos to 0 lets the first doFrame draw without throttling.
            this.startNanos = System.nanoTime();
            this.lastFrameNanos = 0L;
            getChoreographer().postFrameCallback(this);
        } else {
            getChoreographer().removeFrameCallback(this);
        }
    }

    public final int getBarColor() {
        return this.barColor;
    }

    @Override // android.view.View
    public final boolean hasOverlappingRendering() {
        return false;
    }

    @Override // android.view.View
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateRunning();
    }

    @Override // android.view.View
    public final void onDetachedFromWindow() {
        // Cleared here so that a callback already dispatched stops at its running check and does
        // not post again.
        this.running = false;
        getChoreographer().removeFrameCallback(this);
        super.onDetachedFromWindow();
    }

    @Override // android.view.View
    public final void onDraw(Canvas canvas) {
        canvas.getClass();
        float width = getWidth();
        float height = getHeight();
        if (width <= 0.0f || height <= 0.0f) {
            return;
        }
        float f = width * 0.14f;
        // Each bar takes 14% of the width and the three gaps share the rest. At width 100, bars
        // are 14 px and gaps about 14.67 px, so bar 3 starts at 86 and ends at exactly 100.
        float f2 = (width - (4.0f * f)) / 3.0f;
        int i = this.barColor;
        Paint paint = this.paint;
        paint.setColor(i);
        for (int i2 = 0; i2 < 4; i2++) {
            // The sine is mapped from -1..1 to 0..1 and then to 0.25..1.0 of the height, so a bar
            // never vanishes. A corner radius of half the bar width gives the bars rounded pill
            // ends.
            float f3 = this.running ? (((float) Math.sin((this.elapsedSeconds + phases[i2]) / periods[i2] * 6.283185307179586) + 1.0f) * 0.5f * 0.75f) + 0.25f : 0.48f;
            float f4 = (f + f2) * i2;
            canvas.drawRoundRect(f4, height - (f3 * height), f4 + f, height, f * 0.5f, f * 0.5f, paint);
        }
    }

    @Override // android.view.View
    public final void onVisibilityAggregated(boolean z) {
        super.onVisibilityAggregated(z);
        updateRunning();
    }

    public final void setBarColor(int i) {
        this.barColor = i;
    }

    public final void setPaused(boolean z) {
        if (this.paused == z) {
            return;
        }
        this.paused = z;
        updateRunning();
    }

    @Override // android.view.Choreographer.FrameCallback
    public final void doFrame(long j) {
        if (this.running) {
            long j2 = this.lastFrameNanos;
            // A frame less than 40 ms after the last drawn one only reposts, which caps redraws at
            // 25 per second. When running is false nothing is posted and the loop ends.
            if (j2 != 0 && j - j2 < 40000000) {
                getChoreographer().postFrameCallback(this);
                return;
            }
            this.lastFrameNanos = j;
            this.elapsedSeconds = (j - this.startNanos) / 1.0E9f;
            invalidate();
            // Delaying the next callback by 34 ms skips the vsyncs in between instead of waking on
            // each one.
            getChoreographer().postFrameCallbackDelayed(this, 34L);
        }
    }
}
