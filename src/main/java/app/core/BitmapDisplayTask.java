/*
 * Runs on a posted thread to show a loaded bitmap in a CameraView and report status through its
 * onStatusChanged callback. The result is applied only while the view is active and its
 * requestCounter still equals the requestId captured when the task was built, so results from
 * superseded requests are dropped. Mode 0 reports ERROR when the bitmap is null. Every other mode
 * always reports SNAPSHOT.
 */
package app.core;

import android.graphics.Bitmap;
import android.widget.ImageView;

public final class BitmapDisplayTask implements Runnable {

    public final byte mode;
    public final CameraView request;
    public final int requestId;
    public final Bitmap bitmap;

    public BitmapDisplayTask(CameraView request, int requestId, Bitmap bitmap, byte mode) {
        this.mode = mode;
        this.request = request;
        this.requestId = requestId;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                final CameraView view = this.request;
                // If requestCounter no longer equals requestId, a newer request owns the view and
                // this image is discarded without any status callback.
                if (view.active && view.requestCounter.get() == this.requestId) {
                    final Bitmap image = this.bitmap;
                    if (image != null) {
                        view.errorShown = true;
                        // 0 is View.VISIBLE, so the image view is shown before its bitmap is set.
                        view.imageView.setVisibility(0);
                        view.imageView.setImageBitmap(image);
                        if (view.onStatusChanged != null) {
                            // When fitCenter is set the status text is the size, e.g. a 640 by 480
                            // bitmap gives "640×480"; otherwise it is empty.
                            view.onStatusChanged.notifyStatus(StreamInfo2.SNAPSHOT, view.fitCenter ? image.getWidth() + "×" + image.getHeight() : "");
                        }
                    } else if (view.onStatusChanged != null) {
                        view.onStatusChanged.notifyStatus(StreamInfo2.ERROR, "");
                    }
                }
                break;
            default:
                final CameraView target = this.request;
                // Same staleness check as mode 0, but this branch does not test for a null bitmap
                // and always reports SNAPSHOT.
                if (target.active && target.requestCounter.get() == this.requestId) {
                    target.errorShown = true;
                    target.imageView.setVisibility(0);
                    target.imageView.setImageBitmap(this.bitmap);
                    if (target.onStatusChanged != null) {
                        target.onStatusChanged.notifyStatus(StreamInfo2.SNAPSHOT, target.fitCenter ? this.bitmap.getWidth() + "×" + this.bitmap.getHeight() : "");
                    }
                }
                break;
        }

    }
}
