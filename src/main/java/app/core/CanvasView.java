/*
 * Custom view that draws its background through ThemeBackgroundDrawer in a fixed 960 by 540
 * coordinate space.
 */
package app.core;

import android.graphics.Canvas;
import android.view.View;

import ru.brivotra.launcher.MainActivity;

public final class CanvasView extends View {
    public final ThemeBackgroundDrawer surface;

    public CanvasView(MainActivity mainActivity) {
        super(mainActivity);
        this.surface = new ThemeBackgroundDrawer(this);
    }

    public final ThemeBackgroundDrawer getSurface() {
        return this.surface;
    }

    @Override // android.view.View
    public final void onDraw(Canvas canvas) {
        canvas.save();
        // Scaling by the view size over 960x540 stretches the drawing to fill the view; on a
        // 1920x1080 view both factors are 2. The save and restore around it keep the scale from
        // leaking into later drawing.
        canvas.scale(((float) getWidth()) / 960.0f, ((float) getHeight()) / 540.0f);
        this.surface.draw(canvas);
        canvas.restore();
    }
}
