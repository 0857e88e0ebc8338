/*
 * Resizes an icon when a Boolean result arrives, with the size rules chosen by the mode byte given
 * at construction.
 */
package app.core;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.core.Unit;
import ru.brivotra.launcher.MainActivity;

public final class IconSizer implements ResultCallback2 {
    /**
     * 0 picks the square rule; any other value picks the rectangular rule in the default branch.
     */
    public final byte mode;
    public final MainActivity activity;
    public final FrameLayout.LayoutParams params;
    public final ImageView icon;

    public IconSizer(MainActivity mainActivity, FrameLayout.LayoutParams layoutParams, ImageView imageView, byte b) {
        this.mode = b;
        this.activity = mainActivity;
        this.params = layoutParams;
        this.icon = imageView;
    }

    @Override
    public final Object invoke(Object obj) {
        float f;
        float f2;
        switch (this.mode) {
            case 0: {
                boolean booleanValue = ((Boolean) obj).booleanValue();
                MainActivity mainActivity = this.activity;
                FrameLayout.LayoutParams layoutParams = this.params;
                View view = this.icon;
                float f3 = 34.0f;
                // True gives a 34 dp square and false gives 46 dp, so the icon shrinks when the
                // flag is set.
                if (!booleanValue) {
                    f3 = 46.0f;
                }
                int dpToPx = AppStyle.dpToPx(mainActivity, f3);
                // setLayoutParams is called only when the size actually changes, which avoids a
                // layout pass when the same value arrives again.
                if (!(layoutParams.width == dpToPx && layoutParams.height == dpToPx)) {
                    layoutParams.width = dpToPx;
                    layoutParams.height = dpToPx;
                    view.setLayoutParams(layoutParams);
                }
                return Unit.INSTANCE;
            }
            default: {
                boolean booleanValue2 = ((Boolean) obj).booleanValue();
                MainActivity mainActivity2 = this.activity;
                FrameLayout.LayoutParams layoutParams2 = this.params;
                View view2 = this.icon;
                // True gives 36 dp wide by 24 dp tall; false gives a 34 dp square.
                if (booleanValue2) {
                    f = 36.0f;
                } else {
                    f = 34.0f;
                }
                int dpToPx2 = AppStyle.dpToPx(mainActivity2, f);
                if (booleanValue2) {
                    f2 = 24.0f;
                } else {
                    f2 = 34.0f;
                }
                int dpToPx3 = AppStyle.dpToPx(mainActivity2, f2);
                // As in mode 0, the layout is left alone when both dimensions already match.
                if (layoutParams2.width == dpToPx2 && layoutParams2.height == dpToPx3) {
                    return Unit.INSTANCE;
                }
                layoutParams2.width = dpToPx2;
                layoutParams2.height = dpToPx3;
                view2.setLayoutParams(layoutParams2);
                return Unit.INSTANCE;
            }
        }
    }
}
