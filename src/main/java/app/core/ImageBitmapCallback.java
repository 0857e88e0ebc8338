/*
 * Applies a loaded bitmap to an ImageView only when the view's tag still equals the tag captured
 * at request time. A view that was re-bound in the meantime therefore never shows a stale image.
 * After applying, the bitmap is passed to the optional next callback. Both kinds behave the same
 * way, and onResult returns Unit.INSTANCE.
 */
package app.core;

import android.graphics.Bitmap;
import android.widget.ImageView;

import app.core.Unit;

public final class ImageBitmapCallback implements ResultCallback2 {
    public final byte kind;
    public final ImageView view;
    public final String tag;
    public final ResultCallback2 next;

    public ImageBitmapCallback(ImageView imageView, String str, ResultCallback2 resultCallback2, byte kind) {
        this.kind = kind;
        this.view = imageView;
        this.tag = str;
        this.next = resultCallback2;
    }

    @Override
    public final Object invoke(Object bitmap) {
        switch (this.kind) {
            case 0:
                Bitmap bitmap2 = (Bitmap) bitmap;
                // A null bitmap throws NullPointerException here, before the view is touched.
                bitmap2.getClass();
                Object tag = this.view.getTag();
                Object tag2 = this.tag;
                // A tag mismatch skips both the view update and next.
                if (StringUtils2.areEqual(tag, tag2)) {
                    // Any colour filter on the view is removed before the new image is shown.
                    this.view.setColorFilter(null);
                    this.view.setImageBitmap(bitmap2);
                    ResultCallback2 resultCallback2 = this.next;
                    if (resultCallback2 != null) {
                        resultCallback2.onResult(bitmap2);
                    }
                }
                break;
            default:
                Bitmap bitmap3 = (Bitmap) bitmap;
                bitmap3.getClass();
                Object tag3 = this.view.getTag();
                Object tag4 = this.tag;
                if (StringUtils2.areEqual(tag3, tag4)) {
                    this.view.setColorFilter(null);
                    this.view.setImageBitmap(bitmap3);
                    ResultCallback2 resultCallback22 = this.next;
                    if (resultCallback22 != null) {
                        resultCallback22.onResult(bitmap3);
                    }
                }
                break;
        }
        return Unit.INSTANCE;
    }
}
