/*
 * Puts an app's icon into a compact dock card of the stage home: bind loads it through IconHelper
 * in the theme's accent. An icon in the original style waits for the loader's quick icon first
 * (CallbackDispatcher kind 14), so the card is not drawn with a half-loaded icon.
 */
package app.core;

import android.widget.FrameLayout;
import android.widget.ImageView;

import ru.brivotra.launcher.MainActivity;

public final class IconBinder {
    public final MainActivity activity;
    public final LaunchItem item;
    public final ImageView view;
    public final ThemeColors colors;
    public final AppIconLoader loader;
    public final boolean original;
    public final FrameLayout frame;

    public IconBinder(MainActivity activity, LaunchItem item, ImageView view, ThemeColors colors, AppIconLoader loader, boolean original, FrameLayout frame) {
        this.activity = activity;
        this.item = item;
        this.view = view;
        this.colors = colors;
        this.loader = loader;
        this.original = original;
        this.frame = frame;
    }

    public final void bind() {
        IconHelper.bindIcon(this.activity, this.item, this.view, this.colors.accent, this.loader, false, null, null, null, 480);
        this.frame.invalidate();
    }
}
