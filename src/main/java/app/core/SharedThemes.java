/*
 * Keeps the launcher's theme catalog and converts between a theme and the "home" preferences.
 * applyTheme merges a theme's settings with ThemePresets.defaultSettings, writes them together
 * with toggles and background sources, bumps uiRevision and reloads styles. buildShareJson goes
 * the other way and exports the current look as JSON with short keys. parseTheme and parseThemes
 * read such JSON back, checking every value against allowedValues and wallpaperAliases.
 * settingKeys and toggleKeys are the dictionary all three share, so export and import use the same
 * key names.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.brivotra.launcher.SettingsActivity;

/*
 * Темы оформления: встроенные пресеты, применение темы к настройкам
 * оболочки, экспорт текущего вида в JSON и разбор присланных тем.
 */

public abstract class SharedThemes {
    public static final ThreadPoolExecutor executor = AppExecutors.pool;
    /**
     * Bound to the main looper, so anything posted here runs on the UI thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static volatile EmptyList defaultState = EmptyList.INSTANCE;

    static {
        new AtomicBoolean(false);
        new CopyOnWriteArrayList<>();
    }

    /**
     * Maps the short key used inside a JSON "look" object to the preference name it stands for.
     * Both buildShareJson and parseThemes walk this map, and "layout" gets special handling in
     * each. Every value here currently has an entry in allowedValues. A new setting without such
     * an entry would accept any non-empty string on import.
     */
    public static final Map settingKeys = MapUtils.mapOf(new Pair2("bg", "bg"), new Pair2("layout", "layout"), new Pair2("focus", "focusStyle"), new Pair2("material", "material"), new Pair2("tint", "accent"), new Pair2("dglass", "dockGlass"), new Pair2("font", "font"), new Pair2("tweight", "textWeight"), new Pair2("tsize", "textSize"), new Pair2("apps", "appsDisplay"), new Pair2("controls", "controlsDisplay"), new Pair2("istyle", "iconStyle"), new Pair2("isize", "iconSize"), new Pair2("cpos", "clockPos"), new Pair2("csize", "clockSize"), new Pair2("cweight", "clockWeight"), new Pair2("cformat", "clockFormat"), new Pair2("motion", "bgMotion"));
    /**
     * Toggles travel in JSON as the strings "on" and "off", not as booleans. On import any other
     * value leaves the toggle out of the theme entirely.
     */
    public static final Map toggleKeys = MapUtils.mapOf(new Pair2("cdate", "clockDate"), new Pair2("cweather", "showWeather"), new Pair2("csec", "clockSec"), new Pair2("cwave", "musicWave"), new Pair2("glow", "glow"), new Pair2("widgets", "showWidgets"), new Pair2("news", "showNews"), new Pair2("wfx", "weatherFx"));
    /**
     * Keyed by preference name, not by JSON key. Incoming values are lowercased before lookup, so
     * every allowed value must be lowercase to ever match. The font set comes from AppStyle.fonts
     * keys, so fonts added there become importable automatically. "shelf" is a valid layout here
     * even though export never writes it directly.
     */
    public static final Map allowedValues = MapUtils.mapOf(new Pair2("bg", SetUtils.setOf("dark", "light", "photo", "video", "scene")), new Pair2("layout", SetUtils.setOf("list", "dock", "console", "stage", "shelf", "bento", "sidebar", "focus", "grid", "nord")), new Pair2("focusStyle", SetUtils.setOf("type", "glass")), new Pair2("material", SetUtils.setOf("none", "soft", "frost", "tint")), new Pair2("accent", SetUtils.setOf("none", "warm", "cool", "rose", "green")), new Pair2("dockGlass", SetUtils.setOf("none", "clear", "default", "solid")), new Pair2("font", AppStyle.fontNames.keySet()), new Pair2("textWeight", SetUtils.setOf("auto", "light", "regular", "bold")), new Pair2("textSize", SetUtils.setOf("small", "default", "large")), new Pair2("appsDisplay", SetUtils.setOf("icons", "both", "text")), new Pair2("controlsDisplay", SetUtils.setOf("icons", "both", "text")), new Pair2("iconStyle", SetUtils.setOf("shore", "original", "mono")), new Pair2("iconSize", SetUtils.setOf("small", "default", "large")), new Pair2("clockPos", SetUtils.setOf("left", "center")), new Pair2("clockSize", SetUtils.setOf("small", "medium", "large", "huge")), new Pair2("clockWeight", SetUtils.setOf("auto", "thin", "light", "bold")), new Pair2("clockFormat", SetUtils.setOf("12", "24")), new Pair2("bgMotion", SetUtils.setOf("still", "drift")));
    /**
     * Known wallpaper names map to themselves, and a few generic words map onto them, e.g. "lake"
     * becomes "louise.webp" and "dusk" becomes "paranal-dusk". Lookup happens after lowercasing,
     * so keys must stay lowercase.
     */
    public static final Map wallpaperAliases = MapUtils.mapOf(new Pair2("alpine", "alpine"), new Pair2("amber", "amber"), new Pair2("bridge", "bridge"), new Pair2("cove", "cove"), new Pair2("forest", "forest"), new Pair2("goldcoast", "goldcoast"), new Pair2("golden", "golden"), new Pair2("mint", "mint"), new Pair2("misty", "misty"), new Pair2("night", "night"), new Pair2("peaks", "peaks"), new Pair2("ridge", "ridge"), new Pair2("summit", "summit"), new Pair2("sydney", "sydney"), new Pair2("valley", "valley"), new Pair2("lofoten.webp", "lofoten.webp"), new Pair2("etretat.webp", "etretat.webp"), new Pair2("louise.webp", "louise.webp"), new Pair2("paranal-stars", "paranal-stars"), new Pair2("paranal-dusk", "paranal-dusk"), new Pair2("mountain", "louise.webp"), new Pair2("lake", "louise.webp"), new Pair2("stars", "paranal-stars"), new Pair2("sunset", "paranal-dusk"), new Pair2("dusk", "paranal-dusk"), new Pair2("coast", "etretat.webp"));
    /**
     * Built-in themes, with constructor arguments in the same order parseThemes uses: id, name,
     * author, description, settings, toggles, wallpaper, videoId, videoUrl, depthScene,
     * colorScheme. All presets use a photo background and leave video, scene and color scheme
     * empty.
     */
    public static final List presets = CollectionUtils2.listOf(new CommunityTheme("nordic-glass", "Лофотены", "Homeline", "Морозное стекло над фьордами, чистые иконки и крупные часы по центру", MapUtils.mapOf(new Pair2("bg", "photo"), new Pair2("layout", "dock"), new Pair2("material", "frost"), new Pair2("dockGlass", "clear"), new Pair2("accent", "cool"), new Pair2("font", "geist"), new Pair2("appsDisplay", "icons"), new Pair2("controlsDisplay", "icons"), new Pair2("iconStyle", "shore"), new Pair2("clockPos", "center"), new Pair2("clockSize", "huge"), new Pair2("clockWeight", "thin"), new Pair2("bgMotion", "drift")), MapUtils.mapOf(new Pair2("clockDate", Boolean.TRUE), new Pair2("showWeather", Boolean.TRUE)), "lofoten.webp", "", "", "", ""), new CommunityTheme("atacama", "Атакама", "Homeline", "Млечный Путь, розовый оттенок стекла, свечение и крупная кинополка", MapUtils.mapOf(new Pair2("bg", "photo"), new Pair2("layout", "shelf"), new Pair2("material", "tint"), new Pair2("dockGlass", "clear"), new Pair2("accent", "rose"), new Pair2("font", "onest"), new Pair2("appsDisplay", "both"), new Pair2("controlsDisplay", "icons"), new Pair2("clockPos", "left"), new Pair2("clockSize", "large"), new Pair2("clockWeight", "light")), MapUtils.mapOf(new Pair2("glow", Boolean.TRUE), new Pair2("showWeather", Boolean.TRUE)), "paranal-stars", "", "", "", ""), new CommunityTheme("kyoto", "Киото", "Homeline", "Рассвет в горах, розовая дымка стекла и верхняя сцена с датой", MapUtils.mapOf(new Pair2("bg", "photo"), new Pair2("layout", "stage"), new Pair2("material", "tint"), new Pair2("accent", "rose"), new Pair2("font", "playfair"), new Pair2("appsDisplay", "both"), new Pair2("controlsDisplay", "icons"), new Pair2("bgMotion", "drift")), MapUtils.mapOf(new Pair2("clockDate", Boolean.TRUE), new Pair2("showWeather", Boolean.TRUE)), "summit", "", "", "", ""), new CommunityTheme("taiga", "Тайга", "Homeline", "Изумрудное стекло над туманным лесом, виджеты и погодные эффекты", MapUtils.mapOf(new Pair2("bg", "photo"), new Pair2("layout", "dock"), new Pair2("material", "tint"), new Pair2("dockGlass", "default"), new Pair2("accent", "green"), new Pair2("font", "manrope"), new Pair2("appsDisplay", "both"), new Pair2("controlsDisplay", "icons"), new Pair2("clockPos", "left"), new Pair2("clockSize", "large")), MapUtils.mapOf(new Pair2("clockDate", Boolean.TRUE), new Pair2("showWeather", Boolean.TRUE), new Pair2("showWidgets", Boolean.TRUE), new Pair2("weatherFx", Boolean.TRUE)), "forest", "", "", "", ""), new CommunityTheme("neon-stage", "Неоновая сцена", "Homeline", "Верхняя сцена на закатном мосту с холодным стеклом и дрифтом фона", MapUtils.mapOf(new Pair2("bg", "photo"), new Pair2("layout", "stage"), new Pair2("material", "tint"), new Pair2("accent", "cool"), new Pair2("font", "geist"), new Pair2("appsDisplay", "icons"), new Pair2("controlsDisplay", "icons"), new Pair2("iconStyle", "original"), new Pair2("bgMotion", "drift")), Collections.singletonMap("showWeather", Boolean.TRUE), "bridge", "", "", "", ""), new CommunityTheme("sunset-arcade", "Закат у океана", "Homeline", "Консоль поверх тёплого заката с янтарным акцентом и живым дрифтом", MapUtils.mapOf(new Pair2("bg", "photo"), new Pair2("layout", "console"), new Pair2("accent", "warm"), new Pair2("font", "onest"), new Pair2("appsDisplay", "icons"), new Pair2("controlsDisplay", "icons"), new Pair2("iconStyle", "original"), new Pair2("bgMotion", "drift")), Collections.singletonMap("showWeather", Boolean.TRUE), "goldcoast", "", "", "", ""), new CommunityTheme("minimal-mono", "Монохром", "Homeline", "Строгий минимализм: монохромные иконки, матовый док и скалы Этрета", MapUtils.mapOf(new Pair2("bg", "photo"), new Pair2("layout", "dock"), new Pair2("material", "soft"), new Pair2("dockGlass", "solid"), new Pair2("accent", "none"), new Pair2("font", "inter"), new Pair2("appsDisplay", "icons"), new Pair2("controlsDisplay", "icons"), new Pair2("iconStyle", "mono"), new Pair2("iconSize", "small"), new Pair2("clockPos", "center"), new Pair2("clockSize", "large"), new Pair2("clockWeight", "thin")), Collections.singletonMap("clockSec", Boolean.TRUE), "etretat.webp", "", "", "", ""));

