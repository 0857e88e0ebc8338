/*
 * Encodes the stored url into a bitmap and hands the result to PreviewUpdater, which is posted to
 * the image view so that it runs on that view's UI thread. Every constructor argument is passed
 * through unchanged. Only the bitmap is computed here, and it is null whenever encoding fails.
 */
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

public final class ThumbnailTask implements Runnable {
    public final ImageView imageView;
    public final String url;
    public final Dialog dialog;
    public final Activity activity;
    public final HashMap params;
    public final Holder listener;
    public final String title;
    public final FrameLayout container;
    public final TextView titleView;

    public ThumbnailTask(ImageView imageView, String url, Dialog dialog, Activity activity, HashMap params, Holder listener, String title, FrameLayout container, TextView titleView) {
        this.imageView = imageView;
        this.url = url;
        this.dialog = dialog;
        this.activity = activity;
        this.params = params;
        this.listener = listener;
        this.title = title;
        this.container = container;
        this.titleView = titleView;
    }

    @Override
    public final void run() {
        Object valueOf;
        int i = 280;
        String str = this.url;
        // Any Throwable from the encoder, errors included, is wrapped in Failure, and the check
        // below turns that into a null bitmap, so run() itself does not throw.
        try {
            valueOf = QrEncoder.encodeToBitmap(i, str);
        } catch (Throwable th) {
            valueOf = new Failure(th);
        }
        if (valueOf instanceof Failure) {
            valueOf = null;
        }
        Bitmap bitmap = (Bitmap) valueOf;
        // A null bitmap is still delivered, so PreviewUpdater receives it whether or not encoding
        // succeeded.
        this.imageView.post(new PreviewUpdater(this.dialog, this.activity, this.params, str, bitmap, this.listener, this.title, this.container, this.imageView, this.titleView));
    }
}
