// GlassDrawable's API 33+ path: an AGSL RuntimeShader that samples the blurred wallpaper at the panel's screen position and tints it.
package app.core;

import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.RuntimeShader;

public final class NativeGlass {
    static final String AGSL =
            "uniform shader source;\n"
            + "uniform float2 offset;\n"
            + "uniform float2 scale;\n"
            + "uniform float2 size;\n"
            + "uniform float cornerRadius;\n"
            + "layout(color) uniform half4 tint;\n"
            + "uniform float tintStrength;\n"
            + "half4 main(float2 p) {\n"
            + "  half4 c = source.eval((p + offset) * scale);\n"
            + "  float2 q = abs(p - size * 0.5) - size * 0.5 + cornerRadius;\n"
            + "  float d = length(max(q, 0.0)) + min(max(q.x, q.y), 0.0) - cornerRadius;\n"
            + "  half a = half(clamp(0.5 - d, 0.0, 1.0));\n"
            + "  return half4(mix(c.rgb, tint.rgb, half(tintStrength)), 1.0) * a;\n"
            + "}\n";

    public final RuntimeShader shader;

    NativeGlass(BitmapShader source) {
        this.shader = new RuntimeShader(AGSL);
        this.shader.setInputShader("source", source);
    }

    /** Linear filtering, so the 320x180 blur stretched over the screen shows no pixel steps. */
    public static void configureShader(BitmapShader shader) {
        shader.setFilterMode(BitmapShader.FILTER_MODE_LINEAR);
    }

    /** The native object for one drawable; throws where the platform can't build the shader. */
    public static Object create(BitmapShader source) {
        return new NativeGlass(source);
    }

    public static void setSource(Object glass, BitmapShader source) {
        ((NativeGlass) glass).shader.setInputShader("source", source);
    }

    public static void setTint(int color, Object glass) {
        ((NativeGlass) glass).shader.setColorUniform("tint", color);
    }

    public static void setSize(Object glass, float width, float height) {
        ((NativeGlass) glass).shader.setFloatUniform("size", width, height);
    }

    /** The panel's position on the screen, in pixels. */
    public static void setOffset(Object glass, float x, float y) {
        ((NativeGlass) glass).shader.setFloatUniform("offset", x, y);
    }

    /** Screen pixels to blurred-bitmap pixels. */
    public static void setScale(Object glass, float x, float y) {
        ((NativeGlass) glass).shader.setFloatUniform("scale", x, y);
    }

    public static void setCornerRadius(Object glass, float radius) {
        ((NativeGlass) glass).shader.setFloatUniform("cornerRadius", radius);
    }

    public static void setTintStrength(Object glass, float strength) {
        ((NativeGlass) glass).shader.setFloatUniform("tintStrength", strength);
    }

    /** Fills the bounds with the shader; its rounded mask cuts the corners. */
    public static void draw(Object glass, Canvas canvas, Paint paint, RectF bounds, float radius, int alpha) {
        paint.setShader(((NativeGlass) glass).shader);
        paint.setAlpha(alpha);
        canvas.save();
        canvas.translate(bounds.left, bounds.top);
        canvas.drawRoundRect(0f, 0f, bounds.width(), bounds.height(), radius, radius, paint);
        canvas.restore();
        paint.setShader(null);
    }
}
