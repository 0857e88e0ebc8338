/*
 * Shows a loaded preview bitmap in a dialog, acting only while the dialog is showing and its
 * activity is neither finishing nor destroyed. It stores the bitmap, null included, in the shared
 * cache under url. It then updates the views only if page.value still equals expectedUrl, so a
 * result that arrives after the page has moved on is cached but not shown.
 */
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

public final class PreviewUpdater implements Runnable {

    public final Holder page;
    public final Dialog dialog;
    public final Activity activity;
    public final HashMap bitmapCache;
    public final String url;
    public final Bitmap bitmap;
    public final String expectedUrl;
    public final FrameLayout container;
    public final ImageView imageView;
    public final TextView statusText;

    public PreviewUpdater(Dialog dialog, Activity activity, HashMap bitmapCache, String url, Bitmap bitmap, Holder page, String expectedUrl, FrameLayout container, ImageView imageView, TextView statusText) {
        this.dialog = dialog;
        this.activity = activity;
        this.bitmapCache = bitmapCache;
        this.url = url;
        this.bitmap = bitmap;
        this.page = page;
        this.expectedUrl = expectedUrl;
        this.container = container;
        this.imageView = imageView;
        this.statusText = statusText;
    }

    @Override
    public final void run() {
        if (this.dialog.isShowing()) {
            if (!this.activity.isFinishing() && !this.activity.isDestroyed()) {
                // A null bitmap is stored too, so a failed load is recorded for this url.
                this.bitmapCache.put(this.url, this.bitmap);
                if (StringUtils2.equal(this.page.value, this.expectedUrl)) {
                    View view = this.container;
                    if (this.bitmap != null) {
                        // 0 and 8 are View.VISIBLE and View.GONE: a bitmap shows the container,
                        // and a missing one hides it and puts fallback text in statusText.
                        view.setVisibility(0);
                        this.imageView.setImageBitmap(this.bitmap);
                        return;
                    }
                    view.setVisibility(8);
                    this.statusText.setText("\u0421\u0441\u044b\u043b\u043a\u0430 \u043d\u0430 \u0441\u0442\u0430\u0442\u044c\u044e");
                }
            }
        }
    }
}
