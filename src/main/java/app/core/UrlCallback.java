// Delivers one camera snapshot request's bitmap (or null for none) to the CameraView that made it,
// on the main thread; a newer request on the view makes it inert.
package app.core;

import android.graphics.Bitmap;

public final class UrlCallback {
    public final CameraView view;
    public final int requestId;

    public UrlCallback(CameraView view, int requestId) {
        this.view = view;
        this.requestId = requestId;
    }

    public final void onBitmap(Bitmap bitmap) {
        new BitmapDisplayTask(view, requestId, bitmap, (byte) 0).run();
    }

    public final void onComplete(Bitmap bitmap) {
        onBitmap(bitmap);
    }
}
