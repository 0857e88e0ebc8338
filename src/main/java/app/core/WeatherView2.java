// The home's depth-scene header view (a scene picture with the clock behind its front layer; the content part completes it). So far it draws the app glow: the focused app's colour as a soft radial light, as GlowBackgroundUpdater gives other header views as their background.
package app.core;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.view.View;

public final class WeatherView2 extends View {
    /** The focused app's colour; 0 draws no glow. */
    public int appGlowColor;
    public final Paint glowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WeatherView2(Context context) {
        super(context);
    }

    /** Takes the glow colour from GlowBackgroundUpdater; a new colour redraws the view. */
    public final void setAppGlowColor(int color) {
        if (color == this.appGlowColor) {
            return;
        }
        this.appGlowColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        if (this.appGlowColor == 0 || width <= 0) {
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
}
