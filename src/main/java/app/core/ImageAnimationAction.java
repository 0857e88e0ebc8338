/*
 * Deferred action that starts an app icon load. When invoked, it passes the current app entry to
 * AppIconLoader.loadAppIcon, along with a BitmapCallback that carries every captured value:
 * offset, index, container, image view, loader, state, activity and the animate and loop flags.
 */
package app.core;

import android.widget.FrameLayout;
import android.widget.ImageView;

import ru.brivotra.launcher.MainActivity;

public final class ImageAnimationAction implements ValueProvider {

    public final AppIconLoader scope;
    public final AppData state;
    public final ImageView imageView;
    public final MainActivity activity;
    public final int index;
    public final boolean animate;
    public final boolean loop;
    public final FrameLayout container;
    public final float offset;

    /**
     * The parameter order differs from the field order; offset and index come first here.
     */
    public ImageAnimationAction(
            float offset,
            int index,
            FrameLayout container,
            ImageView imageView,
            AppIconLoader scope,
            AppData state,
            MainActivity activity,
            boolean animate,
            boolean loop
    ) {
        this.scope = scope;
        this.state = state;
        this.imageView = imageView;
        this.activity = activity;
        this.index = index;
        this.animate = animate;
        this.loop = loop;
        this.container = container;
        this.offset = offset;
    }

    @Override
    public final Object getValue() {
        // The entry is read when invoked, not when built, so a later change to state.app is the
        // one that gets loaded.
        AppEntry app = this.state.app;
        float offsetCopy = this.offset;
        int indexCopy = this.index;
        FrameLayout containerCopy = this.container;
        ImageView imageViewCopy = this.imageView;
        AppIconLoader scopeCopy = this.scope;
        MainActivity activityCopy = this.activity;
        AppData stateCopy = this.state;
        boolean animateCopy = this.animate;
        boolean loopCopy = this.loop;

        BitmapCallback callback = new BitmapCallback(
                offsetCopy,
                indexCopy,
                containerCopy,
                imageViewCopy,
                scopeCopy,
                stateCopy,
                activityCopy,
                animateCopy,
                loopCopy
        );

        // The second argument is always null here; the callback gets its own copy of every value
        // needed to finish.
        scopeCopy.loadAppIcon(app, null, callback);

        // The return value carries no data; the icon result arrives only through the callback.
        return Unit.INSTANCE;
    }
}
