/*
 * Receives the result of an icon bitmap load. A non-null bitmap fills imageView directly. A null
 * result makes IconHelper.bindIcon bind the app's icon into the same view instead, with callbacks
 * for the gradient background and the size adjustment.
 */
package app.core;

import android.graphics.Bitmap;
import android.widget.FrameLayout;
import android.widget.ImageView;

import ru.brivotra.launcher.MainActivity;

/**
 * Колбэк загрузки битмапа иконки: показывает полученный битмап, а если его нет —
 * загружает иконку приложения через {@link IconHelper}.
 */
public final class BitmapCallback implements ResultCallback2 {
    public final ImageView imageView;
    public final MainActivity activity;
    public final AppData item;
    public final int slot;
    public final AppIconLoader loader;
    public final boolean flagA;
    public final boolean flagB;
    public final FrameLayout container;
    public final float scale;
    public BitmapCallback(float scale, int slot, FrameLayout container, ImageView imageView, AppIconLoader loader, AppData item, MainActivity activity, boolean flagA, boolean flagB) {
        this.imageView = imageView;
        this.activity = activity;
        this.item = item;
        this.slot = slot;
        this.loader = loader;
        this.flagA = flagA;
        this.flagB = flagB;
        this.container = container;
        this.scale = scale;
    }
    @Override
    public final Object invoke(Object bmp) {
        Bitmap b = (Bitmap) bmp;
        if (b != null) {
            // Битмап на весь контейнер, без скруглённого контура.
            ImageView v = imageView;
            IconHelper.setRoundedOutline(v, false);
            // -1 is MATCH_PARENT for both sides and replaces any size the fallback path set
            // earlier on this view.
            v.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
            v.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Clears any colour filter left by an earlier icon, so the bitmap shows in its own
            // colours.
            v.setColorFilter(null);
            v.setImageBitmap(b);
        } else {
            // The fallback passes through the stored slot and loader, a GradientBackgroundCallback
            // built from item, both flags, container and scale, and a LayoutSizeAdjuster in mode
            // 2.
            IconHelper.bindIcon(activity, item.app, imageView, slot, loader, false,
                    (GradientBackgroundCallback) new GradientBackgroundCallback(item, flagA, flagB, container, scale),
                    null,
                    (LayoutSizeAdjuster) new LayoutSizeAdjuster(activity, imageView, (byte) 2),
                    160);
        }
        return Unit.INSTANCE;
    }
}
