/*
 * Paints a themed background for a view onto a canvas. For the "dark" and "light" themes it first
 * lays down a wallpaper bitmap or a solid color, then applies two gradient passes over a fixed 960
 * by 540 rectangle; "oled" draws nothing. setTheme records the theme and key, and for dark and
 * light it starts a bitmap load through an ImageLoader whose callback receives this drawer. reset
 * cancels the fade animator and drops both bitmaps.
 */
package app.core;

import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;

import java.util.Map;

public final class ThemeBackgroundDrawer {
    public final View view;
    public String theme = "";
    public int overlayAlpha = 255;
    public Bitmap wallpaper;
    public Bitmap customWallpaper;
    public ConsoleColor themeKey;
    public ValueAnimator fadeAnimator;
    public final RectF bounds = new RectF(0.0f, 0.0f, 960.0f, 540.0f);
    /**
     * Flag value 6 combines Paint.FILTER_BITMAP_FLAG and Paint.DITHER_FLAG, which smooth bitmaps
     * scaled into bounds.
     */
    public final Paint paint = new Paint(6);

    /**
     * The gradients are built once and reused on every draw. The light theme uses the two light
     * gradients; every other theme that gets drawn uses the two dark ones.
     */
    public final LinearGradient lightTopGradient = new LinearGradient(0.0f, 0.0f, 850.0f, 60.0f, new int[]{-394241, -1576967, -1814829574, 566156026}, new float[]{0.0f, 0.34f, 0.65f, 1.0f}, Shader.TileMode.CLAMP);
    public final LinearGradient lightBottomGradient = new LinearGradient(0.0f, 0.0f, 0.0f, 540.0f, new int[]{-85265409, 668658687, 14347263, -2015105025}, new float[]{0.0f, 0.26f, 0.66f, 1.0f}, Shader.TileMode.CLAMP);
    public final LinearGradient darkTopGradient = new LinearGradient(0.0f, 0.0f, 690.0f, 0.0f, new int[]{-1274804206, 2047084821, 264729}, new float[]{0.0f, 0.53f, 1.0f}, Shader.TileMode.CLAMP);
    public final LinearGradient darkBottomGradient = new LinearGradient(0.0f, 0.0f, 0.0f, 540.0f, new int[]{-905770730, 1073940758, 198934, -1509750506}, new float[]{0.0f, 0.27f, 0.57f, 1.0f}, Shader.TileMode.CLAMP);

    public ThemeBackgroundDrawer(View view) {
        this.view = view;
    }

    /**
     * Clearing themeKey means a following setTheme with the same theme string is no longer skipped
     * as unchanged.
     */
    public final void reset() {
        ValueAnimator valueAnimator = this.fadeAnimator;
        if (valueAnimator != null) {
            valueAnimator.cancel();
        }
        this.customWallpaper = null;
        this.wallpaper = null;
        this.themeKey = null;
    }

    public final void draw(Canvas canvas) {
        if (StringUtils2.areEqual(this.theme, "oled")) {
            return;
        }
        boolean areEqual = StringUtils2.areEqual(this.theme, "dark");
        RectF rectF = this.bounds;
        Paint paint = this.paint;
        // Only dark and light get a base layer. The custom wallpaper wins over the regular one,
        // and if neither exists a solid color is filled.
        if (areEqual || StringUtils2.areEqual(this.theme, "light")) {
            Bitmap bitmap = this.customWallpaper;
            if (bitmap == null) {
                bitmap = this.wallpaper;
            }
            if (bitmap == null) {
                canvas.drawColor(StringUtils2.areEqual(this.theme, "dark") ? -15325372 : -4860172);
            } else {
                canvas.drawBitmap(bitmap, (Rect) null, rectF, paint);
            }
            // When a custom wallpaper is present, the regular wallpaper is drawn on top of it at
            // overlayAlpha. Alpha is then set back to 255 so the gradient passes below draw at
            // full alpha.
            if (this.customWallpaper != null) {
                paint.setAlpha(this.overlayAlpha);
                Bitmap bitmap2 = this.wallpaper;
                if (bitmap2 != null) {
                    canvas.drawBitmap(bitmap2, (Rect) null, rectF, paint);
                }
                paint.setAlpha(255);
            }
        }
        // Both gradients run for every theme except oled, including unknown themes, which get no
        // base layer. The shader is cleared after each pass, leaving the shared paint without one.
        paint.setShader(StringUtils2.areEqual(this.theme, "light") ? this.lightTopGradient : this.darkTopGradient);
        canvas.drawRect(rectF, paint);
        paint.setShader(null);
        paint.setShader(StringUtils2.areEqual(this.theme, "light") ? this.lightBottomGradient : this.darkBottomGradient);
        canvas.drawRect(rectF, paint);
        paint.setShader(null);
    }

    public final void setTheme(String str, ConsoleColor wallpaperKey, boolean z) {
        // The key is compared by reference, so an equal but distinct ConsoleColor still triggers a
        // reload.
        if (StringUtils2.areEqual(this.theme, str) && this.themeKey == wallpaperKey) {
            return;
        }
        this.theme = str;
        this.themeKey = wallpaperKey;
        // reset nulls themeKey, so for themes other than dark and light both theme and key are
        // written again after it.
        if (!str.equals("dark") && !StringUtils2.areEqual(this.theme, "light")) {
            reset();
            this.theme = str;
            this.themeKey = wallpaperKey;
            return;
        }
        // The loader receives the application context and a BitmapFadeCallback carrying this
        // drawer, the key, the theme and z.
        Context applicationContext = this.view.getContext().getApplicationContext();
        ActivityManager activityManager = (ActivityManager) applicationContext.getSystemService(ActivityManager.class);
        // Large screens on capable devices use the first tile set, everything else the second.
        ((ImageLoader) MapUtils.getValue(!(this.view instanceof LauncherView) && this.view.getResources().getDisplayMetrics().widthPixels > 2560 && activityManager != null && activityManager.getMemoryClass() >= 256 && !activityManager.isLowRamDevice() && !LauncherModelProvider.isLowEndDevice(applicationContext) ? (Map) ConsoleTiles.tilesFullRes.getValue() : (Map) ConsoleTiles.tilesHalfRes.getValue(), wallpaperKey)).load(applicationContext, new BitmapFadeCallback(this, wallpaperKey, str, z));
    }
}
