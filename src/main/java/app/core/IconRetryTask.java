/*
 * The preview's delayed icon load (posted 90 ms after a bind): clears itself from the holder, so
 * the next bind has nothing to cancel, and loads the entry's icon through loadCachedIcon.
 */
package app.core;

import android.widget.ImageView;

import java.util.HashMap;

import ru.brivotra.launcher.MainActivity;

public final class IconRetryTask implements Runnable {
    public final Holder pending;
    public final KeyedLabel entry;
    public final Holder current;
    public final HashMap cache;
    public final ImageView view;
    public final MainActivity activity;
    public final AppIconLoader loader;

    public IconRetryTask(Holder pending, KeyedLabel entry, Holder current, HashMap cache, ImageView view, MainActivity activity, AppIconLoader loader) {
        this.pending = pending;
        this.entry = entry;
        this.current = current;
        this.cache = cache;
        this.view = view;
        this.activity = activity;
        this.loader = loader;
    }

    @Override
    public final void run() {
        if (this.pending.value == this) {
            this.pending.value = null;
        }
        ActivationManager.loadCachedIcon(this.current, this.cache, this.view, this.activity, this.loader, this.entry);
    }
}
