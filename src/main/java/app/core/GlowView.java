/*
 * Fills the whole view with a radial glow that fades from a center color to an edge color and then
 * to transparent, stretched into an ellipse that matches the view's shape. The gradient and its
 * matrix are built lazily in onDraw and reused until the view size changes.
 */
package app.core;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.view.View;

import ru.brivotra.launcher.MainActivity;

public final class GlowView extends View {
    /**
     * Read only when the shader is rebuilt, so the colors on screen are those set before the last
     * rebuild.
     */
    public int centerColor;
    public int edgeColor;
    public int lastWidth;
    public int lastHeight;
    public RadialGradient shader;
    public final Paint paint;
    public final Matrix matrix;

    public GlowView(MainActivity ctx, int centerColor, int edgeColor) {
        super(ctx);
        this.centerColor = centerColor;
        this.edgeColor = edgeColor;
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.matrix = new Matrix();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        int h = getHeight();
        if (getWidth() <= 0 || h <= 0) return;
        // lastWidth and lastHeight record the size the cached shader was built for. A view with
        // zero width or height has already returned above, so it never builds one.
        if (shader == null || getWidth() != lastWidth || h != lastHeight) {
            lastWidth = getWidth();
            lastHeight = h;
            // Эллиптический градиент, не круг: ширина экрана шире высоты,
            // радиальный градиент с равными полуосями остаётся почти круглым.
            // Масштабируем по Y — по вертикали край доходит до верхней и нижней
            // границ, по X край ушёл к левой и правой границам.
            float rx = getWidth() * 0.5f;
            float ry = getHeight() * 0.5f;
            // Built at the origin with radius rx. The center color sits at the middle, the edge
            // color at half the radius and full transparency at the rim; CLAMP keeps everything
            // past the rim transparent.
            shader = new RadialGradient(0, 0, rx,
                    new int[]{centerColor, edgeColor, Color.TRANSPARENT},
                    new float[]{0f, 0.5f, 1f}, Shader.TileMode.CLAMP);
            matrix.reset();
            matrix.setScale(1f, ry / rx);
            // postTranslate applies after the scale, so the center moves to (rx, ry) unscaled.
            // Example: 1920×1080 gives rx 960, ry 540, a Y scale of 0.5625 and the center at (960,
            // 540).
            matrix.postTranslate(rx, ry);
            shader.setLocalMatrix(matrix);
        }
        paint.setShader(shader);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
    }
}
