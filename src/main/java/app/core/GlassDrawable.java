/*
 * Paints a frosted rounded panel for one view from a shared blurred bitmap held by GlassManager.
 * draw first re-reads the view's screen position when it may have changed. It then either
 * configures a NativeGlass object and lets it draw (API 33+, fullGlassQuality, hardware canvas),
 * or maps a BitmapShader so the bitmap lines up with the screen and fills the bounds with it.
 * Outside the native path it adds a tinted fill and a gradient outline, dark or light. Last-used
 * values are cached, so native setters, the shader matrix and gradients are rebuilt only on
 * change.
 */
package app.core;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;

import java.lang.ref.WeakReference;

public final class GlassDrawable extends Drawable {
    public float radius;
    public final float strength;
    public final boolean dark;
    public final GlassManager state;
    /**
     * A weak reference does not keep the view alive; draw stops once the view is collected.
     */
    public final WeakReference viewRef;
    public BitmapShader shader;
    public final Paint fillPaint;
    public final Paint strokePaint;
    public final RectF boundsRect;
    public final int[] screenLocation;
    public final Matrix shaderMatrix;
    public boolean shaderDirty;
    public boolean nativeInit;
    public boolean nativeReady;
    public int lastTint;
    public float lastNativeWidth;
    public float lastNativeHeight;
    public float lastNativeX;
    public float lastNativeY;
    public int lastNativeScreenWidth;
    public int lastNativeScreenHeight;
    public float lastNativeRadius;
    public float lastNativeTint;
    public Object nativeBlur;
    public boolean hasOffset;
    public Bitmap blurSource;
    public boolean matrixApplied;
    public int lastX;
    public int lastY;
    public int lastScreenWidth;
    public int lastScreenHeight;
    public float lastWidth;
    public float lastHeight;
    public int accentTint;
    public int alpha;
    public boolean needsLocationUpdate;

    public GlassDrawable(View view, GlassManager state, float radius,
                         float strength, boolean dark) {
        super();
        view.getClass();
        this.state = state;
        this.radius = radius;
        this.strength = strength;
        this.dark = dark;
        this.viewRef = new WeakReference(view);
        this.fillPaint = new Paint(3);
        Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
        stroke.setStyle(Paint.Style.STROKE);
        stroke.setStrokeWidth(0.8F);
        this.strokePaint = stroke;
        this.boundsRect = new RectF();
        this.screenLocation = new int[2];
        this.shaderMatrix = new Matrix();
        this.alpha = 255;
        // These start values match no real measurement (-1, MIN_VALUE, and NaN, which compares
        // unequal even to itself), so the first draw always counts as a change.
        this.lastWidth = -1.0F;
        this.lastHeight = -1.0F;
        this.lastX = Integer.MIN_VALUE;
        this.lastY = Integer.MIN_VALUE;
        this.lastScreenWidth = -1;
        this.lastScreenHeight = -1;
        this.needsLocationUpdate = true;
        this.lastNativeWidth = -1.0F;
        this.lastNativeHeight = -1.0F;
        this.lastNativeX = Float.NaN;
        this.lastNativeY = Float.NaN;
        this.lastNativeScreenWidth = -1;
        this.lastNativeScreenHeight = -1;
        this.lastNativeRadius = -1.0F;
        this.lastNativeTint = Float.NaN;
        view.addOnLayoutChangeListener(new MainLayoutListener(this, (byte) 3));
    }

