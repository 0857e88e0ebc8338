/*
 * Draws an animated fog, snow, rain or storm overlay chosen from a numeric condition code.
 * setWeather maps the code to a condition and rebuilds the seeded per-particle random values when
 * the condition or storm intensity changes, then starts animation. startAnimation posts this view
 * as a Choreographer frame callback, doFrame advances elapsedSeconds and invalidates, and onDraw
 * turns elapsedSeconds and the shared arrays into positions each frame. Attach, detach and
 * visibility callbacks start or stop the frame loop, while active records whether an effect should
 * run at all.
 */
package app.core;

import android.content.ContextWrapper;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.view.Choreographer;
import android.view.View;

import java.util.Calendar;
import java.util.Random;

public final class WeatherView extends View implements Choreographer.FrameCallback {
    public static final int NO_TYPE = 0;
    /**
     * Shared by every branch of onDraw, so style, color, shader and stroke are set again before
     * each use.
     */
    public final Paint paint = new Paint(1);
    public boolean active;
    public boolean animating;
    public boolean stormy;
    public String condition = "";
    public int particleCount;
    /**
     * Four values in [0,1) per particle: x fraction, y phase, speed, and a fourth value used as
     * the depth layer for snow or the streak length for rain.
     */
    public float[] randoms = new float[0];
    /**
     * Reused every frame with the same length as randoms, holding one start and one end point per
     * particle.
     */
    public float[] rainLines = new float[0];
    /**
     * Each snow array is sized for every particle so either layer can hold all of them; only a
     * prefix is filled each frame.
     */
    public float[] snowBack = new float[0];
    public float[] snowFront = new float[0];
    public RadialGradient fogGradient;
    /**
     * Radius the fog gradient was built for; a width change forces a new gradient.
     */
    public float fogRadius;
    public long startNanos;
    public long lastFrameNanos;
    public float elapsedSeconds;
    /**
     * Starts at MIN_VALUE so the first call always reads the calendar.
     */
    public long lastHalfHour = Long.MIN_VALUE;
    public int dateCode;
    public Choreographer choreographer;