    public static void applyTheme(Context context, CommunityTheme theme) {
        String depthScene = theme.depthScene;
        String wallpaper = theme.wallpaper;
        String colorScheme = theme.colorScheme;
        // Mode 0 is MODE_PRIVATE. All writes below are batched in this editor and committed by the
        // single apply near the end.
        SharedPreferences.Editor editor = context.getSharedPreferences("home", 0).edit();
        // Setting values come from the merged map of defaultSettings and theme.settings. The bg
        // checks further down also read the merged value, so a theme without bg still gets a
        // background branch from the defaults.
        LinkedHashMap linkedHashMap = MapUtils.plus(ThemePresets.defaultSettings, theme.look);
        for (Map.Entry entry : (Set<Map.Entry>) linkedHashMap.entrySet()) {
            String componentType = (String) entry.getKey();
            String str2 = (String) entry.getValue();
            editor.putString(componentType, str2);
            if (StringUtils.areEqual(componentType, "bg")) {
                // Only "video" yields a video backgroundMode. "dark", "light", "photo" and "scene"
                // all store "photo" here.
                editor.putString("backgroundMode", StringUtils.areEqual(str2, "video") ? "video" : "photo");
            }
        }
        // Only toggles the theme carries are written. Unlike settings, absent toggles are not
        // reset and keep whatever value is already stored.
        for (Map.Entry entry2 : (Set<Map.Entry>) theme.flags.entrySet()) {
            editor.putBoolean((String) entry2.getKey(), (Boolean) entry2.getValue());
        }
        if (colorScheme.length() > 0) {
            // Stores the id of the palette found by this name (the first palette when none matches).
            // buildShareJson later exports this stored string as is.
            editor.putString("colorScheme", ThemePalette.findByName(colorScheme).id);
        }
        // The wallpaper is written only in photo mode. In any other mode the previous
        // backgroundPhoto stays untouched.
        if (wallpaper.length() > 0 && StringUtils.areEqual(linkedHashMap.get("bg"), "photo")) {
            editor.putString("backgroundPhoto", wallpaper);
        }
        if (StringUtils.areEqual(linkedHashMap.get("bg"), "scene") && depthScene.length() > 0) {
            editor.putString("depthScene", depthScene);
        }
        if (StringUtils.areEqual(linkedHashMap.get("bg"), "video")) {
            String videoUrl = theme.videoUrl;
            // A URL outside the two allowed prefixes is treated as absent, so the local lookup by
            // id below can still take over.
            if (!isAllowedWallpaperUrl(videoUrl)) {
                videoUrl = null;
            }
            if (videoUrl == null) {
                videoUrl = "";
            }
            String videoId = theme.videoId;
            // Без разрешённой ссылки видео ищется среди загруженных по его id
            if (videoUrl.length() == 0 && videoId.length() > 0) {
                // Loads the locally known videos with the "Все" filter and searches them linearly
                // for the first item whose id equals videoId.
                ArrayList videos = new WallpaperLoader(context).filterVideos("Все");
                MediaItem match = null;
                for (Object it : videos) {
                    if (((MediaItem) it).id.equals(videoId)) {
                        match = (MediaItem) it;
                        break;
                    }
                }
                if (match != null) {
                    videoUrl = match.url;
                    videoId = match.id;
                }
            }
            // When neither an allowed URL nor a local match exists, nothing video-related is
            // written and the old backgroundVideo remains. The id is only stored alongside a URL.
            if (videoUrl.length() > 0) {
                editor.putString("backgroundVideo", videoUrl);
                if (videoId.length() > 0) {
                    editor.putString("backgroundVideoId", videoId);
                }
            }
        }
        // A fresh timestamp makes uiRevision differ on every apply, even when all settings are
        // unchanged. apply updates the in-memory preferences at once, so AppStyle.reload on the
        // next line already reads the new values before the profile snapshot is scheduled.
        editor.putLong("uiRevision", System.currentTimeMillis()).apply();
        AppStyle.loadPreferences(context);
        ProfileStore.instance.scheduleSnapshot(context);
    }