    @Override
    public final void draw(Canvas canvas) {
        canvas.getClass();
        View view = (View) viewRef.get();
        // Nothing is drawn for a collected or non-visible view, or for empty bounds.
        if (view == null || view.getVisibility() != View.VISIBLE) return;
        boundsRect.set(getBounds());
        if (boundsRect.isEmpty()) return;
        // When alwaysBlur and glassEnabled are both set, the shared bitmap is skipped and only the
        // tinted fill and outline are drawn.
        boolean forceBlur = state.alwaysBlur && state.glassEnabled;
        Bitmap blurred = state.glassEnabled && !forceBlur ? state.blurredBitmap : null;
        if (blurred != null && blurred.isRecycled()) {
            blurred = null;
        }
        // Without a bitmap all shader state is dropped, so the next bitmap rebuilds the shader
        // from scratch.
        if (blurred == null) {
            blurSource = null;
            shader = null;
            matrixApplied = false;
            shaderDirty = false;
        }
        if (blurred != null) {
            boolean relocate = needsLocationUpdate || !hasOffset;
            if (!relocate) {
                // A translated ancestor may have moved the view, so its screen position is read again.
                View v = view;
                // The walk stops after 12 levels or at the first translated view, bounding its
                // cost per draw.
                int depth = 0;
                while (v != null && depth < 12) {
                    if (v.getTranslationX() != 0.0F || v.getTranslationY() != 0.0F) {
                        relocate = true;
                        break;
                    }
                    ViewParent parent = v.getParent();
                    v = parent instanceof View ? (View) parent : null;
                    depth++;
                }
            }
            if (relocate) {
                // The position is re-read only on first use, after a bounds change or while some
                // ancestor is translated; otherwise the cached screenLocation is reused.
                view.getLocationOnScreen(screenLocation);
                needsLocationUpdate = false;
                hasOffset = true;
            }
        }
        DisplayMetrics dm = view.getResources().getDisplayMetrics();
        // A new bitmap gets a new clamped shader and marks the matrix as unapplied; on API 33+ an
        // existing native object is switched to it too.
        if (blurred != null && blurred != blurSource) {
            blurSource = blurred;
            shader = new BitmapShader(blurred, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            matrixApplied = false;
            shaderDirty = true;
            if (Build.VERSION.SDK_INT >= 33) {
                NativeGlass.configureShader(shader);
                Object nb = nativeBlur;
                if (nb != null) NativeGlass.setSource(nb, shader);
            }
        }
        if (state.fullGlassQuality && Build.VERSION.SDK_INT >= 33
                && canvas.isHardwareAccelerated() && shader != null) {
            // Creation is tried once, because nativeInit is set first; on failure a warning is
            // logged, nativeBlur stays null and later draws use the shader path without retrying.
            if (!nativeInit) {
                nativeInit = true;
                Object result;
                try {
                    result = NativeGlass.create(shader);
                } catch (Throwable t) {
                    result = StringUtils2.failure(t);
                }
                if (Result2.isSuccess(result)) {
                    nativeReady = false;
                    lastTint = 0;
                }
                if (Result2.exceptionOrNull(result) != null) {
                    Log.w("ReTVGlass", "Using native blurred material fallback");
                }
                nativeBlur = Result2.isFailure(result) ? null : result;
            }
            Object nb = nativeBlur;
            if (nb != null) {
                // When the native path takes over from the software path, the shader's local
                // matrix is cleared once and matrixApplied is reset, so the software path
                // re-applies its matrix if it runs again.
                if (!shaderDirty && shader != null) {
                    shader.setLocalMatrix(null);
                    shaderDirty = true;
                    matrixApplied = false;
                }
                int tint = dark ? -16249326 : AppStyle.colorScheme.surfaceColor;
                // Each native setter runs on the first native draw, while nativeReady is false,
                // and afterwards only when its input has changed.
                if (!nativeReady || lastTint != tint) {
                    NativeGlass.setTint(tint, nb);
                    lastTint = tint;
                }
                float width = boundsRect.width();
                float height = boundsRect.height();
                if (!nativeReady || lastNativeWidth != width || lastNativeHeight != height) {
                    NativeGlass.setSize(nb, width, height);
                    lastNativeWidth = width;
                    lastNativeHeight = height;
                }
                float x = screenLocation[0];
                float y = screenLocation[1];
                if (!nativeReady || lastNativeX != x || lastNativeY != y) {
                    NativeGlass.setOffset(nb, x, y);
                    lastNativeX = x;
                    lastNativeY = y;
                }
                if (!nativeReady || lastNativeScreenWidth != dm.widthPixels
                        || lastNativeScreenHeight != dm.heightPixels) {
                    // This scale is the inverse of the software path's: 320/1920 and 180/1080 are
                    // both 1/6 on a 1920x1080 display.
                    NativeGlass.setScale(nb, (float) 320 / dm.widthPixels, (float) 180 / dm.heightPixels);
                    lastNativeScreenWidth = dm.widthPixels;
                    lastNativeScreenHeight = dm.heightPixels;
                }
                // The corner radius is capped at half the shorter side: a 100x40 panel with radius
                // 30 uses 20.
                float nativeRadius = Math.min(radius, Math.min(width, height) / 2.0F);
                if (!nativeReady || lastNativeRadius != nativeRadius) {
                    NativeGlass.setCornerRadius(nb, nativeRadius);
                    lastNativeRadius = nativeRadius;
                }
                // In dark mode the tint strength is kept within 0.18..0.72.
                float tintAlpha = dark ? MathUtils2.clamp(strength, 0.18F, 0.72F) : strength;
                if (!nativeReady || lastNativeTint != tintAlpha) {
                    NativeGlass.setTintStrength(nb, tintAlpha);
                    lastNativeTint = tintAlpha;
                }
                nativeReady = true;
                NativeGlass.draw(nb, canvas, fillPaint, boundsRect, radius, alpha);
                return;
            }
        }
        if (shader != null) {
            // The matrix is rebuilt only when it is unapplied or the position or display size
            // changed since it was last applied.
            if (!matrixApplied || screenLocation[0] != lastX || screenLocation[1] != lastY
                    || dm.widthPixels != lastScreenWidth
                    || dm.heightPixels != lastScreenHeight) {
                lastX = screenLocation[0];
                lastY = screenLocation[1];
                lastScreenWidth = dm.widthPixels;
                lastScreenHeight = dm.heightPixels;
                // The bitmap's 320x180 space is stretched to the display and shifted by the view's
                // screen position: on 1920x1080 the scale is 6, so a view at (300, 200) samples
                // bitmap point (50, 33.3) at its top-left.
                float scaleX = (float) lastScreenWidth / 320.0F;
                float scaleY = (float) lastScreenHeight / 180.0F;
                shaderMatrix.setScale(scaleX, scaleY);
                shaderMatrix.postTranslate(-(float) screenLocation[0],
                        -(float) screenLocation[1]);
                shader.setLocalMatrix(shaderMatrix);
                matrixApplied = true;
                shaderDirty = false;
            }
            fillPaint.setShader(shader);
            fillPaint.setAlpha(alpha);
            canvas.drawRoundRect(boundsRect, radius, radius, fillPaint);
        }
        fillPaint.setShader(null);
        if (dark) {
            // Example: strength 0.5 with glass on gives 0.5*255+0.5 = 128; with glass off the
            // overlay alpha is a fixed 235.
            int overlayAlpha = state.glassEnabled
                    ? (int) (MathUtils2.clamp(strength, 0.0F, 0.85F) * 255.0F + 0.5F) : 235;
            fillPaint.setColor(Color.argb(overlayAlpha, 8, 14, 18));
            canvas.drawRoundRect(boundsRect, radius, radius, fillPaint);
            // The outline gradient is rebuilt only when the size changes; it runs from the top
            // edge down 3 pixels and is clamped to its end colour below that.
            if (lastWidth != boundsRect.width() || lastHeight != boundsRect.height()) {
                lastWidth = boundsRect.width();
                lastHeight = boundsRect.height();
                strokePaint.setStrokeWidth(1.2F);
                int topColor = 1040187391;
                strokePaint.setShader(new LinearGradient(0.0F, 0.0F, 0.0F, 3.0F,
                        topColor, 0, Shader.TileMode.CLAMP));
            }
            // Insetting by half the 1.2 stroke width keeps the outline inside the bounds;
            // boundsRect is reset from getBounds at the next draw.
            boundsRect.inset(0.6F, 0.6F);
            canvas.drawRoundRect(boundsRect, radius, radius, strokePaint);
        } else {
            int colorBase;
            int colorAlpha;
            colorBase = AppStyle.colorScheme.surfaceColor;
            // Fill alpha for strength 0.25: 246 with glass off, 63 with the shared bitmap, 160
            // without it, and 63 under forceBlur, where 0.25 already lies within 0.12..0.38.
            if (!state.glassEnabled) {
                colorAlpha = 246;
            } else {
                float s = strength;
                if (forceBlur) {
                    colorAlpha = (int) (MathUtils2.clamp(s, 0.12F, 0.38F) * 255.0F);
                } else if (blurred == null) {
                    colorAlpha = s > 0.3F ? 220 : 160;
                } else {
                    float a = s > 0.3F ? 0.7F : s;
                    colorAlpha = (int) (a * 255.0F);
                }
            }
            fillPaint.setColor(ThemePalette.withAlpha(colorBase, colorAlpha));
            canvas.drawRoundRect(boundsRect, radius, radius, fillPaint);
            // The gradient is rebuilt when the size or the scheme's accent colour changes; its
            // three colours are spread evenly along the diagonal because no positions are given.
            if (lastWidth != boundsRect.width() || lastHeight != boundsRect.height()
                    || accentTint != AppStyle.colorScheme.accentColor) {
                lastWidth = boundsRect.width();
                lastHeight = boundsRect.height();
                accentTint = AppStyle.colorScheme.accentColor;
                int startColor = 1728053247;
                strokePaint.setShader(new LinearGradient(0.0F, 0.0F, lastWidth, lastHeight,
                        new int[]{startColor,
                                ThemePalette.withAlpha(accentTint, 18),
                                ThemePalette.withAlpha(accentTint, 56)},
                        null, Shader.TileMode.CLAMP));
            }
            boundsRect.inset(0.5F, 0.5F);
            canvas.drawRoundRect(boundsRect, radius, radius, strokePaint);
        }
    }

    @Override
    public final void onBoundsChange(Rect bounds) {
        bounds.getClass();
        super.onBoundsChange(bounds);
        // New bounds may mean a new screen position, so the next draw with a bitmap re-reads it.
        needsLocationUpdate = true;
    }

    @Override
    public final void setAlpha(int a) {
        // This alpha reaches the shader fill and the native draw; the colour fills carry their own
        // alpha through setColor.
        alpha = a;
        invalidateSelf();
    }

    @Override
    public final void setColorFilter(ColorFilter cf) {
        // Only fillPaint gets the filter; the outline keeps its own colours.
        fillPaint.setColorFilter(cf);
    }

    @Override
    public final int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
