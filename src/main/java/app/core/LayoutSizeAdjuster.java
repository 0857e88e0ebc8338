// Sizes an app tile's icon view once IconHelper.bindIcon reports what it drew: a one-colour glyph (mono, mark, input) 42 dp, a full-colour icon 46 dp, centred.
package app.core;

import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import ru.brivotra.launcher.MainActivity;

public final class LayoutSizeAdjuster implements ResultCallback2 {
    public final MainActivity activity;
    public final ImageView view;
    /** 0: a framed app card's icon; 1: the masked icon of a grid tile; 2: the icon shown when an app has no banner. */
    public final byte kind;

    public LayoutSizeAdjuster(MainActivity activity, ImageView view, byte kind) {
        this.activity = activity;
        this.view = view;
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object mono) {
        int size = AppStyle.dpToPx(this.activity, ((Boolean) mono) ? 42f : 46f);
        this.view.setLayoutParams(new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
        return Unit.INSTANCE;
    }
}
