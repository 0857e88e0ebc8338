// Static helpers shared by every part: dialogs, views, colours, launching and small utilities.
package app.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;

public class DialogFactory {
    /** Marks a lazy value (SynchronizedLazy) whose initializer has not run yet. */
    public static final Object UNINITIALIZED = new Object();

    /** Which of the shared objects built with a kind code this instance is. */
    public final byte kind;

    public DialogFactory(byte kind) {
        this.kind = kind;
    }

    public static final DialogFactory INSTANCE = new DialogFactory((byte) 0);
    public static final DialogFactory instance = INSTANCE;

    /** Opens the sealed smart-home token for exports (migration, cloud backup). */
    public static final TokenCodec tokenCodec = new TokenCodec();

    // ---- depth scenes (scene backgrounds with the clock behind a layer)

    /** One depth scene per ClockScene preset: its background under scenes/ and its clock atlas. */
    public static final List scenes = buildScenes();

    static List buildScenes() {
        ArrayList list = new ArrayList();
        for (ClockScene clock : ClockScene.presets) {
            list.add(new ThemeSpec(clock.key, clock.title, "scenes/scene-" + clock.key + ".webp", null, null, false,
                    false, false, 0f, 0f, 0f, false, clock, 4088));
        }
        return list;
    }

    /** Decoded scene backgrounds by asset path, measured in bytes (12 MiB). */
    public static final BitmapCache sceneBitmaps = new BitmapCache(12582912, (byte) 0);

    /**
     * A scene background from the assets, decoded once; cache false decodes without keeping it.
     * Null when the asset can't be read.
     */
    public static Bitmap loadSceneBitmap(android.content.Context context, String asset, boolean cache, int mask) {
        Bitmap cached = (Bitmap) sceneBitmaps.get(asset);
        if (cached != null && !cached.isRecycled()) {
            return cached;
        }
        Bitmap bitmap;
        try (java.io.InputStream in = context.getAssets().open(asset)) {
            bitmap = android.graphics.BitmapFactory.decodeStream(in);
        } catch (java.io.IOException e) {
            return null;
        }
        if (bitmap != null && cache) {
            sceneBitmaps.put(asset, bitmap);
        }
        return bitmap;
    }

    /**
     * The blurred backdrop of the settings screen from a wallpaper: shrunk to 64x36 and filtered
     * back up to 640x360, which smears it into soft colour fields.
     */
    public static Bitmap preparePreview(Bitmap wallpaper) {
        Bitmap small = Bitmap.createScaledBitmap(wallpaper, 64, 36, true);
        Bitmap blurred = Bitmap.createScaledBitmap(small, 640, 360, true);
        if (small != blurred && small != wallpaper) {
            small.recycle();
        }
        return blurred;
    }

    /**
     * Loads the depth scene with this id (else the first one) from the assets: its background,
     * foreground and glass layers (the glass also as a clamped shader), the first foreground row
     * holding a fully opaque pixel (-1 without one) and the clock atlas. mask goes to
     * loadSceneBitmap unchanged.
     */
    public static LoadedPack loadPack(int mask, android.content.Context context, String id) {
        ThemeSpec spec = parseScene(id);
        Bitmap background = loadSceneBitmap(context, spec.bgAsset, true, mask);
        Bitmap foreground = spec.fgAsset != null ? loadSceneBitmap(context, spec.fgAsset, true, mask) : null;
        Bitmap glass = spec.glassAsset != null ? loadSceneBitmap(context, spec.glassAsset, true, mask) : null;
        android.graphics.BitmapShader glassShader = glass != null
                ? new android.graphics.BitmapShader(glass, android.graphics.Shader.TileMode.CLAMP, android.graphics.Shader.TileMode.CLAMP) : null;
        int firstOpaqueRow = -1;
        if (foreground != null) {
            int[] row = new int[foreground.getWidth()];
            for (int y = 0; y < foreground.getHeight() && firstOpaqueRow < 0; y++) {
                foreground.getPixels(row, 0, row.length, 0, y, row.length, 1);
                for (int pixel : row) {
                    if ((pixel >>> 24) == 255) {
                        firstOpaqueRow = y;
                        break;
                    }
                }
            }
        }
        Bitmap clockAtlas = spec.atlas != null ? loadSceneBitmap(context, spec.atlas.assetPath, true, mask) : null;
        return new LoadedPack(spec, background, foreground, glass, glassShader, firstOpaqueRow, clockAtlas);
    }

    /** The scene with this id, else the first scene. */
    public static ThemeSpec parseScene(String id) {
        for (Object scene : scenes) {
            if (((ThemeSpec) scene).id.equals(id)) {
                return (ThemeSpec) scene;
            }
        }
        return (ThemeSpec) scenes.get(0);
    }

    // ---- PIN entry (home: locked apps, kids mode, settings)

