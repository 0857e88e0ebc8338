/*
 * Updates the settings screen's QR and address preview in two stages. Kinds 2 and 3 do the work
 * off the main thread: they produce a QR bitmap and then post a follow-up task of kind 0 or kind 1
 * to the activity's main handler. Kinds 0 and 1 run on that handler and update the views. Every
 * follow-up checks that the activity is still alive and that its requestId still equals the
 * activity's cachedColumns, so results from an older request are dropped. The view fields are
 * shared unchanged between the two stages.
 */
package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.brivotra.launcher.SettingsActivity;

public final class LoadPreviewTask implements Runnable {
    public final byte kind;
    public final SettingsActivity activity;
    public final int requestId;
    public final Object payload;
    public final ImageView imageView;
    public final FrameLayout container;
    public final TextView primaryText;
    public final String url;
    public final TextView secondaryText;

    /**
     * Builds kind 2. The url and bitmap are the previously shown address and QR image, kept so
     * they can be reused.
     */
    public LoadPreviewTask(final SettingsActivity activity, final String url, final Bitmap payload, final int requestId, final ImageView imageView, final FrameLayout container, final TextView primaryText, final TextView secondaryText) {
        this.kind = 2;
        this.activity = activity;
        this.url = url;
        this.payload = payload;
        this.requestId = requestId;
        this.imageView = imageView;
        this.container = container;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
    }

    /**
     * Builds kind 3. The url is encoded as a QR image, and the payload string becomes the text
     * shown by the follow-up kind 1.
     */
    public LoadPreviewTask(final SettingsActivity activity, final String url, final int requestId, final ImageView imageView, final FrameLayout container, final TextView primaryText, final String payload, final TextView secondaryText) {
        this.kind = 3;
        this.activity = activity;
        this.url = url;
        this.requestId = requestId;
        this.imageView = imageView;
        this.container = container;
        this.primaryText = primaryText;
        this.payload = payload;
        this.secondaryText = secondaryText;
    }

    /**
     * Builds kind 1, the main-thread result of kind 3. The url here is plain text shown in
     * primaryText.
     */
    public LoadPreviewTask(final SettingsActivity activity, final int requestId, final Bitmap payload, final ImageView imageView, final FrameLayout container, final TextView primaryText, final String url, final TextView secondaryText) {
        this.kind = 1;
        this.activity = activity;
        this.requestId = requestId;
        this.payload = payload;
        this.imageView = imageView;
        this.container = container;
        this.primaryText = primaryText;
        this.url = url;
        this.secondaryText = secondaryText;
    }

