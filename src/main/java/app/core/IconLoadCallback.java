/* Shows a loaded input icon (InputCategories.loadIcon) in its card's image view; no bitmap leaves the view empty. */
package app.core;

import android.graphics.Bitmap;
import android.widget.ImageView;

public final class IconLoadCallback implements ResultCallback2 {
    public final ImageView view;
    public final byte kind;

    /** Kind 2: the settings screen's app icon, asked again after a first load gave none. */
    public final ru.brivotra.launcher.SettingsActivity activity;
    public final AppEntry app;

    public IconLoadCallback(ImageView view, byte kind) {
        this.view = view;
        this.kind = kind;
        this.activity = null;
        this.app = null;
    }

    public IconLoadCallback(ru.brivotra.launcher.SettingsActivity activity, AppEntry app, byte kind) {
        this.view = null;
        this.kind = kind;
        this.activity = activity;
        this.app = app;
    }

    @Override
    public final Object invoke(Object value) {
        if (this.kind == 2) {
            if (value != null && !this.activity.isDestroyed() && !this.activity.isFinishing()) {
                this.activity.iconCache.put(this.app.id, value);
                this.activity.refreshIcons();
            }
            return Unit.INSTANCE;
        }
        if (value != null) {
            this.view.setImageBitmap((Bitmap) value);
        }
        return Unit.INSTANCE;
    }
}
