/*
 * Receives the result of an icon bitmap load and applies it to an ImageView only if the view still
 * carries the tag the request was made with. A bitmap is shown with an optional SRC_IN tint. A
 * null result switches the view to the original icon, loaded through the loader under a new tag.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.widget.ImageView;

public final class ImageLoadCallback implements ResultCallback2 {
    public final ImageView target;
    public final String expectedTag;
    public final boolean tinted;
    public final int tintColor;
    public final AppEntry request;
    public final AppIconLoader loader;
    public final CancelToken listener;

    public ImageLoadCallback(ImageView target, String expectedTag, boolean tinted, int tintColor, AppEntry request, AppIconLoader loader, CancelToken listener) {
        this.target = target;
        this.expectedTag = expectedTag;
        this.tinted = tinted;
        this.tintColor = tintColor;
        this.request = request;
        this.loader = loader;
        this.listener = listener;
    }

    @Override // app.core.ResultCallback2
    public final Object invoke(Object obj) {
        Bitmap bitmap = (Bitmap) obj;
        // This is a reference comparison: once a recycled view gets a different tag object, this
        // stale result is ignored, even if the two strings are equal.
        if (this.target.getTag() == this.expectedTag) {
            if (bitmap == null) {
                // No custom bitmap: fall back to the original icon
                AppEntry appEntry = this.request;
                // The new tag is set before the quick load starts and the same string goes to its
                // dispatcher, so that load's result can still match the view.
                String fallbackTag = "orig:".concat(appEntry.getKey());
                this.target.setTag(fallbackTag);
                this.target.setColorFilter(null);
                IconHelper.setRoundedOutline(this.target, true);
                this.loader.loadQuickIcon(appEntry, this.listener, new CallbackDispatcher(this.target, fallbackTag, (byte) 0));
            } else {
                this.target.setImageBitmap(bitmap);
                if (!this.tinted) {
                    this.target.setColorFilter(null);
                } else if (this.target.getColorFilter() == null) {
                    this.target.setColorFilter(new PorterDuffColorFilter(this.tintColor, PorterDuff.Mode.SRC_IN));
                }
            }
        }
        return Unit.INSTANCE;
    }
}
