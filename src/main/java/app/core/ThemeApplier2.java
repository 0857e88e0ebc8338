/*
 * Callback with two behaviours, chosen by the constructor and stored in mode. Mode 0, built with a
 * target key from SettingsActivity, prepares a LauncherView preview: an optional reset of preview
 * overrides, the wallpaper, a preview mode derived from the key, and the source list. Mode 1,
 * built with a MainActivity and an ImageView, resizes that icon according to a Boolean selected
 * value. Both modes return Unit.INSTANCE.
 */
package app.core;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

import ru.brivotra.launcher.MainActivity;
import ru.brivotra.launcher.SettingsActivity;

public final class ThemeApplier2 implements ResultCallback2 {
    public final boolean flag;
    public final BaseActivity host;
    public final Object target;
    public final byte mode;

    public ThemeApplier2(String target, SettingsActivity activity, boolean flag) {
        this.mode = 0;
        this.flag = flag;
        this.host = activity;
        this.target = target;
    }

    public ThemeApplier2(MainActivity activity, boolean flag, ImageView target) {
        this.mode = 1;
        this.host = activity;
        this.flag = flag;
        this.target = target;
    }

    @Override
    public final Object invoke(Object value) {
        switch (this.mode) {
            case 0: {
                boolean flag = this.flag;
                SettingsActivity activity = (SettingsActivity) this.host;
                String target = (String) this.target;
                LauncherView view = (LauncherView) value;
                // When flag is set, the theme, font, per-app icon and depth scene overrides are
                // cleared before the preview is applied.
                if (flag) {
                    view.setPreviewThemeOverride(null);
                    view.setPreviewFontOverride(null);
                    view.setPreviewPerAppIcon(null);
                    view.setPreviewDepthSceneOverride(null);
                }

                // The activity's wallpaper is copied in when the activity has one and either flag
                // is set or the view has no wallpaper yet. Without flag, an existing wallpaper
                // stays.
                if (activity.bitmap != null && (flag || view.getWallpaperBitmap() == null)) {
                    view.setWallpaperBitmap(activity.bitmap);
                    view.setBlurredWallpaper(activity.backgroundBitmap);
                }

                String s = target;
                // Maps the key to a preview mode. "aerial", "saverlook" or an "aerial:" prefix
                // give "screensaver"; "music" and "musicview" give "music"; "night", "news" and
                // "reelo" keep their name; "inputs", "input:" and "inputname:" give "inputs".
                // Anything else, such as "appicon:abc", gives "home".
                if (!s.equals("aerial") && !s.equals("saverlook") && !StringUtils3.startsWith(s, "aerial:", false)) {
                    if (s.equals("night")) {
                        s = "night";
                    } else if (!s.equals("music") && !s.equals("musicview")) {
                        if (s.equals("news")) {
                            s = "news";
                        } else if (s.equals("reelo")) {
                            s = "reelo";
                        } else if (!s.equals("inputs") && !StringUtils3.startsWith(s, "input:", false) && !StringUtils3.startsWith(s, "inputname:", false)) {
                            s = "home";
                        } else {
                            s = "inputs";
                        }
                    } else {
                        s = "music";
                    }
                } else {
                    s = "screensaver";
                }

                view.setPreviewMode(s);
                String s1 = null;
                // For "appicon:abc" the source list gets "abc"; for any other key it gets null.
                if (StringUtils3.startsWith(target, "appicon:", false)) {
                    s1 = StringUtils.removePrefix(target, "appicon:");
                }

                activity.populateSourceList(s1);
                return Unit.INSTANCE;
            }
            default: {
                MainActivity activity = (MainActivity) this.host;
                boolean flag = this.flag;
                ImageView icon = (ImageView) this.target;
                Boolean selectedValue = (Boolean) value;
                boolean selected = selectedValue.booleanValue();
                // Selected icons are 58 × 36 dp. Unselected ones are 48 × 48 dp when flag is set
                // and 42 × 42 dp otherwise.
                float width = selected ? 58.0F : (flag ? 48.0F : 42.0F);
                Context context = activity;
                FocusTarget colorScheme = AppStyle.colorScheme;
                int widthPx = AppStyle.dpToPx(context, width);
                float height = selected ? 36.0F : (flag ? 48.0F : 42.0F);
                int heightPx = AppStyle.dpToPx(context, height);
                // Gravity 17 is Gravity.CENTER, so the resized icon stays centred in its
                // FrameLayout.
                icon.setLayoutParams(new FrameLayout.LayoutParams(widthPx, heightPx, 17));
                return Unit.INSTANCE;
            }
        }
    }
}
