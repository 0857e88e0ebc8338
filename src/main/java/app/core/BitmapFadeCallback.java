/*
 * Receives a loaded bitmap and swaps it into a ThemeBackgroundDrawer, cross-fading from the
 * previous bitmap when animation is requested.
 */
package app.core;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;

public final class BitmapFadeCallback implements ResultCallback2 {
    public final ThemeBackgroundDrawer drawer;
    public final ConsoleColor source;
    public final String key;
    public final boolean animate;

    public BitmapFadeCallback(ThemeBackgroundDrawer drawer, ConsoleColor source, String key, boolean animate) {
        this.drawer = drawer;
        this.source = source;
        this.key = key;
        this.animate = animate;
    }

    private Unit onBitmapLoaded(Bitmap bitmap) {
        ThemeBackgroundDrawer drawer = this.drawer;
        // Results are dropped when the drawer has moved on to another source or key since the load
        // began, or already shows this bitmap.
        if (drawer.themeKey == this.source && StringUtils2.areEqual(drawer.theme, this.key) && drawer.wallpaper != bitmap) {
            // A running fade is cancelled so only the newest animator keeps running.
            ValueAnimator valueAnimator = drawer.fadeAnimator;
            if (valueAnimator != null) {
                valueAnimator.cancel();
            }
            drawer.customWallpaper = drawer.wallpaper;
            drawer.wallpaper = bitmap;
            // With animation and an old bitmap, overlayAlpha runs from 0 to 255 over 310 ms;
            // otherwise the new bitmap is shown at full alpha, the old one is dropped and the view
            // redrawn.
            if (this.animate && drawer.customWallpaper != null) {
                drawer.overlayAlpha = 0;
                ValueAnimator ofInt = ValueAnimator.ofInt(0, 255);
                ofInt.setDuration(310L);
                ofInt.setInterpolator(Prefs.fadeInterpolator);
                ofInt.addUpdateListener(new ViewAnimatorListener(drawer, (byte) 0));
                ofInt.start();
                drawer.fadeAnimator = ofInt;
                return Unit.INSTANCE;
            }
            drawer.overlayAlpha = 255;
            drawer.customWallpaper = null;
            drawer.view.invalidate();
        }
        return Unit.INSTANCE;
    }

    @Override
    public final Object invoke(Object obj) {
        return onBitmapLoaded((Bitmap) obj);
    }
}
