/*
 * Handles the result of a PixelCopy request made for a VideoBackground. The copied frame is shown
 * only if it still matches the owner's state; in every other case the bitmap is recycled so it is
 * never left unused.
 */
package app.core;

import android.graphics.Bitmap;
import android.view.PixelCopy;

public final class PixelCopyListener implements PixelCopy.OnPixelCopyFinishedListener {
    public final VideoBackground owner;
    public final int requestId;
    public final String key;
    public final Bitmap bitmap;

    public PixelCopyListener(VideoBackground videoBackground, int n, String string, Bitmap bitmap) {
        this.owner = videoBackground;
        this.requestId = n;
        this.key = string;
        this.bitmap = bitmap;
    }

    @Override
    public final void onPixelCopyFinished(int n) {
        VideoBackground owner = this.owner;
        boolean released = owner.released;
        Bitmap bitmap = this.bitmap;
        // The frame is used only if the owner is not released and its surface generation still
        // equals this request's. The key must also match the current one, the copy must succeed
        // (code 0), and the bitmap must not be recycled.
        if (!released) {
            int generation = owner.surfaceGeneration;
            if (requestId == generation) {
                String currentKey = owner.currentKey;
                String key = this.key;
                if (StringUtils.equals(key, currentKey) && n == 0 && !bitmap.isRecycled()) {
                    // Reading the field makes sure ImageSupport is initialized.
                    int initMarker = ImageSupport.initMarker;
                    if (StringUtils.isBitmapValid(bitmap)) {
                        owner.imageView.setImageBitmap(bitmap);
                        owner.lastLoadedKey = key;
                        return;
                    }
                }
            }
        }
        // The copy is stale or unusable, so its bitmap is freed.
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
