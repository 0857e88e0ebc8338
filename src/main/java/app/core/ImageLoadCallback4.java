/*
 * Handles the result of an image load. A non-null bitmap fills the view as a full-size,
 * center-cropped picture, while null falls back to loading the app's own icon into the same view
 * through the activity's repository. Always returns Unit.INSTANCE.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.ColorFilter;
import android.os.Handler;
import android.widget.FrameLayout;
import android.widget.ImageView;

import ru.brivotra.launcher.MainActivity;

/** Показывает загруженную картинку; если её нет — загружает иконку приложения. */
public final class ImageLoadCallback4 implements ResultCallback2 {
    public final ImageView imageView;
    public final KeyedLabel source;
    public final MainActivity activity;
    public final CancelToken listener;
    public final Holder options;
    public final float scale;

    /**
     * Arguments are stored by position, so the fourth goes to listener and the fifth to options.
     */
    public ImageLoadCallback4(ImageView view, KeyedLabel callback, MainActivity image, CancelToken options, Holder listener, float scale) {
        this.imageView = view;
        this.source = callback;
        this.activity = image;
        this.listener = options;
        this.options = listener;
        this.scale = scale;
    }

    @Override
    public final Object invoke(Object p0) {
        Bitmap bitmap = (Bitmap) p0;
        Pair2[] pairArr = MainActivity.PAIRS;
        ImageView img = imageView;
        if (bitmap != null) {
            Handler handler = IconHelper.mainHandler;
            // The rounded outline and the color filter are cleared so only the bitmap shows, and
            // it fills its parent in both dimensions.
            IconHelper.setRoundedOutline(img, false);
            img.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            img.setColorFilter((ColorFilter) null);
            img.setImageBitmap(bitmap);
        } else {
            Handler handler2 = IconHelper.mainHandler;
            KeyedLabel label = source;
            // The source must be an AppEntry here; any other label throws ClassCastException.
            AppEntry app = (AppEntry) label;
            MainActivity image = activity;
            AppIconLoader appIconLoader = image.repository;
            // The activity's repository must already be initialized; otherwise throwUninitialized
            // is reached.
            if (appIconLoader == null) {
                StringUtils2.throwUninitialized("repository");
                throw null;
            }
            // The fallback keeps the original label, options and scale for the icon loader.
            LabelIconSource fallback = new LabelIconSource(label, options, scale);
            LayoutSizeAdjuster onLoaded = new LayoutSizeAdjuster(image, img, (byte) 0);
            IconHelper.bindIcon(image, app, img, -1, appIconLoader, false, fallback, listener, onLoaded, 32);
        }
        return Unit.INSTANCE;
    }
}
