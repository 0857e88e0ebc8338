/*
 * Defers icon binding: the constructor captures everything needed, and load() performs the bind
 * when the provider is asked for its value.
 */
package app.core;

import android.os.Handler;
import android.widget.ImageView;

import ru.brivotra.launcher.MainActivity;

public final class IconLoader2 implements ValueProvider {
    public final AppData item;

    public final ImageView imageView;
    public final int position;
    public final boolean enabled;
    public final AppIconLoader callback;

    public IconLoader2(MainActivity activity, AppData item, ImageView imageView, int position, AppIconLoader callback, boolean imageEnabled) {

        this.activity = activity;
        this.item = item;
        this.imageView = imageView;
        this.position = position;
        this.callback = callback;
        this.enabled = imageEnabled;
    }

    public final MainActivity activity;

    @Override
    public final Object getValue() {
        Handler handler = IconHelper.mainHandler;
        AppEntry app = item.app;

        IconHelper.bindIcon(
                activity,
                app,
                imageView,
                position,
                callback,
                enabled,
                null, null,
                new LayoutSizeAdjuster(activity, imageView, (byte) 1),
                128 | 64);

        return Unit.INSTANCE;
    }
}