    /**
     * A dialog asking for the 4-digit PIN over the given background: digits come from the remote's
     * number keys (PinKeyListener) or the on-screen keypad; the callback gets the PIN once it
     * matches the stored one, else the dots shake empty and "Неверный PIN" shows.
     */
    public static Dialog createPinDialog(DialogFactory self, Activity activity, String title, String message, Bitmap background, ResultCallback2 onSuccess, int mask) {
        ThemeColors theme = Prefs.getThemeColors(activity);
        Dialog dialog = new Dialog(activity, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = AppStyle.dpToPx(activity, 28f);
        column.setPadding(pad, pad, pad, pad);
        column.setBackground(Prefs.roundedBackground(activity, theme.panelColor, 18f, 0, 0f));
        TextView titleView = AppStyle.createTextView(activity, title, 22f, theme.textColor, 600, true, Prefs.getString(activity, "font"));
        TextView messageView = AppStyle.createTextView(activity, message, 15f, theme.secondaryColor, 400, false, Prefs.getString(activity, "font"));
        messageView.setGravity(Gravity.CENTER);
        column.addView(titleView);
        column.addView(messageView);
        LinearLayout dotsRow = new LinearLayout(activity);
        dotsRow.setGravity(Gravity.CENTER);
        ArrayList digits = new ArrayList();
        for (int i = 0; i < 4; i++) {
            View dot = new View(activity);
            int size = AppStyle.dpToPx(activity, 16f);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(size / 2, pad / 2, size / 2, pad / 2);
            dotsRow.addView(dot, params);
            digits.add(dot);
        }
        column.addView(dotsRow);
        Holder state = new Holder();
        state.value = "";
        LinearLayout keypad = new LinearLayout(activity);
        keypad.setOrientation(LinearLayout.VERTICAL);
        String[] rows = {"123", "456", "789", "0"};
        for (String row : rows) {
            LinearLayout line = new LinearLayout(activity);
            line.setGravity(Gravity.CENTER);
            for (char c : row.toCharArray()) {
                TextView key = AppStyle.createTextView(activity, String.valueOf(c), 20f, theme.textColor, 500, true, Prefs.getString(activity, "font"));
                key.setGravity(Gravity.CENTER);
                key.setFocusable(true);
                int keySize = AppStyle.dpToPx(activity, 52f);
                key.setOnFocusChangeListener((v, focus) -> v.setBackground(focus ? Prefs.roundedBackground(activity, theme.focusFill, 26f, 0, 0f) : null));
                key.setOnClickListener(v -> appendDigit(activity, dialog, messageView, "", String.valueOf(c), digits, onSuccess, state, theme, false));
                line.addView(key, new LinearLayout.LayoutParams(keySize, keySize));
            }
            keypad.addView(line);
        }
        column.addView(keypad);
        renderDigits(digits, activity, state, theme);
        dialog.setContentView(column);
        dialog.setOnKeyListener(new PinKeyListener(state, messageView, "", theme, false, activity, dialog, onSuccess, digits));
        dialog.show();
        return dialog;
    }

    /** The PIN dialog for an action that needs the PIN, such as more screen time: the action runs once the PIN matches. */
    public static Dialog showActionDialog(DialogFactory self, Activity activity, String title, String message, Bitmap background, Runnable action, int mask) {
        return createPinDialog(self, activity, title, message, background, pin -> {
            action.run();
            return Unit.INSTANCE;
        }, mask);
    }

    /**
     * Shows an option row of the home's Reelo options dialog as stored (InitViewsAction, the row's
     * refresher): the chosen option's label between the two arrows, or, for the row without
     * options (hasOptions false), only a "›" with the arrows hidden. The first option stands for a
     * missing value.
     */
    public static void initViews(LinearLayout row, Activity activity, TextView name, TextView value, android.widget.ImageView prev,
                                 android.widget.ImageView next, boolean hasOptions, Pair2[] options, android.widget.FrameLayout valueFrame,
                                 android.content.SharedPreferences prefs, String key, boolean booleanValues, float scale) {
        int arrows = hasOptions ? View.VISIBLE : View.GONE;
        prev.setVisibility(arrows);
        next.setVisibility(arrows);
        value.setText(hasOptions ? String.valueOf(options[UiKit.selectedIndex(prefs, key, options, booleanValues)].second) : "›");
        row.setContentDescription(name.getText() + (hasOptions ? ": " + value.getText() : ""));
    }

    /**
     * A LEFT/RIGHT press (step -1 or 1) on an option row of the home's Reelo options dialog: the
     * key's stored value moves to the neighbouring option, wrapping round, and is saved (as a
     * boolean when the options are "true"/"false"); then every row's refresher runs and onChange
     * hears of it. A row without options (disabled) changes nothing.
     */
    public static void moveSelection(boolean disabled, Dialog dialog, MenuAction openAllSettings, Pair2[] options,
                                     android.content.SharedPreferences prefs, boolean booleanValues, String key,
                                     ArrayList refreshers, BackgroundTask7 onChange, int step) {
        if (disabled || options.length == 0) {
            return;
        }
        int next = Math.floorMod(UiKit.selectedIndex(prefs, key, options, booleanValues) + step, options.length);
        String chosen = (String) options[next].first;
        if (booleanValues) {
            prefs.edit().putBoolean(key, Boolean.parseBoolean(chosen)).apply();
        } else {
            prefs.edit().putString(key, chosen).apply();
        }
        Prefs.cache.remove(key);
        for (Object refresher : refreshers) {
            ((ValueProvider) refresher).getValue();
        }
        onChange.getValue();
    }

    /**
     * A profile card's resting background (the focus border goes over it): 20 dp corners, the
     * panel colour (its glass variant when glass is on), and for the active profile an accent
     * tint with an accent outline.
     */
    public static android.graphics.drawable.GradientDrawable itemBackground(Activity activity, boolean glass, ThemeColors theme, boolean active) {
        int fill = active ? Prefs.withAlpha(0.18f, theme.accent) : glass ? theme.panelFill : theme.panelColor;
        return Prefs.roundedBackground(activity, fill, 20f, active ? theme.accent : 0, active ? 1.5f : 0f);
    }

    /**
     * A dialog with the QR code of qrContent for the phone's camera under the title, then link
     * written out for typing and the message below; the caller shows it.
     */
    public final Dialog createQrDialog(Activity activity, String title, String qrContent, String message, String link, Bitmap background) {
        ThemeColors theme = Prefs.getThemeColors(activity);
        String font = Prefs.getString(activity, "font");
        Dialog dialog = new Dialog(activity, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = AppStyle.dpToPx(activity, 28f);
        column.setPadding(pad, pad, pad, pad);
        column.setBackground(Prefs.roundedBackground(activity, theme.panelColor, 18f, 0, 0f));
        column.addView(AppStyle.createTextView(activity, title, 22f, theme.textColor, 600, true, font));
        int qrSize = AppStyle.dpToPx(activity, 200f);
        android.widget.ImageView qrView = new android.widget.ImageView(activity);
        qrView.setImageBitmap(QrEncoder.encodeToBitmap(qrSize, qrContent));
        LinearLayout.LayoutParams qrParams = new LinearLayout.LayoutParams(qrSize, qrSize);
        qrParams.setMargins(0, pad / 2, 0, pad / 2);
        column.addView(qrView, qrParams);
        column.addView(AppStyle.createTextView(activity, link, 15f, theme.accentColor, 500, true, font));
        TextView messageView = AppStyle.createTextView(activity, message, 15f, theme.secondaryColor, 400, false, font);
        messageView.setPadding(0, pad / 2, 0, 0);
        column.addView(messageView);
        dialog.setContentView(column);
        return dialog;
    }

    /**
     * Asks for a new PIN twice while none is stored (so the first dialog takes any 4 digits); when
     * both entries match the PIN is saved and onPinSet gets it, else a toast says they differ.
     */
    public final Dialog showPinPrompt(Activity activity, Bitmap background, ResultCallback2 onPinSet) {
        return createPinDialog(this, activity, "Новый PIN-код", "Введите 4 цифры", background, first -> {
            createPinDialog(this, activity, "Повторите PIN-код", "Подтвердите 4 цифры", background, second -> {
                if (first.equals(second)) {
                    Prefs.setPinCode(activity, (String) second);
                    onPinSet.invoke(second);
                } else {
                    android.widget.Toast.makeText(activity, "PIN-коды не совпали. Попробуйте ещё раз.", 0).show();
                }
                return Unit.INSTANCE;
            }, 32);
            return Unit.INSTANCE;
        }, 32);
    }

    /**
     * Adds a digit; at the fourth one the entry is checked: against pin when it is given (a new
     * PIN typed twice), else against the stored PIN.
     */
    public static void appendDigit(Activity activity, Dialog dialog, TextView display, String pin, String digit, ArrayList digits, ResultCallback2 onSuccess, Holder state, ThemeColors theme, boolean secure) {
        String entered = (String) state.value + digit;
        if (entered.length() > 4) {
            return;
        }
        state.value = entered;
        renderDigits(digits, activity, state, theme);
        if (entered.length() < 4) {
            return;
        }
        boolean matches = pin.isEmpty() ? Prefs.isAllowed(activity, entered) : pin.equals(entered);
        if (matches) {
            dialog.dismiss();
            onSuccess.invoke(entered);
        } else {
            state.value = "";
            display.setText("Неверный PIN");
            renderDigits(digits, activity, state, theme);
        }
    }

    /** Fills one dot per entered digit. */
    public static void renderDigits(ArrayList digits, Activity activity, Holder state, ThemeColors theme) {
        int entered = ((String) state.value).length();
        for (int i = 0; i < digits.size(); i++) {
            ((View) digits.get(i)).setBackground(Prefs.roundedBackground(activity, i < entered ? theme.textColor : 0, 8f, theme.secondaryColor, 1.5f));
        }
    }

    public static Dialog showDialog(Activity activity, String title, String message, List<Pair2> buttons) {
        return createConfirmDialog(activity, title, message, buttons);
    }

    /** The dialog the launcher shows now, or null. */
    public static Dialog getActiveDialog(ru.brivotra.launcher.MainActivity activity) {
        return activity.activeDialog;
    }

    /** A message with one button per (label, action) pair; a button runs its action and closes the dialog. */
    public static Dialog createConfirmDialog(Activity activity, String title, String message, List<Pair2> buttons) {
        // An AlertDialog with a message shows no items, so the message goes under the title instead.
        TextView head = new TextView(activity);
        head.setText(message == null || message.isEmpty() ? title : title + "\n" + message);
        int pad = AppStyle.dpToPx(activity, 20f);
        head.setPadding(pad, pad, pad, pad / 2);
        head.setTextSize(18f);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setCustomTitle(head);
        String[] labels = new String[buttons.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = String.valueOf(buttons.get(i).first);
        }
        AlertDialog dialog = builder.setItems(labels, (d, which) -> ((ValueProvider) buttons.get(which).second).getValue()).create();
        dialog.show();
        return dialog;
    }

    /**
     * The dialog of a found update: the version as the title, the release title as the message, one
     * button per (label, action) pair; onDismiss runs when the dialog goes away.
     */
    public final Dialog buildUpdateDialog(Activity activity, String versionName, String releaseTitle, List buttons, Bitmap background, ValueProvider onDismiss) {
        Dialog dialog = createConfirmDialog(activity, "Доступна версия " + versionName, releaseTitle, buttons);
        dialog.setOnDismissListener(d -> onDismiss.getValue());
        return dialog;
    }

    public static Dialog buildDialog(Activity activity, String title, String message, List buttons) {
        return createConfirmDialog(activity, title, message, buttons);
    }

    public static Dialog createDialog(Activity activity, String title, String message, List buttons) {
        return createConfirmDialog(activity, title, message, buttons);
    }

    public static Dialog createListDialog(Activity activity, String title, String message, List buttons) {
        return createConfirmDialog(activity, title, message, buttons);
    }

    public static Dialog showChoiceDialog(Activity activity, String title, String message, List buttons) {
        return createConfirmDialog(activity, title, message, buttons);
    }

    public static Dialog popupDialog(Activity activity, String title, String message, List buttons) {
        return createConfirmDialog(activity, title, message, buttons);
    }

    /** A TV (leanback) device, where the system hides the home-app chooser. */
    public static boolean isTelevision(Activity activity) {
        return activity.getPackageManager().hasSystemFeature(android.content.pm.PackageManager.FEATURE_LEANBACK);
    }

    // ---- YaOS home mode (YaosBootReceiver, YaosHomeService) and special-access checks

    /** True while YaosHomeService runs. */
    public static volatile boolean yaosHomeActive;

    /** The user turned YaOS home mode on: the boot receiver is explicitly enabled. */
    public static boolean isHomeKeyEnabled(android.content.Context context) {
        return context.getPackageManager().getComponentEnabledSetting(
                new android.content.ComponentName(context, ru.brivotra.launcher.YaosBootReceiver.class))
                == android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
    }

    /** A re-grant of the YaOS home permissions over ADB is awaited (its success shows the "restored" text once). */
    public static boolean isRestorePending(android.content.Context context) {
        return context.getSharedPreferences("home", 0).getBoolean("yaos_restore_pending", false);
    }

    public static void setRestorePending(android.content.Context context, boolean pending) {
        context.getSharedPreferences("home", 0).edit().putBoolean("yaos_restore_pending", pending).apply();
    }

    /** The app may read usage stats (special access "Usage access"). */
    public static boolean hasUsageAccess(android.content.Context context) {
        android.app.AppOpsManager appOps = context.getSystemService(android.app.AppOpsManager.class);
        if (appOps == null) return false;
        return appOps.unsafeCheckOpNoThrow(android.app.AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(),
                context.getPackageName()) == android.app.AppOpsManager.MODE_ALLOWED;
    }

    /** The app may draw over other apps. */
    public static boolean canDrawOverlays(android.content.Context context) {
        return android.provider.Settings.canDrawOverlays(context);
    }

    /** The device runs YaOS, whose own home screen the service replaces. */
    public static boolean canRedirectHome(android.content.Context context) {
        for (Object pkg : HomePackages.HOME_PACKAGES) {
            try {
                context.getPackageManager().getPackageInfo((String) pkg, 0);
                return true;
            } catch (android.content.pm.PackageManager.NameNotFoundException ignored) {
            }
        }
        return false;
    }

    /** Everything YaosHomeService needs still holds. */
    public static boolean shouldKeepRunning(android.content.Context context) {
        return isHomeKeyEnabled(context) && hasUsageAccess(context) && canRedirectHome(context)
                && !LauncherMigration.INSTANCE.needsMigration(context) && !LauncherMigration.isLegacyHandoffDone(context);
    }

    /** Starts YaosHomeService when home mode is on and allowed; returns whether it was started. */
    public static boolean startYaosHome(android.content.Context context, boolean afterBoot) {
        if (!shouldKeepRunning(context)) return false;
        try {
            context.startForegroundService(new android.content.Intent(context, ru.brivotra.launcher.YaosHomeService.class));
            return true;
        } catch (Throwable th) {
            return false;
        }
    }

    // ---- wallpaper catalogue (WallpaperLoader)

    /** The wallpaper disk cache under cacheDir/wallpapers, 64 MiB, created once. */
    public static DiskLruCache r(android.content.Context context) {
        DiskLruCache cache = WallpaperLoader.diskCacheInstance;
        if (cache == null) {
            synchronized (WallpaperLoader.class) {
                cache = WallpaperLoader.diskCacheInstance;
                if (cache == null) {
                    cache = new DiskLruCache(new java.io.File(context.getApplicationContext().getCacheDir(), "wallpapers"), 67108864L, 4);
                    WallpaperLoader.diskCacheInstance = cache;
                }
            }
        }
        return cache;
    }

    /** AppIconLoader's disk cache of rendered app icons, under cacheDir/app-icons, 16 MiB, shared by every loader. */
    public static DiskLruCache openIconCache(android.content.Context context) {
        DiskLruCache cache = AppIconLoader.sharedIconCache;
        if (cache == null) {
            synchronized (AppIconLoader.lock) {
                cache = AppIconLoader.sharedIconCache;
                if (cache == null) {
                    cache = new DiskLruCache(new java.io.File(context.getApplicationContext().getCacheDir(), "app-icons"), 16777216L, 4);
                    AppIconLoader.sharedIconCache = cache;
                }
            }
        }
        return cache;
    }

    /** AppIconLoader's disk cache of banner images, under cacheDir/app-banners, 16 MiB, shared by every loader. */
    public static DiskLruCache openLabelCache(android.content.Context context) {
        DiskLruCache cache = AppIconLoader.sharedLabelCache;
        if (cache == null) {
            synchronized (AppIconLoader.lock) {
                cache = AppIconLoader.sharedLabelCache;
                if (cache == null) {
                    cache = new DiskLruCache(new java.io.File(context.getApplicationContext().getCacheDir(), "app-banners"), 16777216L, 4);
                    AppIconLoader.sharedLabelCache = cache;
                }
            }
        }
        return cache;
    }

    /** The catalogue: one photo item per bundled image under wallpapers/ (thumbnails aside), read once. */
    public static List o(android.content.Context context) {
        ArrayList list = WallpaperLoader.cachedPhotos;
        if (list != null) return list;
        synchronized (WallpaperLoader.class) {
            if (WallpaperLoader.cachedPhotos != null) return WallpaperLoader.cachedPhotos;
            list = new ArrayList();
            String[] names;
            try {
                names = context.getAssets().list("wallpapers");
            } catch (java.io.IOException e) {
                names = null;
            }
            if (names != null) {
                java.util.Arrays.sort(names);
                java.util.Set<String> all = new java.util.HashSet<>(java.util.Arrays.asList(names));
                for (String name : names) {
                    int dot = name.lastIndexOf('.');
                    if (dot <= 0 || name.substring(0, dot).endsWith("-thumb")) continue;
                    String base = name.substring(0, dot);
                    String thumb = all.contains(base + "-thumb.webp") ? "wallpapers/" + base + "-thumb.webp" : "";
                    list.add(new MediaItem(base, base, "", "photo", "", "wallpapers/" + name, thumb, ""));
                }
            }
            WallpaperLoader.cachedPhotos = list;
            WallpaperLoader.initialized.set(true);
            return list;
        }
    }

    /** The quick-settings panel (Navigator's overlay or dialog) is on screen. */
    public static boolean isShowing(android.content.Context context) {
        return Navigator.isOverlayShowing();
    }

    /** Light trim (RedeskApp.clearLightCaches): drops the wallpaper catalogue; o() reads it again. */
    public static void trimCaches() {
        synchronized (WallpaperLoader.class) {
            WallpaperLoader.cachedPhotos = null;
            WallpaperLoader.initialized.set(false);
        }
    }

    /** Full release (RedeskApp.clearMemoryCaches): also the disk-cache index, the dialog backdrop and the scenes. */
    public static void releaseCaches() {
        trimCaches();
        synchronized (WallpaperLoader.class) {
            WallpaperLoader.diskCacheInstance = null;
        }
        GlassManager.cachedWallpaper = null;
        sceneBitmaps.evictAll();
    }

    /** Whether a wallpaper id names a catalogue photo bundled with the app (read from assets, no network). */
    public static boolean isLocalPhoto(String id) {
        List items = WallpaperLoader.cachedPhotos;
        if (items == null) return false;
        for (Object o : items) {
            MediaItem item = (MediaItem) o;
            if (item.id.equals(id)) return item.assetPath.length() > 0;
        }
        return false;
    }

    /**
     * The wallpaper rotation period of a wallRotation value: a number with an optional unit s, m
     * (the default), h or d; "tod" (time of day) is checked every hour; anything else ("open",
     * off, blank) gives 0, no timed rotation.
     */
    public static long intervalMillis(String rotation) {
        if (rotation == null) return 0L;
        String value = rotation.trim().toLowerCase(java.util.Locale.ROOT);
        if (value.equals("tod")) return 3600000L;
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d+)\\s*([smhd]?)").matcher(value);
        if (!m.matches()) return 0L;
        long n = Long.parseLong(m.group(1));
        switch (m.group(2)) {
            case "s": return n * 1000L;
            case "h": return n * 3600000L;
            case "d": return n * 86400000L;
            default: return n * 60000L;
        }
    }

    // ---- glass blur (GlassManager.b): box blur over a 320x180 ARGB buffer, rows then columns

    static final int BLUR_W = 320, BLUR_H = 180, BLUR_RADIUS = 4;

    /** Horizontal box blur of every row of src into dst, edges clamped; alpha becomes opaque. */
    public static void blurRows(int[] src, int[] dst) {
        int div = BLUR_RADIUS * 2 + 1;
        for (int y = 0; y < BLUR_H; y++) {
            int row = y * BLUR_W, r = 0, g = 0, b = 0;
            for (int i = -BLUR_RADIUS; i <= BLUR_RADIUS; i++) {
                int p = src[row + Math.min(Math.max(i, 0), BLUR_W - 1)];
                r += (p >> 16) & 255; g += (p >> 8) & 255; b += p & 255;
            }
            for (int x = 0; x < BLUR_W; x++) {
                dst[row + x] = 0xFF000000 | ((r / div) << 16) | ((g / div) << 8) | (b / div);
                int out = src[row + Math.max(x - BLUR_RADIUS, 0)];
                int in = src[row + Math.min(x + BLUR_RADIUS + 1, BLUR_W - 1)];
                r += ((in >> 16) & 255) - ((out >> 16) & 255);
                g += ((in >> 8) & 255) - ((out >> 8) & 255);
                b += (in & 255) - (out & 255);
            }
        }
    }

    /** Vertical box blur of src into dst, keeping one running red, green and blue sum per column. */
    public static void blurColumns(int[] src, int[] dst, int[] sumsR, int[] sumsG, int[] sumsB) {
        int div = BLUR_RADIUS * 2 + 1;
        java.util.Arrays.fill(sumsR, 0);
        java.util.Arrays.fill(sumsG, 0);
        java.util.Arrays.fill(sumsB, 0);
        for (int i = -BLUR_RADIUS; i <= BLUR_RADIUS; i++) {
            int row = Math.min(Math.max(i, 0), BLUR_H - 1) * BLUR_W;
            for (int x = 0; x < BLUR_W; x++) {
                int p = src[row + x];
                sumsR[x] += (p >> 16) & 255; sumsG[x] += (p >> 8) & 255; sumsB[x] += p & 255;
            }
        }
        for (int y = 0; y < BLUR_H; y++) {
            int row = y * BLUR_W;
            int outRow = Math.max(y - BLUR_RADIUS, 0) * BLUR_W;
            int inRow = Math.min(y + BLUR_RADIUS + 1, BLUR_H - 1) * BLUR_W;
            for (int x = 0; x < BLUR_W; x++) {
                dst[row + x] = 0xFF000000 | ((sumsR[x] / div) << 16) | ((sumsG[x] / div) << 8) | (sumsB[x] / div);
                int out = src[outRow + x], in = src[inRow + x];
                sumsR[x] += ((in >> 16) & 255) - ((out >> 16) & 255);
                sumsG[x] += ((in >> 8) & 255) - ((out >> 8) & 255);
                sumsB[x] += (in & 255) - (out & 255);
            }
        }
    }

    // ---- card backdrops of the grid home

    /** The card backdrop that the "material" setting names; "soft", the default, for any other value. */
    public static BackdropStyle fromSettings(String material, boolean darkTheme) {
        switch (material) {
            case "none":
                return BackdropStyle.NONE;
            case "frost":
                return BackdropStyle.FROST;
            case "tint":
                return BackdropStyle.TINT;
            default:
                return BackdropStyle.SOFT;
        }
    }

    /** The card outline colour for a stroke seed (Prefs.getStrokeSeed): none, the border, or the accent for "tint". */
    public static int strokeColor(ThemeColors colors, int seed) {
        switch (seed) {
            case 0:
                return 0;
            case 3:
                return ThemeColors.withAlpha(colors.accent, 0x99);
            default:
                return colors.borderColor;
        }
    }

    /**
     * Encodes subtitle cues (TextCue) and their duration as the bytes of one sample: a Bundle with
     * the list of cue bundles under "c" and the duration under "d", marshalled through a Parcel.
     */
    public static byte[] encodeItems(ImmutableList cues, long durationUs) {
        ArrayList<android.os.Bundle> bundles = new ArrayList<>(cues.size());
        for (Object item : cues) {
            TextCue cue = (TextCue) item;
            android.os.Bundle bundle = new android.os.Bundle();
            bundle.putCharSequence("text", cue.text);
            bundle.putString("textAlignment", cue.textAlignment == null ? null : cue.textAlignment.name());
            bundle.putString("multiRowAlignment", cue.multiRowAlignment == null ? null : cue.multiRowAlignment.name());
            bundle.putParcelable("bitmap", cue.bitmap);
            bundle.putFloat("line", cue.line);
            bundle.putInt("lineType", cue.lineType);
            bundle.putInt("lineAnchor", cue.lineAnchor);
            bundle.putFloat("position", cue.position);
            bundle.putInt("positionAnchor", cue.positionAnchor);
            bundle.putInt("textSizeType", cue.textSizeType);
            bundle.putFloat("textSize", cue.textSize);
            bundle.putFloat("size", cue.size);
            bundle.putFloat("bitmapHeight", cue.bitmapHeight);
            bundle.putBoolean("windowColorSet", cue.windowColorSet);
            bundle.putInt("windowColor", cue.windowColor);
            bundle.putInt("verticalType", cue.verticalType);
            bundle.putFloat("shearDegrees", cue.shearDegrees);
            bundle.putInt("zIndex", cue.zIndex);
            bundles.add(bundle);
        }
        android.os.Bundle sample = new android.os.Bundle();
        sample.putParcelableArrayList("c", bundles);
        sample.putLong("d", durationUs);
        android.os.Parcel parcel = android.os.Parcel.obtain();
        try {
            parcel.writeBundle(sample);
            return parcel.marshall();
        } finally {
            parcel.recycle();
        }
    }

    // ---- home dialogs: the tabbed profile editor and the app-search keypad

    /**
     * Redraws the tabbed editor dialog from its shared state: the name (name.value) as the title,
     * the option switch from option.enabled, and, of the pages in the content frame (one a tab),
     * only the chosen tab's page. Called after a tab is chosen (ItemClickListener3), the option
     * flipped (ProfileClickListener) or a new name typed (TextInputCallback).
     */
    public static void showTabContent(BooleanHolder option, android.widget.FrameLayout content, Holder name, MutableInt tab, Holder choice,
                                      ru.brivotra.launcher.MainActivity activity, float scale, TextView titleView, TextView summaryView,
                                      TextView hintView, SettingsRow optionSwitch) {
        titleView.setText((String) name.value);
        optionSwitch.setChecked(option.enabled);
        for (int i = 0; i < content.getChildCount(); i++) {
            content.getChildAt(i).setVisibility(i == tab.value ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Builds the tab buttons of the tabbed editor dialog again: one button a page of the content
     * frame, labelled with the page's content description, the chosen one (tab.value) marked;
     * tabViews then holds the buttons in order. A click on a button chooses its tab and focuses it.
     */
    public static void buildTabButtons(LinearLayout tabRow, ArrayList tabViews, MutableInt tab, ru.brivotra.launcher.MainActivity activity,
                                       int tabSize, boolean compact, android.widget.FrameLayout content, Holder name, Holder choice,
                                       BooleanHolder option, float scale, TextView titleView, TextView summaryView, TextView hintView,
                                       SettingsRow optionSwitch) {
        ThemeColors theme = Prefs.getThemeColors(activity);
        tabRow.removeAllViews();
        tabViews.clear();
        int padH = AppStyle.dpToPx(activity, compact ? 10f : 16f);
        int padV = AppStyle.dpToPx(activity, compact ? 4f : 8f);
        for (int i = 0; i < content.getChildCount(); i++) {
            boolean chosen = i == tab.value;
            CharSequence label = content.getChildAt(i).getContentDescription();
            TextView button = AppStyle.createTextView(activity, label == null ? "" : label.toString(), tabSize,
                    chosen ? theme.textColor : theme.secondaryColor, chosen ? 600 : 400, true, Prefs.getString(activity, "font"));
            button.setGravity(Gravity.CENTER);
            button.setFocusable(true);
            button.setClickable(true);
            button.setPadding(padH, padV, padH, padV);
            android.graphics.drawable.Drawable rest = chosen ? Prefs.roundedBackground(activity, theme.panelColor, 18f, theme.accent, 1.5f) : null;
            button.setBackground(rest);
            button.setOnFocusChangeListener((v, focus) -> v.setBackground(focus ? Prefs.roundedBackground(activity, theme.focusFill, 18f) : rest));
            button.setOnClickListener(new ItemClickListener3(tab, i, tabViews, i, content, name, choice, option, activity, scale, titleView,
                    summaryView, hintView, optionSwitch, tabRow, tabSize, compact));
            tabRow.addView(button);
            tabViews.add(button);
        }
    }

    /**
     * Redraws the app-search keypad dialog after its text (text.value) changed, by an on-screen key
     * (KeypadKeyListener) or a remote key (TextEntryKeyListener): the text in textView (in capitals
     * on an uppercase keypad), and in resultRow up to maxResults apps of the loader's list whose
     * label holds the text, in any case (resultViews and results get their tiles and apps). A tile
     * closes the dialog and hands its app to onPick.
     */
    public static void refreshKeypad(int tileWidth, int tileHeight, int iconSize, int labelGap, int spacing, int maxResults, Activity activity,
                                     Dialog dialog, LinearLayout resultRow, TextView textView, ArrayList resultViews, ArrayList results,
                                     AppIconLoader loader, LauncherCallback onPick, Holder text, Holder state1, Holder state2, Holder state3,
                                     Holder state4, Holder state5, ThemeColors theme, boolean uppercase) {
        String typed = (String) text.value;
        textView.setText(uppercase ? typed.toUpperCase(java.util.Locale.ROOT) : typed);
        resultRow.removeAllViews();
        resultViews.clear();
        results.clear();
        String needle = typed.trim().toLowerCase(java.util.Locale.ROOT);
        if (needle.isEmpty()) {
            return;
        }
        for (Object item : loader.loadCachedApps()) {
            if (results.size() >= maxResults) {
                break;
            }
            AppEntry app = (AppEntry) item;
            if (!app.label.toLowerCase(java.util.Locale.ROOT).contains(needle)) {
                continue;
            }
            LinearLayout tile = new LinearLayout(activity);
            tile.setOrientation(LinearLayout.VERTICAL);
            tile.setGravity(Gravity.CENTER);
            tile.setFocusable(true);
            tile.setClickable(true);
            tile.setContentDescription(app.label);
            android.widget.ImageView icon = new android.widget.ImageView(activity);
            IconHelper.bindIcon(activity, app, icon, theme.textColor, loader, false, null, null, null, 480);
            tile.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));
            TextView label = AppStyle.createTextView(activity, app.label, 14f, theme.textColor, 400, true, Prefs.getString(activity, "font"));
            label.setGravity(Gravity.CENTER);
            label.setMaxLines(1);
            LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(-1, -2);
            labelParams.topMargin = labelGap;
            tile.addView(label, labelParams);
            tile.setOnFocusChangeListener((v, focus) -> v.setBackground(focus ? Prefs.roundedBackground(activity, theme.focusFill, 14f) : null));
            tile.setOnClickListener(new ActionClickListener2(dialog, onPick, app, (byte) 4));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(tileWidth, tileHeight);
            params.setMarginEnd(spacing);
            resultRow.addView(tile, params);
            resultViews.add(tile);
            results.add(app);
        }
    }

    /**
     * Builds the keys of the app-search keypad again in keypad: the Cyrillic letters when
     * cyrillic.enabled, else the Latin ones, columns keys a row, then a row of "lang", "space" and
     * "del"; each key gets a KeypadKeyListener with its own row and column (row -1 for that last
     * row, whose place moves with the number of letter rows). With refocus the key at (focusRow,
     * focusColumn) takes focus (the "lang" key that asked for the rebuild). Then the text and
     * results are redrawn.
     */
    public static void rebuildKeypad(android.widget.FrameLayout keypad, BooleanHolder cyrillic, int focusRow, int focusColumn, Activity activity,
                                     Holder state5, Holder state4, ThemeColors theme, boolean uppercase, int columns, Holder text,
                                     Holder state3, LinearLayout resultRow, TextView textView, ArrayList resultViews, ArrayList results,
                                     Holder state1, Holder state2, AppIconLoader loader, int tileWidth, int tileHeight, int iconSize,
                                     int labelGap, int spacing, Dialog dialog, LauncherCallback onPick, int maxResults, boolean refocus) {
        String[] letters = cyrillic.enabled ? SearchKeyboard.cyrillicLower : SearchKeyboard.latinLower;
        ArrayList<String[]> keyRows = new ArrayList<>();
        for (int start = 0; start < letters.length; start += Math.max(1, columns)) {
            keyRows.add(java.util.Arrays.copyOfRange(letters, start, Math.min(start + Math.max(1, columns), letters.length)));
        }
        keyRows.add(new String[]{"lang", "space", "del"});
        keypad.removeAllViews();
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        int keyGap = AppStyle.dpToPx(activity, 4f);
        View focusKey = null;
        for (int r = 0; r < keyRows.size(); r++) {
            LinearLayout row = new LinearLayout(activity);
            row.setGravity(Gravity.CENTER);
            String[] keys = keyRows.get(r);
            for (int c = 0; c < keys.length; c++) {
                String key = keys[c];
                boolean control = r == keyRows.size() - 1;
                int rowIndex = control ? -1 : r;
                String label = !control ? (uppercase ? key.toUpperCase(java.util.Locale.ROOT) : key)
                        : key.equals("lang") ? (cyrillic.enabled ? "EN" : "RU") : key.equals("space") ? "Пробел" : "⌫";
                TextView button = SearchKeyboard.createKey(activity, label, control, false, null);
                button.setOnClickListener(new KeypadKeyListener(key, cyrillic, text, keypad, rowIndex, c, activity, state5, state4, theme, uppercase,
                        columns, state3, resultRow, textView, resultViews, results, state1, state2, loader, tileWidth, tileHeight,
                        iconSize, labelGap, spacing, dialog, onPick, maxResults));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
                params.setMargins(keyGap, keyGap, keyGap, keyGap);
                row.addView(button, params);
                if (rowIndex == focusRow && c == focusColumn) {
                    focusKey = button;
                }
            }
            column.addView(row);
        }
        keypad.addView(column);
        if (refocus && focusKey != null) {
            focusKey.requestFocus();
        }
        refreshKeypad(tileWidth, tileHeight, iconSize, labelGap, spacing, maxResults, activity, dialog, resultRow, textView, resultViews,
                results, loader, onPick, text, state1, state2, state3, state4, state5, theme, uppercase);
    }
}
