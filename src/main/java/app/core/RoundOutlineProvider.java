/*
 * Gives a view a rounded-square or oval outline, chosen by $kind.
 */
package app.core;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

public final class RoundOutlineProvider extends ViewOutlineProvider {

    // 0: centred rounded square, other: oval over the whole view.
    public final byte $kind;

    public RoundOutlineProvider(byte kind) {
        this.$kind = kind;
    }

    @Override
    public final void getOutline(View view, Outline outline) {
        switch (this.$kind) {
            case 0:
                // For a 200x100 view, min is 100, the square spans (50,0) to (150,100), and the
                // corner radius is 22.
                int min = Math.min(view.getWidth(), view.getHeight());
                // A view with zero width or height gets no outline set.
                if (min > 0) {
                    int width = (view.getWidth() - min) / 2;
                    int height = (view.getHeight() - min) / 2;
                    outline.setRoundRect(width, height, width + min, height + min, ((float) min) * 0.22f);
                    return;
                }
                return;
            default:
                outline.setOval(0, 0, view.getWidth(), view.getHeight());
                return;
        }
    }
}
