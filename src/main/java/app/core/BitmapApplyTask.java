/*
 * Applies a loaded bitmap to an ImageView, but only while that load is still wanted, so a slow
 * result cannot overwrite a newer one.
 */
package app.core;

import android.graphics.Bitmap;
import android.widget.ImageView;

public final class BitmapApplyTask implements Runnable {
    public final Bitmap bitmap;
    public final ImageView imageView;
    public final byte kind;
    public final BooleanHolder owner;
    public final int requestId;
    public final MutableInt request;

    public BitmapApplyTask(BooleanHolder bitmapOwner, int requestId, MutableInt latestRequest, Bitmap bitmap, ImageView imageView, byte kind) {
        this.kind = kind;
        this.owner = bitmapOwner;
        this.requestId = requestId;
        this.request = latestRequest;
        this.bitmap = bitmap;
        this.imageView = imageView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        byte b = this.kind;
        if (b == 0) {
            // Skipped when the owner was cancelled, when a later request has replaced requestId in
            // request.value, or when no bitmap was produced; both kinds apply the same rule.
            if (this.owner.enabled || this.requestId != this.request.value || this.bitmap == null) {
                return;
            }
            this.imageView.setImageBitmap(this.bitmap);
            return;
        }
        if (this.owner.enabled || this.requestId != this.request.value || this.bitmap == null) {
            return;
        }
        this.imageView.setImageBitmap(this.bitmap);
    }
}
