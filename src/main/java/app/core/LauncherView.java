/*
 * The settings screen's live preview of the home screen: the wallpaper (or the plain dark or light
 * background), the clock in the chosen font, a dock of app tiles and the weather. It draws from the
 * "home" settings, with the choice under focus laid over them: a whole theme preset, a font, one
 * setting (previewChoice) or one app's icon variant. previewMode names which screen is shown
 * ("home", "screensaver", "music", ...), drawn as its caption.
 */
package app.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class LauncherView extends View {
    /** The settings the preview draws from; a change of one of them is worth a reload. */
    public static final Set previewKeys = new HashSet(Arrays.asList("bg", "layout", "font", "iconStyle", "iconSize", "clockPos", "clockSize", "clockFormat", "showWeather", "accent", "theme"));

    public Bitmap wallpaperBitmap;
    public Bitmap blurredWallpaper;
    public ShoreTheme themeOverride;
    public String fontOverride;
    public String depthSceneOverride;
    public Pair2 previewChoice;
    public Pair2 perAppIcon;
    public String previewMode = "home";
    public HashMap appIcons = new HashMap();
    public HashMap monoIcons = new HashMap();
    public List bentoPins;
    public ArrayList sampleApps = new ArrayList();
    public boolean consoleWeatherAvailable;
    public String newsSample = "";
    public String videoTitle = "";
    public int weatherCode;
    public String weatherCond;
    public int weatherTempC = Integer.MIN_VALUE;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF rect = new RectF();
    public final Rect source = new Rect();
    /** The depth-scene load in flight: pending holds its SceneKey, and a newer request replaces it. */
    public final AudioSinkOwner sceneRequest = new AudioSinkOwner();
    /** The loaded depth scene, drawn when the background is "scene": its picture, then the clock, then its front layer. */
    public LoadedPack pendingPack;
    public LoadedPack drawnPack;
    public String requestedScene;
    /** Fades the clock in over a newly shown scene without a clock atlas; a scene with an atlas stops it. */
    public final ValueAnimator transition = ValueAnimator.ofInt(0, 255);
    public int clockAlpha = 255;

    public LauncherView(Context context) {
        super(context);
        setFocusable(false);
        this.transition.setDuration(400L);
        this.transition.addUpdateListener(animator -> {
            this.clockAlpha = (Integer) animator.getAnimatedValue();
            invalidate();
        });
        this.transition.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                clockAlpha = 255;
                invalidate();
            }
        });
    }

    /** Loads the layers of the scene with this id off the main thread; DispatchTask kind 10 installs them. */
    public final void requestScene(String id) {
        SceneKey key = new SceneKey(id);
        this.sceneRequest.pending = key;
        this.requestedScene = id;
        Context context = getContext().getApplicationContext();
        ShoreExecutors.ioExecutor.execute(() -> post(new DispatchTask(this, key, DialogFactory.loadPack(1, context, id), (byte) 10)));
    }

    /** A setting as the preview shows it: the focused choice, then the theme preset, then the stored value. */
    public final String setting(String key) {
        Pair2 choice = this.previewChoice;
        if (choice != null && key.equals(choice.first)) {
            return String.valueOf(choice.second);
        }
        if ("font".equals(key) && this.fontOverride != null) {
            return this.fontOverride;
        }
        ShoreTheme theme = this.themeOverride;
        if (theme != null && theme.values.containsKey(key)) {
            return String.valueOf(theme.values.get(key));
        }
        return Prefs.getString(getContext(), key);
    }

    /** Re-reads the settings; callback then fills the preview's state (icons, weather). */
    public final void reload(boolean keepOverrides, ResultCallback2 callback) {
        if (!keepOverrides) {
            this.previewChoice = null;
            this.perAppIcon = null;
        }
        callback.invoke(this);
        invalidate();
    }

    public final Bitmap getWallpaperBitmap() {
        return this.wallpaperBitmap;
    }

    public final void setWallpaperBitmap(Bitmap bitmap) {
        this.wallpaperBitmap = bitmap;
        invalidate();
    }

    public final void setBlurredWallpaper(Bitmap bitmap) {
        this.blurredWallpaper = bitmap;
        invalidate();
    }

    public final void setPreviewThemeOverride(ShoreTheme theme) {
        this.themeOverride = theme;
        invalidate();
    }

    public final void setPreviewFontOverride(String font) {
        this.fontOverride = font;
        invalidate();
    }

    public final void setPreviewDepthSceneOverride(String scene) {
        this.depthSceneOverride = scene;
        invalidate();
    }

    public final void setPreviewChoice(Pair2 choice) {
        this.previewChoice = choice;
        invalidate();
    }

    public final void setPreviewPerAppIcon(Pair2 icon) {
        this.perAppIcon = icon;
        invalidate();
    }

    /** null keeps the current mode. */
    public final void setPreviewMode(String mode) {
        if (mode != null) {
            this.previewMode = mode;
            invalidate();
        }
    }

    public final void setAppIcons(HashMap icons) {
        this.appIcons = icons;
        invalidate();
    }

    public final void setMonoIcons(HashMap icons) {
        this.monoIcons = icons;
        invalidate();
    }

    public final void setBentoPins(List pins) {
        this.bentoPins = pins;
        invalidate();
    }

    public final void setSampleApps(ArrayList apps) {
        this.sampleApps = apps;
        invalidate();
    }

    public final void setConsoleWeatherAvailable(boolean available) {
        this.consoleWeatherAvailable = available;
        invalidate();
    }

    public final void setNewsSample(String sample) {
        this.newsSample = sample;
        invalidate();
    }

    public final void setVideoTitle(String title) {
        this.videoTitle = title;
        invalidate();
    }

    public final void setWeatherCode(int code) {
        this.weatherCode = code;
        invalidate();
    }

    public final void setWeatherCond(String condition) {
        this.weatherCond = condition;
        invalidate();
    }

    public final void setWeatherTempC(int celsius) {
        this.weatherTempC = celsius;
        invalidate();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        float width = getWidth();
        float height = getHeight();
        if (width <= 0 || height <= 0) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        Paint paint = this.paint;
        String bg = setting("bg");
        boolean light = "light".equals(bg);
        // The screen keeps a 16:9 frame, centred vertically in the view.
        float frameHeight = Math.min(height, width * 9.0f / 16.0f);
        float top = (height - frameHeight) / 2.0f;
        float radius = 12.0f * density;
        this.rect.set(0.0f, top, width, top + frameHeight);
        paint.setStyle(Paint.Style.FILL);
        // The frame stands out from the settings page behind it.
        paint.setColor(light ? 0xFFE6E8EC : 0xFF1A1D23);
        canvas.drawRoundRect(this.rect, radius, radius, paint);
        Bitmap wallpaper = this.wallpaperBitmap;
        LoadedPack scene = null;
        if ("scene".equals(bg)) {
            String sceneId = DialogFactory.parseScene(this.depthSceneOverride != null ? this.depthSceneOverride : setting("depthScene")).id;
            LoadedPack pack = this.pendingPack;
            if (pack != null && pack.spec.id.equals(sceneId)) {
                scene = pack;
                wallpaper = pack.background;
            } else if (!sceneId.equals(this.requestedScene)) {
                // Asked for once per scene shown, so a scene whose picture can't be read is not
                // reloaded on every redraw.
                requestScene(sceneId);
            }
            if (scene != null && scene != this.drawnPack) {
                this.drawnPack = scene;
                if (scene.clockAtlas == null) {
                    this.clockAlpha = 0;
                    this.transition.start();
                }
            }
        }
        if (wallpaper != null && ("photo".equals(bg) || "video".equals(bg) || "scene".equals(bg))) {
            // Centre-crop the wallpaper into the frame.
            float scale = Math.max(width / wallpaper.getWidth(), frameHeight / wallpaper.getHeight());
            int srcWidth = Math.round(width / scale);
            int srcHeight = Math.round(frameHeight / scale);
            int left = (wallpaper.getWidth() - srcWidth) / 2;
            int srcTop = (wallpaper.getHeight() - srcHeight) / 2;
            this.source.set(left, srcTop, left + srcWidth, srcTop + srcHeight);
            canvas.drawBitmap(wallpaper, this.source, this.rect, null);
        }
        int text = light ? 0xFF16181C : 0xFFF2F3F5;
        float pad = 16.0f * density;
        // The clock, in the preview font, at the clock position.
        paint.setColor(text);
        if (scene != null) {
            paint.setAlpha(this.clockAlpha);
        }
        paint.setTypeface(AppStyle.loadTypeface(500, getContext(), setting("font")));
        paint.setTextSize("large".equals(setting("clockSize")) || "huge".equals(setting("clockSize")) ? frameHeight * 0.2f : frameHeight * 0.13f);
        String clock = "12".equals(setting("clockFormat")) ? "9:41 PM" : "21:41";
        String clockPos = setting("clockPos");
        float clockWidth = paint.measureText(clock);
        float clockX = "center".equals(clockPos) ? (width - clockWidth) / 2.0f : pad;
        float clockY = top + pad + paint.getTextSize();
        canvas.drawText(clock, clockX, clockY, paint);
        paint.setTypeface(Typeface.DEFAULT);
        paint.setTextSize(frameHeight * 0.05f);
        if (this.weatherTempC != Integer.MIN_VALUE && showWeather()) {
            canvas.drawText(this.weatherTempC + "°", clockX, clockY + paint.getTextSize() * 1.6f, paint);
        }
        // A scene's front layer goes over the clock, cropped like its picture.
        if (scene != null && scene.foreground != null && scene.foreground.getWidth() == scene.background.getWidth()
                && scene.foreground.getHeight() == scene.background.getHeight()) {
            canvas.drawBitmap(scene.foreground, this.source, this.rect, null);
        }
        // The dock: one tile per sample app, or placeholders in the palette colours.
        int count = Math.max(1, Math.min(6, this.sampleApps.isEmpty() ? 6 : this.sampleApps.size()));
        String size = setting("iconSize");
        float tile = frameHeight * ("small".equals(size) ? 0.13f : "large".equals(size) ? 0.21f : 0.17f);
        float gap = tile * 0.25f;
        float dockWidth = count * tile + (count - 1) * gap;
        float x = (width - dockWidth) / 2.0f;
        float y = top + frameHeight - pad - tile;
        paint.setColor(light ? 0x33000000 : 0x33FFFFFF);
        this.rect.set(x - gap, y - gap, x + dockWidth + gap, y + tile + gap);
        canvas.drawRoundRect(this.rect, radius, radius, paint);
        for (int i = 0; i < count; i++) {
            Object key = i < this.sampleApps.size() ? this.sampleApps.get(i) : null;
            Object icon = key == null ? null : ("mono".equals(iconVariant(key)) ? this.monoIcons : this.appIcons).get(key);
            this.rect.set(x, y, x + tile, y + tile);
            if (icon instanceof Bitmap) {
                canvas.drawBitmap((Bitmap) icon, null, this.rect, null);
            } else {
                paint.setColor(Prefs.palette[i % Prefs.palette.length]);
                canvas.drawRoundRect(this.rect, tile * 0.22f, tile * 0.22f, paint);
            }
            x += tile + gap;
        }
        // Caption: the theme shown, or the screen the preview stands for.
        paint.setColor(ThemePalette.withAlpha(text, 200));
        paint.setTextSize(frameHeight * 0.045f);
        ShoreTheme theme = this.themeOverride;
        String caption = theme != null ? theme.title : "home".equals(this.previewMode) ? "" : this.previewMode;
        if ("news".equals(this.previewMode) && this.newsSample.length() > 0) {
            caption = this.newsSample;
        } else if (theme == null && "video".equals(bg) && this.videoTitle.length() > 0) {
            caption = this.videoTitle;
        }
        canvas.drawText(caption, width - pad - paint.measureText(caption), top + pad + paint.getTextSize(), paint);
    }

    /** Whether the weather shows: the focused choice, then the theme preset's flag, then the stored value. */
    private boolean showWeather() {
        Pair2 choice = this.previewChoice;
        if (choice != null && "showWeather".equals(choice.first)) {
            return Boolean.parseBoolean(String.valueOf(choice.second));
        }
        ShoreTheme theme = this.themeOverride;
        if (theme != null && theme.flags != null && theme.flags.containsKey("showWeather")) {
            return Boolean.TRUE.equals(theme.flags.get("showWeather"));
        }
        return Prefs.getBoolean(getContext(), "showWeather", true);
    }

    /** An app's icon variant: the focused per-app choice, else the stored one, else the icon style. */
    public final String iconVariant(Object pkg) {
        Pair2 icon = this.perAppIcon;
        if (icon != null && pkg.equals(icon.first)) {
            return String.valueOf(icon.second);
        }
        String stored = Prefs.getAppIconStyle(getContext(), String.valueOf(pkg));
        return stored.length() > 0 ? stored : setting("iconStyle");
    }
}