    public static String lastSharedCode(SettingsActivity activity) {
        // Returns the stored share code, or "" when none exists. The null check also covers a null
        // read from preferences.
        String code = activity.getApplicationContext().getSharedPreferences("community_themes", 0).getString("last_shared_code", "");
        if (code == null) {
            return "";
        }
        return code;
    }

    /**
     * str is the theme name and str2 the author; both are trimmed and clamped to the same limits
     * parseThemes applies on import.
     */
    public static JSONObject buildShareJson(Context context, String str, String str2) throws JSONException {
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("home", 0);
        JSONObject jSONObject = new JSONObject();
        String currentLayout = Prefs.getString(context, "layout");
        for (Map.Entry entry : (Set<Map.Entry>) settingKeys.entrySet()) {
            String orgLayout = (String) entry.getKey();
            String componentType = (String) entry.getValue();
            if (StringUtils.areEqual(orgLayout, "layout")) {
                // «Полка» передаётся как док со стилем shelf
                jSONObject.put("layout", currentLayout.equals("shelf") ? "dock" : currentLayout);
                // parseThemes reverses this. For example, layout "shelf" exports as layout "dock"
                // plus lstyle "shelf" and imports back as "shelf". Every other layout gets lstyle
                // "glass", which import ignores.
                jSONObject.put("lstyle", currentLayout.equals("shelf") ? "shelf" : "glass");
                continue;
            }
            // Every other setting is exported under its short key with the stored value,
            // unfiltered.
            jSONObject.put(orgLayout, Prefs.getString(context, componentType));
        }
        for (Map.Entry entry2 : (Set<Map.Entry>) toggleKeys.entrySet()) {
            String key = (String) entry2.getKey();
            String componentType2 = (String) entry2.getValue();
            // showWeather and musicWave are read as enabled when never stored, all other toggles
            // as disabled. The result is written as "on" or "off" to match what import accepts.
            boolean enabledByDefault = StringUtils.areEqual(componentType2, "showWeather") || StringUtils.areEqual(componentType2, "musicWave");
            jSONObject.put(key, Prefs.getBoolean(context, componentType2, enabledByDefault) ? "on" : "off");
        }
        String currentBgMode = Prefs.getString(context, "bg");
        // Background fields are exported only for the active mode. In video mode, for example,
        // wallpaper and depthScene go out as "".
        String safePhotoId = currentBgMode.equals("photo") ? sharedPreferences.getString("backgroundPhoto", "") : null;
        if (safePhotoId == null) {
            safePhotoId = "";
        }
        String safeVideoId = currentBgMode.equals("video") ? sharedPreferences.getString("backgroundVideoId", "") : null;
        if (safeVideoId == null) {
            safeVideoId = "";
        }
        String safeVideoUrl;
        if (currentBgMode.equals("video")) {
            safeVideoUrl = sharedPreferences.getString("backgroundVideo", "");
            if (safeVideoUrl == null) {
                safeVideoUrl = "";
            }
            // A stored URL outside the allowed prefixes is exported as "". videoId still goes out,
            // so the receiving device can match a local video by id in applyTheme.
            if (!isAllowedWallpaperUrl(safeVideoUrl)) {
                safeVideoUrl = null;
            }
            if (safeVideoUrl == null) {
                safeVideoUrl = "";
            }
        } else {
            safeVideoUrl = "";
        }
        String safeDepthScene = currentBgMode.equals("scene") ? Prefs.getString(context, "depthScene") : "";
        // This is the palettes string applyTheme stored, exported under the same key.
        String str3 = sharedPreferences.getString("colorScheme", "");
        if (str3 == null) {
            str3 = "";
        }
        String schemePalettes = str3;
        // Пустое имя заменяется именем профиля, затем названием по умолчанию
        String themeName = Strings.trim(str).toString();
        if (Strings.isBlank(themeName)) {
            String profileName = Strings.trim(Prefs.getString(context, "profileName")).toString();
            // For example, a name of "   " with profile name "Den" yields "Den". With both blank,
            // "Моя тема" is used.
            themeName = Strings.isBlank(profileName) ? "Моя тема" : profileName;
        }
        // The id is always "shared". Name and author are clamped to 40 and 32 characters, matching
        // the import limits.
        return new JSONObject().put("id", "shared").put("name", Strings.clamp(40, themeName)).put("author", Strings.clamp(32, Strings.trim(str2).toString())).put("look", jSONObject).put("wallpaper", safePhotoId).put("videoId", safeVideoId).put("videoUrl", safeVideoUrl).put("depthScene", safeDepthScene).put("colorScheme", schemePalettes);
    }

