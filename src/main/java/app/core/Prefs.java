// Reads and writes the launcher's "home" settings (string values cached, defaults from ThemePresets),
// answers the kids-mode, PIN and lock questions they imply, and makes the rounded backgrounds,
// theme colours and motion curves the screens draw with.
package app.core;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.animation.PathInterpolator;

import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Serves the launcher's settings as static helpers over the "home" SharedPreferences file. String
 * reads go through getString, which fills the shared cache from the stored value or the
 * ThemePresets default. putString, moveToFront and applyTheme update or clear that cache along
 * with the file. getPrefs registers cacheListener each time, so changes made elsewhere evict
 * entries. Package sets and the recent list are parsed from "|"-joined strings and kept in
 * volatile fields, while the other methods derive flags, colours, drawables and text from the
 * values; many public names simply forward to one implementation.
 */
public abstract class Prefs {
    /** String settings as last read; SettingsChangeListener drops an entry when its key changes. */
    public static final Map<String, String> cache = new ConcurrentHashMap<>();
    /**
     * Filled on first read by getLockedApps. It is volatile so a set built on one thread is seen
     * whole by others; two threads racing both build equal sets from the same string, and the last
     * write wins.
     */
    public static volatile Set<String> lockedApps;
    public static volatile Set<String> kidsApps;
    public static volatile List<String> recentApps;

    /**
     * Control points (0.2, 0, 0, 1) give a quick start that settles slowly; the next four names
     * all share this one instance.
     */
    public static final PathInterpolator DEFAULT_INTERPOLATOR = new PathInterpolator(0.2f, 0.0f, 0.0f, 1.0f);
    public static final PathInterpolator INTERPOLATOR = DEFAULT_INTERPOLATOR;
    public static final PathInterpolator defaultInterpolator = DEFAULT_INTERPOLATOR;
    public static final PathInterpolator interpolator = DEFAULT_INTERPOLATOR;
    public static final PathInterpolator standardInterpolator = DEFAULT_INTERPOLATOR;
    /**
     * Control points (0.4, 0, 0.2, 1); pathInterpolator below is the same instance.
     */
    public static final PathInterpolator fastOutSlowIn = new PathInterpolator(0.4f, 0.0f, 0.2f, 1.0f);
    public static final PathInterpolator pathInterpolator = fastOutSlowIn;
    public static final PathInterpolator focusInterpolator = new PathInterpolator(0.3f, 0.0f, 0.1f, 1.0f);
    public static final PathInterpolator easeInterpolator = new PathInterpolator(0.25f, 0.1f, 0.25f, 1.0f);
    public static final PathInterpolator fadeInterpolator = new PathInterpolator(0.0f, 0.0f, 0.2f, 1.0f);
    public static final PathInterpolator pressInterpolator = new PathInterpolator(0.3f, 0.0f, 0.7f, 1.0f);

    /** Card colours picked by a key's hash; profiles take theirs from palette. */
    public static final int[] ADJ = {0xFF3D7BF7, 0xFFE5484D, 0xFF30A46C, 0xFFF76B15, 0xFF8E4EC6, 0xFF12A594, 0xFFD6409F, 0xFFFFB224, 0xFF0091FF, 0xFF6E56CF};
    public static final int[] palette = {0xFF5B8DEF, 0xFFEF6F6C, 0xFF4CB782, 0xFFF2A541, 0xFFA77BDB, 0xFF3FB8C4, 0xFFE57AB0, 0xFF8C9BAB};

    /** Drops cache entries as "home" keys change, also when code writes the file straight (kind 2). */
    public static final SettingsChangeListener cacheListener = new SettingsChangeListener((byte) 2);

    /**
     * Registers cacheListener on every call. SharedPreferences keeps its listeners in a weak map
     * keyed by the listener, so registering the same static object again adds it only once.
     */
    public static SharedPreferences getPrefs(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("home", 0);
        prefs.registerOnSharedPreferenceChangeListener(cacheListener);
        return prefs;
    }

    // ---- plain values

    public static String getString(Context context, String key) {
        // A hit returns without reading the file; entries leave only through cacheListener,
        // applyTheme's clear or setInputName.
        String cached = cache.get(key);
        if (cached != null) {
            return cached;
        }
        // The preset default is used only when it is a String; any other type, or no default at
        // all, falls back to the empty string.
        Object fallback = ThemePresets.defaultSettings.get(key);
        String value = getPrefs(context).getString(key, fallback instanceof String ? (String) fallback : "");
        // Guards against null because ConcurrentHashMap rejects null values; with this, getString
        // never returns null.
        if (value == null) {
            value = "";
        }
        cache.put(key, value);
        return value;
    }

