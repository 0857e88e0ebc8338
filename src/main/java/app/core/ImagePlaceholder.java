// The backdrop used when no wallpaper has been loaded yet: a small bitmap in the dark background
// color, which dialogs and blurred backgrounds stretch over the screen.
package app.core;

import android.graphics.Bitmap;

public final class ImagePlaceholder {
    public static final Bitmap DEFAULT = create();
    public static final Bitmap placeholder = DEFAULT;

    private ImagePlaceholder() {
    }

    private static Bitmap create() {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF0E1014);
        return bitmap;
    }
}
