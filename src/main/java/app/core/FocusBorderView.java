/*
 * Draws a rounded-rectangle border that changes look when the view gains or loses focus, with an
 * optional translucent fill, an overlay drawable and a radial glow. The stroke and glow shaders
 * are rebuilt in onSizeChanged only when the size really changes. onDraw reads those cached
 * shaders and the focused flag to pick what to paint. setFocusedVisual is the only code here that
 * changes that flag, and it triggers a redraw.
 */
package app.core;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;

import ru.brivotra.launcher.MainActivity;

public final class FocusBorderView extends FrameLayout {
    public final int focusStartColor;
    public final int focusEndColor;
    public final int unfocusedStartColor;
    public final int unfocusedEndColor;
    public final boolean glowEnabled;
    public final int glowColor;
    public final boolean filled;
    public final float cornerRadius;
    public final boolean drawOverlay;
    public final RoundRectBorderDrawable overlay;
    public final boolean hideUnfocused;
    public final Paint fillPaint;
    public final Paint glowPaint;
    public final Paint strokePaint;
    public final RectF bounds;

    public final MainActivity activity;
    /**
     * Set only through setFocusedVisual; onDraw uses it to gate the overlay and glow and to pick
     * the stroke gradient.
     */
    public boolean focused;
    /**
     * Both start at 0, so a first size of 0x0 is skipped and the gradients stay null until a
     * non-zero size arrives.
     */
    public int lastWidth;
    public int lastHeight;
    public LinearGradient focusedGradient;
    public LinearGradient unfocusedGradient;
    /**
     * Stays null unless glow is enabled with a non-transparent color; onDraw then skips the glow
     * pass.
     */
    public RadialGradient glowGradient;

    public FocusBorderView(
            MainActivity activity,
            int focusStartColor,
            int focusEndColor,
            int unfocusedStartColor,
            int unfocusedEndColor,
            boolean glowEnabled,
            int glowColor,
            boolean filled,
            float cornerRadius,
            boolean drawOverlay,
            RoundRectBorderDrawable overlay,
            boolean hideUnfocused
    ) {
        super(activity);

        this.activity = activity;
        this.focusStartColor = focusStartColor;
        this.focusEndColor = focusEndColor;
        this.unfocusedStartColor = unfocusedStartColor;
        this.unfocusedEndColor = unfocusedEndColor;
        this.glowEnabled = glowEnabled;
        this.glowColor = glowColor;
        this.filled = filled;
        this.cornerRadius = cornerRadius;
        this.drawOverlay = drawOverlay;
        this.overlay = overlay;
        this.hideUnfocused = hideUnfocused;
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(0x12FFFFFF);
        glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        bounds = new RectF();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        Paint glowPaint = this.glowPaint;
        RoundRectBorderDrawable overlay = this.overlay;
        Paint strokePaint = this.strokePaint;
        float cornerRadius = this.cornerRadius;
        RectF bounds = this.bounds;

        float width = (float) getWidth();
        float height = (float) getHeight();
        MainActivity activity = this.activity;
        FocusTarget theme = AppStyle.colorScheme;
        // One dp, but never below one pixel, so the border cannot vanish on low-density screens.
        // For example, 1dp at density 0.75 gives 0.75px, which is raised to 1px.
        float strokeWidth = AppStyle.dpToPx(activity, 1.0f);

        if (strokeWidth < 1.0f) {
            strokeWidth = 1.0f;
        }

        // Inset by half the stroke so the border is drawn fully inside the view.
        float inset = strokeWidth * 0.5f;

        // For a 100x40 view with a 2px stroke, the bounds become (1, 1, 99, 39).
        bounds.set(
            inset,
            inset,
            width - inset,
            height - inset
        );

        // Drawing order is fill, then overlay, then glow, then stroke, so the stroke always ends
        // up on top.
        if (filled) {
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, fillPaint);
        }

        if (focused && drawOverlay) {
            // The overlay gets the full, non-inset view rectangle, unlike the other passes.
            overlay.setBounds(0, 0, getWidth(), getHeight());
            overlay.draw(canvas);
        }

        if (focused && glowGradient != null) {
            glowPaint.setShader(glowGradient);
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, glowPaint);
        }

        // Only the stroke is suppressed here; the fill has already been drawn, even while
        // unfocused.
        if (!focused && hideUnfocused) {
            return;
        }

        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setShader(focused ? focusedGradient : unfocusedGradient);
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, strokePaint);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Avoids allocating new shaders when the size is reported again unchanged.
        if (w == lastWidth && h == lastHeight) {
            return;
        }

        lastWidth = w;
        lastHeight = h;
        float height = (float) h;

        // Vertical gradient from the start color at the top to the end color at the bottom; CLAMP
        // keeps the end colors past the edges.
        focusedGradient = new LinearGradient(
                0f,
                0f,
                0f,
                height,
                new int[] {focusStartColor, focusEndColor},
                null,
                Shader.TileMode.CLAMP
        );

        unfocusedGradient = new LinearGradient(
                0f,
                0f,
                0f,
                height,
                new int[] {unfocusedStartColor, unfocusedEndColor},
                null,
                Shader.TileMode.CLAMP
        );

        if (glowEnabled && glowColor != Color.TRANSPARENT) {
            float width = (float) w;
            PathInterpolator interpolator = Prefs.defaultInterpolator;
            // Centered horizontally and a little above the middle, with a radius of 62% of the
            // width. For 200x100, the center is (100, 44) and the radius is 124. By the last stop
            // at 0.78, about 97px from the center, it has faded to the final color.
            glowGradient = new RadialGradient(
                    width * 0.5f,
                    height * 0.44f,
                    width * 0.62f,
                    new int[] {
                            Prefs.applyAlpha(0.24f, glowColor),
                            0x0AFFFFFF,
                            0x00FFFFFF
                    },
                    new float[] {0f, 0.44f, 0.78f},
                    Shader.TileMode.CLAMP
            );
        }
    }

    /**
     * Returns early when the state is unchanged, so repeated calls cause no redraw. Otherwise
     * invalidate schedules onDraw with the new state.
     */
    public final void setFocusedVisual(boolean focused) {
        if (this.focused == focused) {
            return;
        }

        this.focused = focused;
        invalidate();
    }
}