    /**
     * Builds kind 0, the main-thread result of kind 2, holding the current address and its QR
     * bitmap, which may be null.
     */
    public LoadPreviewTask(final SettingsActivity activity, final int requestId, final String url, final Bitmap payload, final ImageView imageView, final FrameLayout container, final TextView primaryText, final TextView secondaryText) {
        this.kind = 0;
        this.activity = activity;
        this.requestId = requestId;
        this.url = url;
        this.payload = payload;
        this.imageView = imageView;
        this.container = container;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                final Bitmap $bitmap = (Bitmap) this.payload;
                final SettingsActivity this$0 = this.activity;
                final String $url = this.url;
                // A stale or dead request leaves the views untouched.
                if (this$0.isDestroyed() || this$0.isFinishing() || this.requestId != this$0.cachedColumns) {
                    break;
                }
                // The section title follows any non-empty address, even when no bitmap could be
                // made.
                if ($url.length() > 0) {
                    this$0.sectionTitle = $url;
                }
                // The QR layout appears only when there is both a bitmap and an address. It shows
                // the image, sets the text to 13 with a 14-unit top margin, and shows the address
                // below.
                if ($bitmap != null && $url.length() > 0) {
                    this$0.urlText = $url;
                    this$0.qrCodeBitmap = $bitmap;
                    this.imageView.setImageBitmap($bitmap);
                    this.container.setVisibility(0);
                    this.primaryText.setTextSize(13.0f);
                    this.primaryText.setText((CharSequence) "\u041f\u043e\u0434\u043a\u043b\u044e\u0447\u0438\u0442\u0435 \u0442\u0435\u043b\u0435\u0444\u043e\u043d \u043a \u0442\u043e\u0439 \u0436\u0435 \u0441\u0435\u0442\u0438 Wi-Fi \u0438 \u043e\u0442\u0441\u043a\u0430\u043d\u0438\u0440\u0443\u0439\u0442\u0435 QR-\u043a\u043e\u0434.");
                    final ViewGroup.LayoutParams layoutParams = this.primaryText.getLayoutParams();
                    final LinearLayout.LayoutParams layoutParams2 = layoutParams instanceof LinearLayout.LayoutParams ? (LinearLayout.LayoutParams) layoutParams : null;
                    if (layoutParams2 != null) {
                        layoutParams2.topMargin = this$0.toPixels(14);
                    }
                    this.secondaryText.setText((CharSequence) $url);
                    this.secondaryText.setVisibility(0);
                    break;
                }
                // The fallback layout hides the image container and the address line, sets the
                // text to 15 and removes the top margin. It is used when there is no address or
                // when encoding failed.
                this.container.setVisibility(8);
                this.primaryText.setTextSize(15.0f);
                this.primaryText.setText((CharSequence) "\u041f\u043e\u0434\u043a\u043b\u044e\u0447\u0438\u0442\u0435 \u0422\u0412 \u043a Wi-Fi, \u0447\u0442\u043e\u0431\u044b \u043f\u043e\u043b\u0443\u0447\u0438\u0442\u044c QR-\u043a\u043e\u0434 \u0438 \u043b\u043e\u043a\u0430\u043b\u044c\u043d\u044b\u0439 \u0430\u0434\u0440\u0435\u0441.");
                final ViewGroup.LayoutParams layoutParams3 = this.primaryText.getLayoutParams();
                final LinearLayout.LayoutParams layoutParams4 = layoutParams3 instanceof LinearLayout.LayoutParams ? (LinearLayout.LayoutParams) layoutParams3 : null;
                if (layoutParams4 != null) {
                    layoutParams4.topMargin = 0;
                }
                this.secondaryText.setVisibility(8);
                break;
            }
            case 1: {
                final Bitmap $bitmap3 = (Bitmap) this.payload;
                final SettingsActivity this$9 = this.activity;
                if (this$9.isDestroyed() || this$9.isFinishing() || this.requestId != this$9.cachedColumns) {
                    break;
                }
                // A null bitmap leaves the container's visibility and image as they were, but the
                // texts are still updated.
                if ($bitmap3 != null) {
                    this.imageView.setImageBitmap($bitmap3);
                    this.container.setVisibility(0);
                }
                this.primaryText.setText((CharSequence) this.url);
                this.primaryText.setVisibility(0);
                this.secondaryText.setText((CharSequence) "\u00ab\u0414\u043e\u043c\u00bb \u2192 \u00ab+\u00bb \u2192 \u00ab\u0414\u043e\u0431\u0430\u0432\u0438\u0442\u044c \u0430\u043a\u0441\u0435\u0441\u0441\u0443\u0430\u0440\u00bb \u2192 \u0441\u043a\u0430\u043d QR.");
                break;
            }
            case 2: {
                final Bitmap $icon = (Bitmap) this.payload;
                final SettingsActivity this$7 = this.activity;
                final Context applicationContext = this$7.getApplicationContext();
                applicationContext.getClass();
                final String lanUrl = CompanionServer.getCompanionUrl(applicationContext);
                Bitmap encodeToBitmap = null;
                // An empty address gives a null bitmap, so kind 0 shows the fallback layout.
                if (lanUrl.length() != 0) {
                    // The old bitmap is reused only when the address is unchanged and the bitmap
                    // has not been recycled. Otherwise the address is encoded again.
                    if (lanUrl.equals(this.url) && $icon != null && !$icon.isRecycled()) {
                        encodeToBitmap = $icon;
                    }
                    else {
                        Object result;
                        try {
                            result = QrEncoder.encodeToBitmap(340, lanUrl);
                        }
                        catch (Throwable t) {
                            result = null;
                        }
                        encodeToBitmap = (Bitmap) result;
                    }
                }
                // The result is always posted to the main thread with the same requestId, so the
                // staleness check can match it there.
                this$7.mainHandler.post(new LoadPreviewTask(this$7, this.requestId, lanUrl, encodeToBitmap, this.imageView, this.container, this.primaryText, this.secondaryText));
                break;
            }
            default: {
                final String s5 = (String) this.payload;
                final SettingsActivity this$10 = this.activity;
                Object result;
                try {
                    result = QrEncoder.encodeToBitmap(340, this.url);
                }
                catch (Throwable t) {
                    result = null;
                }
                final Bitmap encodeToBitmap3 = (Bitmap) result;
                // The payload string is passed as the follow-up's url, so kind 1 shows it as the
                // primary text.
                this$10.mainHandler.post(new LoadPreviewTask(this$10, this.requestId, encodeToBitmap3, this.imageView, this.container, this.primaryText, s5, this.secondaryText));
                break;
            }
        }
    }
}