    /**
     * Accepts a full themes document, a single theme, or a bare look object. It returns the first
     * theme that passes validation. Malformed JSON or any other Throwable yields null instead of
     * an exception.
     */
    public static CommunityTheme parseTheme(String str) {
        Object result;
        try {
            JSONObject jSONObject2 = new JSONObject(Strings.trim(str).toString());
            // Одиночная тема или голый набор настроек оборачивается в список themes
            if (!jSONObject2.has("themes")) {
                if (!jSONObject2.has("look")) {
                    // A bare settings object becomes the look of a theme with id and name "Phone".
                    // For example, {"bg":"photo"} becomes
                    // {"id":"phone","name":"Phone","look":{"bg":"photo"}}.
                    jSONObject2 = new JSONObject().put("id", "phone").put("name", "Phone").put("look", jSONObject2);
                }
                if (!jSONObject2.has("id")) {
                    jSONObject2.put("id", "phone");
                }
                if (!jSONObject2.has("name")) {
                    jSONObject2.put("name", "Phone");
                }
                // The wrapped theme is serialised again so parseThemes only ever has to handle the
                // themes-array format.
                str = new JSONObject().put("themes", new JSONArray().put(jSONObject2)).toString();
            }
            // firstOrNull gives null when no entry survives validation, e.g. a look whose values
            // are all outside allowedValues.
            result = (CommunityTheme) ListUtils.firstOrNull(parseThemes(str));
        } catch (Throwable e) {
            result = new Failure(e);
        }
        // The Failure marker is what turns a caught error into a null return.
        return (CommunityTheme) (result instanceof Failure ? null : result);
    }

