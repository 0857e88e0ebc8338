/* Shows a loaded input icon (InputCategories.loadIcon) in its card's image view; no bitmap leaves the view empty. */
package app.core;

import android.graphics.Bitmap;
import android.widget.ImageView;

public final class IconLoadCallback implements ResultCallback2 {
    public final ImageView view;
    public final byte kind;

    public IconLoadCallback(ImageView view, byte kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object value) {
        if (value != null) {
            this.view.setImageBitmap((Bitmap) value);
        }
        return Unit.INSTANCE;
    }
}
