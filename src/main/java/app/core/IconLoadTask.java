// Loads one app icon on IconHelper.executor: from the icon pack when one is set, else the app's own icon, made monochrome on request; the result goes to the main thread in an ImageLoadTask.
package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * Turns a package name into a bitmap and hands it to the main thread by posting an ImageLoadTask
 * to IconHelper.mainHandler with the same key, token and settings. When neither the pack nor the
 * package manager yields a drawable, or converting it fails, the task still posts, carrying a null
 * bitmap, so the main-thread side learns that this key's load has finished.
 */
public final class IconLoadTask implements Runnable {
    public final String cacheKey;
    public final TaskCache token;
    public final Context context;
    public final String packageName;
    public final String iconPack;
    public final boolean monochrome;

    public IconLoadTask(String cacheKey, TaskCache token, Context context, String packageName, String iconPack, boolean monochrome) {
        this.cacheKey = cacheKey;
        this.token = token;
        this.context = context;
        this.packageName = packageName;
        this.iconPack = iconPack;
        this.monochrome = monochrome;
    }

    @Override
    public final void run() {
        Drawable drawable = null;
        // A null or empty pack name skips the pack. A pack with no drawable for this package
        // leaves drawable null, so the package's own icon below is tried instead.
        if (iconPack != null && iconPack.length() > 0) {
            drawable = IconHelper.loadExternalDrawable(context, iconPack, packageName, token);
        }
        if (drawable == null) {
            try {
                drawable = context.getPackageManager().getApplicationIcon(packageName);
            } catch (Throwable notInstalled) {
                drawable = null;
            }
        }
        Bitmap bitmap = null;
        if (drawable != null) {
            try {
                // A failure while drawing or tinting also becomes a null bitmap rather than an
                // uncaught error on the worker.
                bitmap = monochrome ? IconHelper.createMonochromeBitmap(drawable) : IconHelper.drawableToBitmap(drawable);
            } catch (Throwable failed) {
                bitmap = null;
            }
        }
        // A null pack name is passed on as the empty string.
        IconHelper.mainHandler.post(new ImageLoadTask(cacheKey, token, context, packageName, iconPack == null ? "" : iconPack, monochrome, bitmap));
    }
}