    /**
     * Aliases of getString that behave identically.
     */
    public static String get(Context context, String key) { return getString(context, key); }
    public static String getPref(Context context, String key) { return getString(context, key); }
    public static String getStringPref(Context context, String key) { return getString(context, key); }
    public static String stringPref(Context context, String key) { return getString(context, key); }

    public static boolean getBoolean(Context context, String key, boolean fallback) {
        return getPrefs(context).getBoolean(key, fallback);
    }

    public static void putString(Context context, String key, String value) {
        // Each write also stamps uiRevision with the current time, so the file changes even when
        // the value written equals the stored one.
        getPrefs(context).edit().putString(key, value).putLong("uiRevision", System.currentTimeMillis()).apply();
        // The cache takes the new value at once, so the next getString returns it from memory
        // without touching the file.
        cache.put(key, value);
    }

    public static void put(Context context, String key, String value) { putString(context, key, value); }
    public static void putValue(Context context, String key, String value) { putString(context, key, value); }
    public static void setPref(Context context, String key, String value) { putString(context, key, value); }

    /**
     * Booleans are never cached; getBoolean reads the file on every call.
     */
    public static void putBoolean(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).putLong("uiRevision", System.currentTimeMillis()).apply();
    }

    public static void setFlag(Context context, String key, boolean value) { putBoolean(context, key, value); }

    /** A "|"-joined package set, read once and kept until the setting changes. */
    static Set<String> packageSet(Context context, String key) {
        // LinkedHashSet keeps first-seen order and drops duplicates, and empty parts are skipped,
        // so "" gives an empty set and "a||b" gives {a, b}.
        Set<String> set = new LinkedHashSet<>();
        for (String part : getString(context, key).split("\\|")) {
            if (!part.isEmpty()) {
                set.add(part);
            }
        }
        return set;
    }

    public static Set<String> getLockedApps(Context context) {
        // The volatile field is read once into a local, so the null check and the return use the
        // same reference.
        Set<String> set = lockedApps;
        if (set == null) {
            set = packageSet(context, "lockedApps");
            lockedApps = set;
        }
        return set;
    }

    public static Set<String> getLockedPackages(Context context) { return getLockedApps(context); }

    public static boolean hasLockedApps(Context context) {
        return !getLockedApps(context).isEmpty();
    }

    /** The chosen theme preset's id. */
    public static String getThemeId(Context context) {
        return getString(context, "theme");
    }

    /** The background kind: dark, light, photo, video or scene. */
    public static String getBackgroundMode(Context context) {
        return getString(context, "bg");
    }

    /** Keeps a renamed input's label in the string cache under its stored key. */
    public static void setInputName(Context context, String inputId, String name) {
        // The input id is URI-encoded to build the key, so an id containing ":" or "/" still
        // yields one flat key.
        String key = "inputName:" + android.net.Uri.encode(inputId);
        // Only the cache changes here: an empty name removes the entry, so the next getString
        // reads that key from the file again.
        if (name.length() == 0) {
            cache.remove(key);
        } else {
            cache.put(key, name);
        }
    }

    public static Set<String> getKidsApps(Context context) {
        Set<String> set = kidsApps;
        if (set == null) {
            set = packageSet(context, "kidsApps");
            kidsApps = set;
        }
        return set;
    }

    /** The recently opened app keys, newest first ("|"-joined in recentApps). */
    public static List<String> getRecentApps(Context context) {
        List<String> list = recentApps;
        if (list == null) {
            // Built from the set, so a key repeated in the stored string appears only once in the
            // list.
            list = new java.util.ArrayList<>(packageSet(context, "recentApps"));
            recentApps = list;
        }
        return list;
    }

    /** Puts an app first in the recent list, which keeps at most 12. */
    public static void moveToFront(Context context, String key) {
        // Works on a copy, so a list handed out earlier by getRecentApps is not changed under its
        // holder.
        List<String> list = new java.util.ArrayList<>(getRecentApps(context));
        // Removing first keeps a key from appearing twice: [a, b, c] moving b gives [b, a, c].
        list.remove(key);
        list.add(0, key);
        // Drops the oldest entries from the end until 12 remain.
        while (list.size() > 12) {
            list.remove(list.size() - 1);
        }
        String joined = String.join("|", list);
        // Unlike putString, no uiRevision stamp is written with this value.
        getPrefs(context).edit().putString("recentApps", joined).apply();
        cache.put("recentApps", joined);
        recentApps = list;
    }

    /** The per-app icon choice ("original", "mono", "mark:NAME"); empty when the global style applies. */
    public static String getAppIconStyle(Context context, String key) {
        // Read straight from the file, bypassing the string cache.
        String value = getPrefs(context).getString("appIcon:" + key, "");
        return value == null ? "" : value;
    }

    public static String resolveIcon(Context context, String key) { return getAppIconStyle(context, key); }
    public static String getIconOverride(Context context, String key) { return getAppIconStyle(context, key); }

    // ---- kids mode, PIN and locks

    public static boolean isKidsMode(Context context) {
        return getBoolean(context, "kidsMode", false);
    }

    public static boolean isBlocked(Context context) { return isKidsMode(context); }
    public static boolean isSuppressed(Context context) { return isKidsMode(context); }
    public static boolean isUiSuppressed(Context context) { return isKidsMode(context); }
    public static boolean shouldSuppressOverlay(Context context) { return isKidsMode(context); }
    public static boolean isLockedDown(Context context) { return isKidsMode(context); }
    public static boolean isRestrictedMode(Context context) { return isKidsMode(context); }
    /** The home can't be handed to another launcher while kids mode keeps it. */
    public static boolean isHomeLocked(Context context) { return isKidsMode(context); }

    /** The stored form of a PIN: SHA-256 hex of a salted text, so the PIN itself is never kept. */
    static String hashPin(String pin) {
        try {
            // The text hashed is a fixed prefix followed by the PIN, as UTF-8. The 32 digest bytes
            // become 64 lowercase hex digits.
            byte[] hash = java.security.MessageDigest.getInstance("SHA-256")
                    .digest(("redesk-pin:" + pin).getBytes(java.nio.charset.StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                // b & 0xFF turns the signed byte into 0..255, so -1 prints as "ff" and not as a
                // sign-extended value.
                hex.append(String.format(java.util.Locale.ROOT, "%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this branch is not expected; the
            // checked exception is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    public static boolean hasPin(Context context) {
        // An absent hash and an empty one both mean no PIN.
        String hash = getPrefs(context).getString("pinHash", "");
        return hash != null && !hash.isEmpty();
    }

    public static boolean isPinSet(Context context) { return hasPin(context); }
    public static boolean isPinEnabled(Context context) { return hasPin(context); }
    public static boolean isLocked(Context context) { return hasPin(context); }

    /** The PIN typed matches the stored one, or no PIN is set. */
    public static boolean isAllowed(Context context, String pin) {
        // With no PIN any input passes; otherwise the typed PIN is hashed the same way and
        // compared with the stored hex string.
        return !hasPin(context) || hashPin(pin).equals(getPrefs(context).getString("pinHash", ""));
    }

    public static boolean isAllowedFor(Context context, String pin) { return isAllowed(context, pin); }

    /** In kids mode only the kids apps (and the launcher itself) may open. */
    public static boolean isAllowed(Context context, ComponentName component) {
        // Outside kids mode, or for the launcher's own package, every component may open.
        if (!isKidsMode(context) || component.getPackageName().equals(context.getPackageName())) {
            return true;
        }
        return getKidsApps(context).contains(component.getPackageName());
    }

    /** Stores a new PIN; an empty one removes the PIN. */
    public static void setPinCode(Context context, String pin) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        // The key is removed rather than storing an empty hash, which leaves hasPin false.
        if (pin.isEmpty()) {
            editor.remove("pinHash");
        } else {
            editor.putString("pinHash", hashPin(pin));
        }
        editor.putLong("uiRevision", System.currentTimeMillis()).apply();
    }

    public static void save(Context context, String pin) { setPinCode(context, pin); }

    /** Whether leaving or changing a profile asks for the PIN: only when one is set. */
    public static boolean isPickerEnabled(Context context) {
        return hasPin(context);
    }

    public static boolean hasSession(Context context) {
        // Looks in a separate preferences file for an access value; any non-null string counts as
        // a session.
        return context.getSharedPreferences("alice", 0).getString("access", null) != null;
    }

    // ---- look

    public static boolean isDark(Context context) {
        // Anything other than "light" counts as dark, including an empty value.
        return !getString(context, "bg").equals("light");
    }

    public static boolean isDarkMode(Context context) { return isDark(context); }

    public static boolean isGlassEnabled(Context context) {
        return getString(context, "focusStyle").equals("glass") && !getBoolean(context, "reduceTransparency", false);
    }

    public static boolean isBlurEnabled(Context context) {
        // Blur needs three things at once: a material other than none, reduceTransparency off, and
        // a device LauncherModelProvider does not rate as potato tier.
        return !getString(context, "material").equals("none") && !getBoolean(context, "reduceTransparency", false)
                && !LauncherModelProvider.isPotatoTier(context);
    }

    public static boolean isShadowEnabled(Context context) {
        return getBoolean(context, "glow", false);
    }

    public static boolean shadowEnabled(Context context) { return isShadowEnabled(context); }

    public static boolean isAnimationEnabled(Context context) {
        return AppStyle.isMotionEnabled(context);
    }

    public static boolean isCompactMode(Context context) {
        return getString(context, "textSize").equals("small");
    }

    public static boolean isQuietMode(Context context) {
        return getBoolean(context, "quietMode", false);
    }

    public static boolean isScreensaver(Context context) {
        return getString(context, "bg").equals("scene");
    }

    public static boolean isBackgroundEnabled(Context context) {
        String bg = getString(context, "bg");
        return bg.equals("photo") || bg.equals("video") || bg.equals("scene");
    }

    public static boolean isMusicEnabled(Context context) {
        // Defaults to true when unset, unlike the other flags read here.
        return getBoolean(context, "musicPlaying", true);
    }

    public static boolean isMusicActive(Context context) {
        return isMusicEnabled(context) && getBoolean(context, "musicAlbumArt", true);
    }

    /** The TV inputs are shown on the home rather than opened by the system's input picker. */
    public static boolean handlesInputs(Context context) {
        return getString(context, "inputsPlacement").equals("hide");
    }

    /** Night mode: "on", "off", or by the hours in nightHours ("22-7"). */
    public static boolean isNightTime(Context context) {
        String mode = getString(context, "nightMode");
        if (mode.equals("on")) {
            return true;
        }
        if (!mode.equals("auto")) {
            return false;
        }
        int from = 22;
        int to = 7;
        // A value such as "22-7" splits into two parts. Any other shape, or a part that is not a
        // number, keeps 22 and 7.
        String[] hours = getString(context, "nightHours").split("-");
        if (hours.length == 2) {
            try {
                from = Integer.parseInt(hours[0].trim());
                to = Integer.parseInt(hours[1].trim());
            } catch (NumberFormatException e) {
                from = 22;
                to = 7;
            }
        }
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // When from <= to the span lies within one day; otherwise it wraps midnight. With 22-7,
        // hour 23 passes (23 >= 22), hour 6 passes (6 < 7) and hour 12 fails. Equal bounds such as
        // 5-5 give an empty span.
        return from <= to ? hour >= from && hour < to : hour >= from || hour < to;
    }

    /** The screen dim at night in percent (nightDim), 0 by day. */
    public static int getDimLevel(Context context) {
        if (!isNightTime(context)) {
            return 0;
        }
        try {
            // Clamped to 0..90: "120" gives 90, "-5" gives 0, and text that is not a number gives
            // 30.
            return Math.max(0, Math.min(90, Integer.parseInt(getString(context, "nightDim"))));
        } catch (NumberFormatException e) {
            return 30;
        }
    }

    /** The accent the "accent" setting names, or the default accent. */
    public static int getAccentColor(Context context) {
        // getString never returns null, so this string switch cannot throw for a missing setting.
        switch (getString(context, "accent")) {
            case "warm": return 0xFFFFA94D;
            case "cool": return 0xFF5EB8FF;
            case "rose": return 0xFFFF7AA8;
            case "green": return 0xFF5FD08A;
            default: return -7620353;
        }
    }

    public static int accentFor(Context context) { return getAccentColor(context); }

    public static ThemeColors getThemeColors(Context context) {
        // Light is passed as the negation of isDark, and each call also publishes the result in
        // ThemeColors.current.
        ThemeColors colors = new ThemeColors(!isDark(context), getAccentColor(context));
        ThemeColors.current = colors;
        return colors;
    }

    public static ThemeColors loadTheme(Context context) { return getThemeColors(context); }
    public static ThemeColors themeFor(Context context) { return getThemeColors(context); }
    public static ThemeColors themeOf(Context context) { return getThemeColors(context); }

    /** Writes a preset's settings over the defaults, its toggles, and its id as "theme". */
    public static void applyTheme(Context context, String themeId) {
        // A linear search by id; an unknown id returns without writing or clearing anything.
        for (Object preset : ThemePresets.presets) {
            ShoreTheme theme = (ShoreTheme) preset;
            if (!theme.id.equals(themeId)) {
                continue;
            }
            SharedPreferences.Editor editor = getPrefs(context).edit();
            // The defaults are copied into an insertion-ordered map and then overwritten by the
            // preset's values. Every default key is written, keys only the preset has are added,
            // and each value is cast to String, so all of them must be strings here.
            Map<String, Object> values = new java.util.LinkedHashMap<>((Map<String, Object>) ThemePresets.defaultSettings);
            values.putAll((Map<String, Object>) theme.values);
            for (Map.Entry<String, Object> entry : values.entrySet()) {
                editor.putString(entry.getKey(), (String) entry.getValue());
            }
            if (theme.flags != null) {
                for (Map.Entry<String, Object> entry : ((Map<String, Object>) theme.flags).entrySet()) {
                    editor.putBoolean(entry.getKey(), (Boolean) entry.getValue());
                }
            }
            // The preset's photo is written only when the merged bg value is "photo".
            if (theme.defaultPhoto != null && !theme.defaultPhoto.isEmpty() && "photo".equals(values.get("bg"))) {
                editor.putString("backgroundPhoto", theme.defaultPhoto);
            }
            editor.putString("theme", themeId).putLong("uiRevision", System.currentTimeMillis()).apply();
            // Clearing follows apply(), so no later string read returns a value from before the
            // theme was applied.
            cache.clear();
            return;
        }
    }

    /** A seed for the card outline colour: the material setting's strength. */
    public static int getStrokeSeed(Context context) {
        // An unknown or empty material gives 1.
        switch (getString(context, "material")) {
            case "none": return 0;
            case "frost": return 2;
            case "tint": return 3;
            default: return 1;
        }
    }

    /** The card colour of an app or action key: the same key always gives the same colour. */
    public static int colorForKey(String key, boolean action) {
        int[] colors = action ? palette : ADJ;
        // floorMod keeps the index in range for negative hash codes: a hash of -3 with ten colours
        // gives 7, where % would give -3.
        return colors[Math.floorMod(key.hashCode(), colors.length)];
    }

    /**
     * These forward to colorForKey unchanged, whatever their names suggest.
     */
    public static int accentFor(String key, boolean action) { return colorForKey(key, action); }
    public static int getColorForKey(String key, boolean action) { return colorForKey(key, action); }
    public static int displayModeFor(String key, boolean action) { return colorForKey(key, action); }
    public static int computeLabelWidth(String key, boolean action) { return colorForKey(key, action); }

    // ---- colours and drawables

    public static int applyAlpha(float alpha, int color) {
        // Alpha is scaled, not replaced, after clamping the factor to 0..1. For example, 0.5 on an
        // opaque colour gives round(255 * 0.5) = 128.
        return Color.argb(Math.round(Color.alpha(color) * Math.max(0f, Math.min(1f, alpha))), Color.red(color), Color.green(color), Color.blue(color));
    }

    public static int colorWithAlpha(float alpha, int color) { return applyAlpha(alpha, color); }
    public static int scaleAlpha(float alpha, int color) { return applyAlpha(alpha, color); }
    public static int withAlpha(float alpha, int color) { return applyAlpha(alpha, color); }

    /** The colour mixed toward white by the given fraction. */
    public static int blendWith(float fraction, int color) {
        float f = Math.max(0f, Math.min(1f, fraction));
        // Each channel moves the given fraction of its distance to 255, and alpha is kept. For
        // example, red 100 at 0.5 becomes 100 + 155 * 0.5 = 177.5, which rounds to 178.
        return Color.argb(Color.alpha(color), Math.round(Color.red(color) + (255 - Color.red(color)) * f),
                Math.round(Color.green(color) + (255 - Color.green(color)) * f), Math.round(Color.blue(color) + (255 - Color.blue(color)) * f));
    }

    /** A rounded rectangle: fill colour, corner radius in dp, and a stroke (width in dp, 0 for none). */
    public static GradientDrawable roundedBackground(Context context, int fill, float radiusDp, int stroke, float strokeDp) {
        // Dp values are turned into pixels with the display density.
        float density = context.getResources().getDisplayMetrics().density;
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(fill);
        drawable.setCornerRadius(radiusDp * density);
        if (strokeDp > 0f) {
            // The stroke width rounds to at least one pixel, so 0.3 dp at density 1 still draws 1
            // px. A strokeDp of 0 or less draws no stroke at all.
            drawable.setStroke(Math.max(1, Math.round(strokeDp * density)), stroke);
        }
        return drawable;
    }

    /**
     * These two fill-only variants pass no stroke; the ones after them forward all arguments
     * unchanged.
     */
    public static GradientDrawable roundedBackground(Context context, int fill, float radiusDp) { return roundedBackground(context, fill, radiusDp, 0, 0f); }
    public static GradientDrawable roundedFill(Context context, int fill, float radiusDp) { return roundedBackground(context, fill, radiusDp, 0, 0f); }
    public static GradientDrawable buildBackground(Context c, int fill, float r, int stroke, float w) { return roundedBackground(c, fill, r, stroke, w); }
    public static GradientDrawable createBackground(Context c, int fill, float r, int stroke, float w) { return roundedBackground(c, fill, r, stroke, w); }
    public static GradientDrawable createGradient(Context c, int fill, float r, int stroke, float w) { return roundedBackground(c, fill, r, stroke, w); }
    public static GradientDrawable createRoundRect(Context c, int fill, float r, int stroke, float w) { return roundedBackground(c, fill, r, stroke, w); }
    public static GradientDrawable createRoundedBackground(Context c, int fill, float r, int stroke, float w) { return roundedBackground(c, fill, r, stroke, w); }
    public static GradientDrawable roundRect(Context c, int fill, float r, int stroke, float w) { return roundedBackground(c, fill, r, stroke, w); }
    public static GradientDrawable roundedBox(Context c, int fill, float r, int stroke, float w) { return roundedBackground(c, fill, r, stroke, w); }
    public static GradientDrawable roundedRect(Context c, int fill, float r, int stroke, float w) { return roundedBackground(c, fill, r, stroke, w); }
    public static GradientDrawable strokedBackground(Context c, int fill, float r, int stroke, float w) { return roundedBackground(c, fill, r, stroke, w); }
    public static GradientDrawable createStrokeDrawable(Context c, int fill, float r, int stroke, float w) { return roundedBackground(c, fill, r, stroke, w); }

    /** A card's background: a glass gradient or a flat fill, in the theme's colours, radius in dp. */
    public static RoundRectBorderDrawable focusBorder(Context context, ThemeColors theme, boolean glass, float radiusDp, boolean dark) {
        // The radius is converted to pixels here. The fifth argument is a fixed 0, and
        // reduceTransparency is read from the file on each call.
        return new RoundRectBorderDrawable(radiusDp * context.getResources().getDisplayMetrics().density, theme, glass, dark, 0,
                getBoolean(context, "reduceTransparency", false));
    }

    public static RoundRectBorderDrawable strokeBorder(Context c, ThemeColors t, boolean glass, float r, boolean dark) { return focusBorder(c, t, glass, r, dark); }
    public static RoundRectBorderDrawable createCardBackground(Context c, ThemeColors t, boolean glass, float r, boolean dark) { return focusBorder(c, t, glass, r, dark); }

    // ---- text

    /** A temperature in the unit the weatherUnit setting names ("f" for Fahrenheit). */
    public static String formatTemperature(int celsius, Context context) {
        // Fahrenheit is rounded from the float formula: 21 °C gives 21 * 9 / 5 + 32 = 69.8, shown
        // as +70°.
        int value = getString(context, "weatherUnit").equals("f") ? Math.round(celsius * 9f / 5f + 32f) : celsius;
        // Only positive values get a "+": 0 shows as "0°", and negatives keep their own minus.
        return (value > 0 ? "+" : "") + value + "°";
    }

    public static String formatText(int celsius, Context context) { return formatTemperature(celsius, context); }

    /** The current temperature of an Open-Meteo answer ("current.temperature_2m"), or "". */
    public static String formatTemperature(JSONObject data, Context context) {
        // A null answer, a missing current object or a missing temperature all give the empty
        // string.
        JSONObject current = data == null ? null : data.optJSONObject("current");
        if (current == null || !current.has("temperature_2m")) {
            return "";
        }
        // The double is rounded before the int cast, so 3.5 becomes 4 and -0.4 becomes 0, which is
        // then shown without a sign.
        return formatTemperature((int) Math.round(current.optDouble("temperature_2m")), context);
    }
}