    @SuppressWarnings("this-escape")
    public WeatherView(ContextWrapper context) {
        super(context);
        this.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    public Choreographer getChoreographer() {
        if (this.choreographer == null) {
            this.choreographer = Choreographer.getInstance();
        }
        return this.choreographer;
    }

    public void setWeather(Integer code, boolean weatherEffectsEnabled, boolean allowLegacyEffects) {
        // The null check also protects the unboxed code comparisons further down.
        boolean effectsAllowed = weatherEffectsEnabled && code != null && !LauncherModelProvider.isReducedTier(this.getContext());
        // allowLegacyEffects lets effects run even when the animation preference is off.
        if (effectsAllowed && !allowLegacyEffects && !Prefs.isAnimationEnabled(this.getContext())) {
            effectsAllowed = false;
        }
        // stopAnimation also clears active, so the view stays idle until a later call enables it.
        if (!effectsAllowed) {
            this.active = false;
            this.stopAnimation();
            this.setVisibility(GONE);
            return;
        }
        String next = code == 45 || code == 48 ? "fog"
                : new IntRange2(51, 67).contains(code) || new IntRange2(80, 82).contains(code) ? "rain"
                : new IntRange2(71, 77).contains(code) || code == 85 || code == 86 ? "snow"
                : new IntRange2(95, 99).contains(code) ? "storm"
                : null;
        if (next == null) {
            // Dividing by 1,800,000 ms gives a half-hour index, so the calendar is read at most
            // once per half hour.
            long halfHour = System.currentTimeMillis() / 1_800_000L;
            if (halfHour != this.lastHalfHour) {
                this.lastHalfHour = halfHour;
                Calendar calendar = Calendar.getInstance();
                this.dateCode = calendar.get(Calendar.MONTH) * 100 + calendar.get(Calendar.DAY_OF_MONTH);
            }
            // Seasonal snow from December 20 through January 2 (month is zero-based)
            next = this.dateCode < 1120 && this.dateCode > 2 ? "" : "snow";
        }
        // An empty condition from the seasonal check means there is nothing to draw.
        if (next.length() == NO_TYPE) {
            this.active = false;
            this.stopAnimation();
            this.setVisibility(GONE);
            return;
        }
        // Some codes inside the rain and snow ranges also count as stormy, which raises the
        // particle count.
        boolean stormy = StringUtils2.areEqual(next, "storm") || code == 65 || code == 67 || code == 75 || code == 82 || code == 86;
        // Rebuilding only on change keeps particle layout and animation steady across repeated
        // calls with the same result.
        if (!StringUtils2.areEqual(next, this.condition) || stormy != this.stormy) {
            this.condition = next;
            this.stormy = stormy;
            // The fixed seed gives the same layout on every rebuild; for example stormy snow gives
            // 140 particles, 560 randoms and 280 floats per snow layer.
            Random random = new Random(7L);
            this.particleCount = StringUtils2.areEqual(this.condition, "snow") ? this.stormy ? 140 : 80
                    : StringUtils2.areEqual(this.condition, "fog") ? 0
                    : this.stormy ? 200 : 110;
            this.randoms = new float[this.particleCount * 4];
            for (int i = NO_TYPE; i < this.randoms.length; ++i) {
                this.randoms[i] = random.nextFloat();
            }
            this.rainLines = StringUtils2.areEqual(this.condition, "rain") || StringUtils2.areEqual(this.condition, "storm")
                    ? new float[this.particleCount * 4] : new float[0];
            this.snowBack = StringUtils2.areEqual(this.condition, "snow") ? new float[this.particleCount * 2] : new float[0];
            this.snowFront = StringUtils2.areEqual(this.condition, "snow") ? new float[this.particleCount * 2] : new float[0];
        }
        this.active = true;
        this.setVisibility(VISIBLE);
        this.startAnimation();
    }

    public void startAnimation() {
        // Also skips when detached or hidden; onAttachedToWindow and onVisibilityAggregated call
        // this again later.
        if (!this.active || this.animating || this.condition.length() == NO_TYPE || !this.isAttachedToWindow() || !this.isShown()) {
            return;
        }
        this.animating = true;
        this.startNanos = System.nanoTime();
        // Zero makes the first doFrame draw without throttling.
        this.lastFrameNanos = 0L;
        this.getChoreographer().postFrameCallback(this);
    }

    public void stopAnimation() {
        this.active = false;
        if (!this.animating) return;
        this.animating = false;
        this.getChoreographer().removeFrameCallback(this);
    }

    @Override
    public void doFrame(long frameTimeNanos) {
        if (!this.animating) return;
        // Frames arriving under 33 ms after the last drawn one are skipped and re-posted; on a 60
        // Hz display roughly every other frame draws.
        if (this.lastFrameNanos != 0L && frameTimeNanos - this.lastFrameNanos < 33_000_000L) {
            this.getChoreographer().postFrameCallback(this);
            return;
        }
        this.lastFrameNanos = frameTimeNanos;
        // Measured from startAnimation, so every restart resets the animation to time zero.
        this.elapsedSeconds = (float) (frameTimeNanos - this.startNanos) / 1.0E9F;
        this.invalidate();
        // The 26 ms delay plus the next vsync lands near the 33 ms gap the throttle checks.
        this.getChoreographer().postFrameCallbackDelayed(this, 26L);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (this.isShown() && this.active && this.condition.length() > 0) {
            this.startAnimation();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // stopAnimation clears active, so it is restored here and a reattached view can restart.
        boolean wasActive = this.active;
        this.stopAnimation();
        this.active = wasActive;
        super.onDetachedFromWindow();
    }

    @Override
    public void onDraw(Canvas canvas) {
        float width = this.getWidth();
        float height = this.getHeight();
        if (width <= 0.0f || height <= 0.0f || this.condition.length() == NO_TYPE) return;
        if (StringUtils2.areEqual(this.condition, "fog")) {
            // The gradient fades from faint white at its center to transparent at the radius,
            // centered at the origin and moved into place by translate.
            float radius = width * 0.45f;
            if (this.fogGradient == null || this.fogRadius != radius) {
                this.fogRadius = radius;
                this.fogGradient = new RadialGradient(0.0f, 0.0f, radius, 0x14FFFFFF, 0, Shader.TileMode.CLAMP);
            }
            this.paint.setStyle(Paint.Style.FILL);
            this.paint.setShader(this.fogGradient);
            for (int i = NO_TYPE; i < 3; ++i) {
                float f = i;
                // Wraps each circle across width plus 900 px; with width 1080 and t=0, circle 1
                // sits at 420 - 450 = -30.
                float offset = (f * 420.0f + (f * 6.0f + 14.0f) * this.elapsedSeconds) % (900.0f + width) - 450.0f;
                canvas.save();
                // Rows sit at 55%, 70% and 85% of the height.
                canvas.translate(offset, (0.55f + f * 0.15f) * height);
                canvas.drawCircle(0.0f, 0.0f, radius, this.paint);
                canvas.restore();
            }
            this.paint.setShader(null);
        } else if (StringUtils2.areEqual(this.condition, "snow")) {
            this.paint.setShader(null);
            this.paint.setStyle(Paint.Style.STROKE);
            this.paint.setStrokeCap(Paint.Cap.ROUND);
            int backCount = NO_TYPE;
            int frontCount = NO_TYPE;
            for (int i = NO_TYPE; i < this.randoms.length; i += 4) {
                float baseX = this.randoms[i];
                float baseY = this.randoms[i + 1];
                float speed = this.randoms[i + 2];
                float layer = this.randoms[i + 3];
                // Falls 0.04 to 0.10 of the height per second, wrapping from 15 px above the top
                // to 15 px below the bottom.
                float y = (height + 30.0f) * (((0.04f + speed * 0.06f) * this.elapsedSeconds + baseY) % 1.0f) - 15.0f;
                // Sways up to 18 px sideways, with the phase set by baseY.
                float x = baseX * width + (float) Math.sin(6.28f * baseY + (0.6f + speed) * this.elapsedSeconds) * 18.0f;
                // About half the flakes go to the dimmer, thinner back layer.
                if (layer < 0.5f) {
                    this.snowBack[backCount++] = x;
                    this.snowBack[backCount++] = y;
                    continue;
                }
                this.snowFront[frontCount++] = x;
                this.snowFront[frontCount++] = y;
            }
            if (backCount > NO_TYPE) {
                this.paint.setColor(0x78FFFFFF);
                this.paint.setStrokeWidth(3.5f);
                // The count is the number of floats, two per point.
                canvas.drawPoints(this.snowBack, NO_TYPE, backCount, this.paint);
            }
            if (frontCount > NO_TYPE) {
                this.paint.setColor(0xBDFFFFFF);
                this.paint.setStrokeWidth(6.5f);
                canvas.drawPoints(this.snowFront, NO_TYPE, frontCount, this.paint);
            }
            this.paint.setStrokeCap(Paint.Cap.BUTT);
        } else {
            this.paint.setShader(null);
            this.paint.setStyle(Paint.Style.STROKE);
            this.paint.setStrokeWidth(1.4f);
            this.paint.setColor(0x38FFFFFF);
            for (int i = NO_TYPE; i < this.randoms.length; i += 4) {
                float baseX = this.randoms[i];
                float baseY = this.randoms[i + 1];
                float speed = this.randoms[i + 2];
                float phase = this.randoms[i + 3];
                // Falls 0.7 to 1.2 cycles per second over height plus 80, starting 40 px above the
                // top.
                float y = (80.0f + height) * (((0.7f + speed * 0.5f) * this.elapsedSeconds + baseY) % 1.0f) - 40.0f;
                // Moving left as y grows gives every streak the same slant.
                float startX = baseX * width - y * 0.08f;
                this.rainLines[i] = startX;
                this.rainLines[i + 1] = y;
                this.rainLines[i + 2] = startX - 3.5f;
                // Streaks are 20 to 38 px long, set by the fourth random value.
                this.rainLines[i + 3] = y + 20.0f + phase * 18.0f;
            }
            if (this.rainLines.length != NO_TYPE) {
                canvas.drawLines(this.rainLines, this.paint);
            }
            if (StringUtils2.areEqual(this.condition, "storm")) {
                // In a 9-second cycle the screen flashes twice: from 0 to 0.08 s and again from
                // 0.18 to 0.26 s.
                float flashTime = this.elapsedSeconds % 9.0f;
                if (flashTime < 0.08f || (flashTime >= 0.18f && flashTime <= 0.26f)) {
                    this.paint.setStyle(Paint.Style.FILL);
                    this.paint.setColor(0x38FFFFFF);
                    canvas.drawRect(0.0f, 0.0f, width, height, this.paint);
                }
            }
        }
    }

    @Override
    public void onVisibilityAggregated(boolean isVisible) {
        super.onVisibilityAggregated(isVisible);
        if (isVisible && this.active && this.condition.length() > 0) {
            this.startAnimation();
        } else if (!isVisible && this.animating) {
            this.animating = false;
            this.getChoreographer().removeFrameCallback(this);
        }
    }
}
