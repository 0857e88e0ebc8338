// Receives the retried cover bitmap for an ImageLoader2 and shows it while the loader still wants that key.
package app.core;

import android.graphics.Bitmap;

public final class CoverRetryCallback implements ResultCallback2 {
    public final ImageLoader2 loader;
    public final String key;

    public CoverRetryCallback(ImageLoader2 loader, String key) {
        this.loader = loader;
        this.key = key;
    }

    @Override // app.core.ResultCallback2
    public final Object invoke(Object obj) {
        Bitmap bitmap = (Bitmap) obj;
        if (bitmap != null && StringUtils2.areEqual(this.loader.currentKey, this.key)) {
            this.loader.shownUrl = this.key;
            this.loader.coverView.setBitmap(bitmap);
        }
        return Unit.INSTANCE;
    }
}
