/*
 * Applies an async result to one ImageView according to kind: kind 0 sets a non-null, unrecycled
 * Bitmap, kind 1 picks between no background and a fixed color from a Boolean, and other kinds set
 * the Bitmap as given. Every branch returns Unit.INSTANCE.
 */
package app.core;

import android.graphics.Bitmap;
import android.widget.ImageView;

import app.core.Unit;

public final class ImageLoadCallback2 implements ResultCallback2 {
    public final byte kind;
    public final ImageView view;

    public ImageLoadCallback2(ImageView imageView, byte b) {
        this.kind = b;
        this.view = imageView;
    }

    @Override // app.core.ResultCallback2
    public final Object invoke(Object obj) {
        byte b = this.kind;
        Unit unit = Unit.INSTANCE;
        ImageView view = this.view;
        switch (b) {
            case 0:
                Bitmap bmp = (Bitmap) obj;
                // A recycled bitmap cannot be drawn, so it is ignored and the current image stays.
                if (bmp != null && !bmp.isRecycled()) {
                    view.setImageBitmap(bmp);
                }
                return unit;
            case 1:
                // true clears the background entirely; false paints the fixed color -394241.
                if ((Boolean) obj) {
                    view.setBackground(null);
                } else {
                    view.setBackgroundColor(-394241);
                }
                return unit;
            default:
                view.setImageBitmap((Bitmap) obj);
                return unit;
        }
    }
}