    public static boolean isAllowedWallpaperUrl(String str) {
        // Only strings starting with one of these two fixed HTTPS prefixes pass. The same check
        // guards video URLs on import, export and apply.
        return StringUtils3.startsWith(str, "https://cdn.example/launcher/wallpapers/", false) || StringUtils3.startsWith(str, "https://sylvan.apple.com/", false);
    }

    public static List parseThemes(String str) throws JSONException {
        if (Strings.isBlank(str)) {
            // Blank input and a missing or non-array "themes" field both produce an empty list
            // rather than an error.
            return EmptyList.INSTANCE;
        }
        JSONArray optJSONArray = new JSONObject(str).optJSONArray("themes");
        JSONArray jsonThemes = optJSONArray == null ? new JSONArray() : optJSONArray;
        // Разбирается не больше 100 тем
        IntRange indices = Ranges.until(0, Math.min(jsonThemes.length(), 100));
        ArrayList parsed = new ArrayList<>();
        Iterator iterator = indices.iterator();
        while (true) {
            IntIterator indexIterator = (IntIterator) iterator;
            if (!indexIterator.hasNext) {
                break;
            }
            // Entries that are not JSON objects yield null here and are skipped.
            JSONObject item = jsonThemes.optJSONObject(indexIterator.nextInt());
            CommunityTheme theme = null;
            if (item != null) {
                String id = JsonUtils.getString(item, "id");
                String name = JsonUtils.getString(item, "name");
                JSONObject look = item.optJSONObject("look");
                if (look != null) {
                    LinkedHashMap settings = new LinkedHashMap<>();
                    for (Map.Entry entry : (Set<Map.Entry>) settingKeys.entrySet()) {
                        String key = (String) entry.getKey();
                        String settingName = (String) entry.getValue();
                        String option = JsonUtils.getString(look, key).toLowerCase(Locale.ROOT);
                        Set allowed = (Set) allowedValues.get(settingName);
                        // Empty or unknown values are silently dropped for that setting alone; the
                        // theme as a whole still survives if other settings are accepted.
                        if (option.length() > 0 && (allowed == null || allowed.contains(option))) {
                            settings.put(settingName, option);
                        }
                    }
                    String layoutStyle = JsonUtils.getString(look, "lstyle").toLowerCase(Locale.ROOT);
                    // lstyle only upgrades a dock layout or a missing one. For example, layout
                    // "grid" with lstyle "shelf" stays "grid".
                    if (layoutStyle.equals("shelf") && (settings.get("layout") == null || StringUtils.areEqual(settings.get("layout"), "dock"))) {
                        settings.put("layout", "shelf");
                    }
                    Map toggles = new LinkedHashMap<>();
                    for (Map.Entry entry : (Set<Map.Entry>) toggleKeys.entrySet()) {
                        String key = (String) entry.getKey();
                        String toggleName = (String) entry.getValue();
                        String state = JsonUtils.getString(look, key).toLowerCase(Locale.ROOT);
                        // Matching is case-insensitive after lowercasing. An unset toggle is later
                        // left unchanged by applyTheme.
                        if (state.equals("on")) {
                            toggles.put(toggleName, Boolean.TRUE);
                            continue;
                        }
                        if (state.equals("off")) {
                            toggles.put(toggleName, Boolean.FALSE);
                        }
                    }
                    String wallpaperKey = JsonUtils.getString(item, "wallpaper").toLowerCase(Locale.ROOT);
                    // Aliases are tried first. Otherwise the raw key is kept if it is 2 to 48
                    // characters of lowercase letters, digits, dots, underscores or hyphens. For
                    // example, "coast" becomes "etretat.webp", "my-photo.jpg" is kept, and "my
                    // photo" becomes "".
                    String wallpaper = (String) wallpaperAliases.get(wallpaperKey);
                    if (wallpaper == null) {
                        if (wallpaperKey.length() > 0) {
                            Pattern pattern = Pattern.compile("[a-z0-9._-]{2,48}");
                            if (!pattern.matcher(wallpaperKey).matches()) {
                                wallpaperKey = null;
                            }
                        } else {
                            wallpaperKey = null;
                        }
                        wallpaper = wallpaperKey == null ? "" : wallpaperKey;
                    }
                    // The video id is only trimmed and clamped to 64 characters. Its usefulness is
                    // decided in applyTheme, which matches it against local videos.
                    String videoId = Strings.clamp(64, Strings.trim(item.optString("videoId")).toString());
                    String videoUrl = JsonUtils.getString(item, "videoUrl");
                    if (!isAllowedWallpaperUrl(videoUrl)) {
                        videoUrl = null;
                    }
                    String safeVideoUrl = videoUrl == null ? "" : videoUrl;
                    String depthScene = Strings.clamp(40, Strings.trim(item.optString("depthScene")).toString());
                    String colorScheme = Strings.clamp(32, Strings.trim(item.optString("colorScheme")).toString());
                    // A theme is kept only with a non-empty id and name and at least one accepted
                    // setting; toggles alone are not enough. The name is clamped to 40 characters
                    // after this check.
                    if (id.length() != 0 && name.length() != 0 && !settings.isEmpty()) {
                        String author = Strings.clamp(32, Strings.trim(item.optString("author")).toString());
                        String description = Strings.clamp(120, Strings.trim(item.optString("description")).toString());
                        theme = new CommunityTheme(id, Strings.clamp(40, name), author, description, settings, toggles, wallpaper, videoId, safeVideoUrl, depthScene, colorScheme);
                    }
                }
            }
            if (theme != null) {
                parsed.add(theme);
            }
        }
        // Повторы по id отбрасываются, остаётся первая тема
        HashSet seenIds = new HashSet<>();
        ArrayList unique = new ArrayList<>();
        int size = parsed.size();
        int index = 0;
        while (index < size) {
            Object candidate = parsed.get(index);
            index++;
            // HashSet.add returns false for an id already seen, so a later duplicate is dropped
            // while the list order of first occurrences is preserved.
            if (seenIds.add(((CommunityTheme) candidate).themeId)) {
                unique.add(candidate);
            }
        }
        return unique;
    }

}
