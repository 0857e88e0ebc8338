/*
 * Chooses, loads and draws the icons shown for installed apps, external inputs and smart-home
 * entities, and holds the image analysis those icons need. bindIcon decides from per-app and
 * global preferences whether a view gets a tinted brand mark, the app's own icon, or a pack or
 * monochrome bitmap. Pack and monochrome bitmaps load on the shared executor; requestQueue makes
 * sure each cache key loads once, and bitmapCache stores the result under keys of the form
 * "m:pack:package" or "p:pack:package". Every bound view gets a string tag naming what it shows,
 * so tintView can later recolour it without reloading. The remaining helpers map package names,
 * device names, entity data and weather codes to icon keys, read icon-pack appfilter XML, and turn
 * drawables into fitted 128x128 glyphs or dominant colours.
 */
package app.core;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;

import org.xmlpull.v1.XmlPullParser;

import ru.redesk.launcher.R;
import ru.brivotra.launcher.SettingsActivity;

public final class IconHelper {
    public static volatile ArrayList cachedList;
    public static volatile long cachedTime;

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Both bindIcon and loadIconAsync submit their IconLoadTask work to this pool, so icon
     * decoding never runs on the calling thread.
     */
    public static final ThreadPoolExecutor executor = ShoreExecutors.decodeExecutor;

    /**
     * Bitmap cache keyed by "m:pack:pkg" / "p:pack:pkg".
     */
    public static final BitmapCache bitmapCache = new BitmapCache();

    /**
     * Listeners of icon loads in flight, grouped by cache key.
     */
    public static final ListenerRegistry requestQueue = new ListenerRegistry();

    /**
     * Dominant icon color (ARGB) by key.
     */
    public static final ConcurrentHashMap<String, Integer> dominantColors = new ConcurrentHashMap<>();

    // Actions by which icon packs announce themselves.
    public static final String[] THEME_ACTIONS = {
            "org.adw.launcher.THEMES",
            "com.novalauncher.THEME",
            "com.teslacoilsw.launcher.THEME",
            "com.anddoes.launcher.THEME",
            "com.gau.go.launcherex.theme",
            "com.spocky.projengmenu.icons.ACTION_PICK_ICON"
    };

    // Display names of the mark keys.
    public static final LinkedHashMap<String, String> LABELS =
            MapUtils.linkedMapOf(
                    PairUtils.pair("reelo", "Reelo"),
                    PairUtils.pair("kinopoisk", "\u041a\u0438\u043d\u043e\u043f\u043e\u0438\u0441\u043a"),
                    PairUtils.pair("ivi", "\u0418\u0432\u0438"),
                    PairUtils.pair("okko", "Okko"),
                    PairUtils.pair("wink", "Wink"),
                    PairUtils.pair("kion", "KION"),
                    PairUtils.pair("start", "START"),
                    PairUtils.pair("premier", "PREMIER"),
                    PairUtils.pair("amediateka", "\u0410\u043c\u0435\u0434\u0438\u0430\u0442\u0435\u043a\u0430"),
                    PairUtils.pair("vk", "VK \u0412\u0438\u0434\u0435\u043e"),
                    PairUtils.pair("rutube", "RUTUBE"),
                    PairUtils.pair("yandexmusic", "\u042f\u043d\u0434\u0435\u043a\u0441 \u041c\u0443\u0437\u044b\u043a\u0430"),
                    PairUtils.pair("yandex", "\u042f\u043d\u0434\u0435\u043a\u0441"),
                    PairUtils.pair("zvuk", "\u0417\u0432\u0443\u043a"),
                    PairUtils.pair("smotrim", "\u0421\u043c\u043e\u0442\u0440\u0438\u043c"),
                    PairUtils.pair("smotreshka", "\u0421\u043c\u043e\u0442\u0440\u0451\u0448\u043a\u0430"),
                    PairUtils.pair("tricolor", "\u0422\u0440\u0438\u043a\u043e\u043b\u043e\u0440"),
                    PairUtils.pair("tv24", "24\u0422\u0412"),
                    PairUtils.pair("rustore", "RuStore"),
                    PairUtils.pair("lampa", "Lampa"),
                    PairUtils.pair("torrserve", "TorrServe"),
                    PairUtils.pair("kinopub", "KinoPub"),
                    PairUtils.pair("iptv", "IPTV"),
                    PairUtils.pair("telegram", "Telegram"),
                    PairUtils.pair("youtube", "YouTube"),
                    PairUtils.pair("youtubemusic", "YouTube Music"),
                    PairUtils.pair("netflix", "Netflix"),
                    PairUtils.pair("disneyplus", "Disney+"),
                    PairUtils.pair("appletv", "Apple TV"),
                    PairUtils.pair("primevideo", "Prime Video"),
                    PairUtils.pair("applemusic", "Apple Music"),
                    PairUtils.pair("spotify", "Spotify"),
                    PairUtils.pair("hbomax", "HBO Max"),
                    PairUtils.pair("stremio", "Stremio"),
                    PairUtils.pair("plex", "Plex"),
                    PairUtils.pair("jellyfin", "Jellyfin"),
                    PairUtils.pair("emby", "Emby"),
                    PairUtils.pair("kodi", "Kodi"),
                    PairUtils.pair("vlc", "VLC"),
                    PairUtils.pair("player", "\u0412\u0438\u0434\u0435\u043e\u043f\u043b\u0435\u0435\u0440"),
                    PairUtils.pair("files", "\u0424\u0430\u0439\u043b\u044b"),
                    PairUtils.pair("googleplay", "Google Play"),
                    PairUtils.pair("chrome", "\u0411\u0440\u0430\u0443\u0437\u0435\u0440"),
                    PairUtils.pair("firefox", "Firefox"),
                    PairUtils.pair("twitch", "Twitch"),
                    PairUtils.pair("tidal", "TIDAL"),
                    PairUtils.pair("soundcloud", "SoundCloud"),
                    PairUtils.pair("deezer", "Deezer"),
                    PairUtils.pair("tubi", "Tubi"),
                    PairUtils.pair("retroarch", "RetroArch"),
                    PairUtils.pair("joyn", "Joyn"),
                    PairUtils.pair("waipu", "waipu.tv"),
                    PairUtils.pair("abciview", "ABC iview"),
                    PairUtils.pair("sbs", "SBS"),
                    PairUtils.pair("ard", "ARD"),
                    PairUtils.pair("zdf", "ZDF"),
                    PairUtils.pair("arte", "ARTE"),
                    PairUtils.pair("hdmi", "HDMI"),
                    PairUtils.pair("playstation", "PlayStation"),
                    PairUtils.pair("xbox", "Xbox"),
                    PairUtils.pair("nintendo", "Nintendo Switch"),
                    PairUtils.pair("steam", "Steam"),
                    PairUtils.pair("console", "\u041a\u043e\u043d\u0441\u043e\u043b\u044c"),
                    PairUtils.pair("settop", "\u041f\u0440\u0438\u0441\u0442\u0430\u0432\u043a\u0430"),
                    PairUtils.pair("soundbar", "\u0421\u0430\u0443\u043d\u0434\u0431\u0430\u0440"),
                    PairUtils.pair("stick", "\u0422\u0412-\u0441\u0442\u0438\u043a"),
                    PairUtils.pair("computer", "\u041a\u043e\u043c\u043f\u044c\u044e\u0442\u0435\u0440"),
                    PairUtils.pair("disc", "\u041f\u043b\u0435\u0435\u0440"),
                    PairUtils.pair("settings", "\u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438"));

    // Patterns used when recognising the kind of an input device by its name.
    public static final PatternWrapper psPattern = new PatternWrapper("\\bps\\s?[1-5]\\b");
    /**
     * The word boundaries stop these patterns from matching inside longer words: "gaming pc"
     * matches pcPattern but "pcie" does not, and psPattern matches "ps5" and "ps 4" but not
     * "ps55".
     */
    public static final PatternWrapper avrPattern = new PatternWrapper("\\bavr\\b");
    public static final PatternWrapper pcPattern = new PatternWrapper("\\bpc\\b");

    // Per-thread pixel buffers (two 128x128 arrays).
    public static final ThreadLocal<SoftReference<int[][]>> buffers = new ThreadLocal<>();

    /**
     * This single provider is shared by every view that setRoundedOutline clips to a rounded
     * shape.
     */
    public static final RoundOutlineProvider outlineProvider = new RoundOutlineProvider((byte) 0);

    // Keys that are being loaded in the background.
    public static final ConcurrentHashMap.KeySetView<String, Boolean> warmupPending =
            ConcurrentHashMap.newKeySet();

    /**
     * Maps a UI icon key to its bar variant. For example "apps" becomes "bar_apps" and "tv" stays
     * "tv". Every "bar_" key produced here has a matching case in loadUiIcon, so a new case here
     * also needs a drawable there.
     */
    public static String toBarKey(@NonNull String key) {
        switch (key) {
            // Only these keys have a bar_ variant.
            case "apps":
            case "art":
            case "input":
            case "music":
            case "settings":
            case "shield":
            case "sliders":
            case "reelo":
                return "bar_" + key;
            default:
                return key;
        }
    }

    /**
     * Binds the icon of an app or an input to the view according to the icon style settings.
     * Bits of {@code mask} select defaults: 32 forceMono, 64 onOriginalLoaded, 128 token, 256 onMonoApplied.
     */
    public static void bindIcon(
            @NonNull Context context,
            @NonNull KeyedLabel app, @NonNull ImageView iv, int color,
            @NonNull AppIconLoader loader,
            boolean forceMono,
            @Nullable ResultCallback2 onOriginalLoaded,
            @Nullable CancelToken token,
            @Nullable ResultCallback2 onMonoApplied,
            int mask) {
        // Each set bit in mask replaces the argument passed in with its default. createIconGrid
        // passes 480 (32+64+128+256), so all four take their defaults: no forced mono, no
        // callbacks and no token.
        if ((mask & 32) != 0) {
            forceMono = false;
        }
        if ((mask & 64) != 0) {
            onOriginalLoaded = null;
        }
        if ((mask & 128) != 0) {
            token = null;
        }
        if ((mask & 256) != 0) {
            onMonoApplied = null;
        }

        // A view bound earlier in mono mode may still carry a SRC_IN filter. Without this reset,
        // an original, pack or mark icon bound now would be flattened to one colour.
        iv.setColorFilter(null);
        // An empty per-app style means the global iconStyle and iconPack settings apply. Later
        // checks rely on style.length() == 0 for that case.
        String style = Prefs.getAppIconStyle(context, app.getKey());
        String mark;
        String style1;
        String iconPack;
        // An explicit per-app mark choice such as "mark:netflix" yields mark "netflix". Both
        // global preferences stay unread (null) and are fetched further down only if no mark
        // drawable exists.
        if (StringUtils3.startsWithIgnoreCase(style, "mark:")) {
            mark = StringUtils.removePrefix(style, "mark:");
            style1 = null;
            iconPack = null;
        } else if (isOriginalStyle(style)) {
            mark = "";
            style1 = null;
            iconPack = null;
        } else if (!(app instanceof ActionItem)) {
            style1 = Prefs.getString(context, "iconStyle");
            iconPack = Prefs.getString(context, "iconPack");
            // A brand mark is detected automatically only for apps, and only when mono is forced,
            // when the app's style is "mono", or when the style is empty and the global style is
            // "shore" (or "mono" with no pack chosen). In every other case mark stays empty and
            // the bitmap paths below handle the app.
            if ((forceMono || StringUtils2.equal(style, "mono")
                    || style.length() == 0 && (StringUtils2.equal(style1, "shore")
                    || StringUtils2.equal(style1, "mono") && iconPack.length() == 0))
                    && app instanceof AppEntry) {
                mark = detectServiceKey(((AppEntry) app).getPackageName());
            } else {
                mark = "";
            }
        } else {
            // For an input, detectDeviceKind always returns a non-empty key ("hdmi" as a last
            // resort), so inputs always try the mark path first.
            mark = detectDeviceKind(((ActionItem) app).getLabel());
            style1 = null;
            iconPack = null;
        }

        // If markDrawable has no resource for the key, or loading it fails, this returns null and
        // control falls through to the input or app paths below.
        if (mark.length() > 0) {
            Drawable m = markDrawable(color, context, mark);
            if (m != null) {
                // The "mark:" tag tells tintView to recolour this drawable in place with setTint.
                iv.setTag("mark:" + mark);
                setRoundedOutline(iv, false);
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                iv.setImageDrawable(m);
                if (onMonoApplied != null) {
                    // Marks report themselves as monochrome, the same as inputs and mono bitmaps,
                    // so the callback reports what is drawn rather than the style that was asked
                    // for.
                    onMonoApplied.invoke(Boolean.TRUE);
                }
                return;
            }
        }
        // Reached for an input only when its mark drawable could not be produced. The generic
        // "input" icon is used, or a SourceIconDrawable tinted with the same colour if that
        // resource fails. The "hdmi:" tag tells tintView which of the two kinds it is recolouring.
        if (app instanceof ActionItem) {
            iv.setTag("hdmi:" + ((ActionItem) app).getKey());
            setRoundedOutline(iv, false);
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            Drawable dev = loadUiIcon(color, context, "input");
            if (dev == null) {
                SourceIconDrawable device = new SourceIconDrawable(context);
                dev = device;
                device.setIconColor(color);
            }
            iv.setImageDrawable(dev);
            if (onMonoApplied != null) {
                onMonoApplied.invoke(Boolean.TRUE);
            }
            return;
        }
        AppEntry entry = (AppEntry) app;
        // The preference strings read in the automatic-mark branch are reused. The mark and
        // original-style branches left them null, so they are read now.
        String resolvedStyle = style1 == null ? Prefs.getString(context, "iconStyle") : style1;
        String resolvedPack = iconPack == null ? Prefs.getString(context, "iconPack") : iconPack;
        // An explicit "mono" app style wins over the global setting. An empty style follows the
        // global "mono" style, and forceMono overrides everything.
        boolean isMono = forceMono || StringUtils2.equal(style, "mono")
                || (style.length() == 0 && StringUtils2.equal(resolvedStyle, "mono"));
        // The app's own icon is used when neither mono nor a pack applies. Its "orig:" tag makes
        // tintView leave its colours alone.
        if (!isMono && resolvedPack.length() == 0) {
            // No pack and no mono: the app's own icon.
            String origKey = "orig:" + entry.getPackageName();
            iv.setTag(origKey);
            setRoundedOutline(iv, true);
            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            if (onMonoApplied != null) {
                onMonoApplied.invoke(Boolean.FALSE);
            }
            loader.loadQuickIcon(entry, token,
                    new ImageBitmapCallback(iv, origKey, onOriginalLoaded, (byte) 0));
            return;
        }

        // Pack icons are clipped to the rounded outline. Mono glyphs keep the background outline
        // without clipping, since they are transparent shapes rather than full tiles.
        setRoundedOutline(iv, !isMono);
        if (onMonoApplied != null) {
            onMonoApplied.invoke(isMono);
        }

        // The key encodes mode, pack and package. For example, mono with no pack gives
        // "m::com.foo", and pack "com.pack" without mono gives "p:com.pack:com.foo". Mono with an
        // empty pack reaches this point, so the pack part can be empty.
        String cacheKey = (isMono ? "m" : "p") + ":" + resolvedPack + ":" + entry.getPackageName();
        iv.setTag(cacheKey);

        Bitmap cached = (Bitmap) bitmapCache.get(cacheKey);
        if (cached != null) {
            iv.setImageBitmap(cached);
            // The colour is applied as a filter, not baked into the bitmap. One cached mono bitmap
            // therefore serves every tint colour, and tintView can swap the filter later.
            iv.setColorFilter(isMono
                    ? new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
                    : null);
            return;
        }

        // Still being prepared in the background: show the original icon meanwhile.
        if (warmupPending.contains(cacheKey)) {
            String origKey1 = "orig:" + entry.getPackageName();
            iv.setTag(origKey1);
            setRoundedOutline(iv, true);
            loader.loadQuickIcon(entry, token,
                    new ImageBitmapCallback(iv, origKey1, onOriginalLoaded, (byte) 1));
            return;
        }

        // The background task receives the application context so it holds no reference to the
        // caller's possibly short-lived context.
        Context appContext = context.getApplicationContext();
        String packageName = entry.getPackageName();
        ImageLoadCallback completion = new ImageLoadCallback(iv, cacheKey, isMono, color, entry, loader, token);
        // A token that is already cancelled registers nothing, so the view keeps whatever it
        // showed before. The completion object is also built with the token, so it can check again
        // when the result arrives.
        if (token == null || !token.getCanceled()) {
            BindingPair pair = new BindingPair(token, completion);
            // Only the first listener of a key starts the load.
            if (requestQueue.addListener(cacheKey, pair)) {
                TaskCache c = requestQueue.getState();
                executor.execute(new IconLoadTask(
                        cacheKey, c, appContext, packageName, resolvedPack, isMono));
            }
        }
    }

    /**
     * Guesses a brand mark key from a package name by substring tests, returning "" when nothing
     * matches. The first matching test wins, so order matters. "ru.vk.store" is tested before the
     * generic VK checks and becomes "rustore", and "yandex.music" is tested before "yandex". Every
     * non-empty key returned here is in LABELS and has a drawable in markDrawable. Lowercasing
     * with Locale.ROOT keeps matching independent of the device language.
     */
    public static String detectServiceKey(@NonNull String pkg) {
        String p = pkg.toLowerCase(Locale.ROOT);
        if (StringUtils.contains(p, "reelo")) return "reelo";
        if (StringUtils.contains(p, "kinopoisk")) return "kinopoisk";
        if (StringUtils.contains(p, "ru.ivi") || StringUtils.contains(p, ".ivi.")
                || StringUtils2.equal(p, "ivi.tv")) return "ivi";
        if (StringUtils.contains(p, "okko")) return "okko";
        if (StringUtils.contains(p, "ru.rt.video") || StringUtils.contains(p, "wink")) return "wink";
        if (StringUtils.contains(p, "ru.mts.mtstv") || StringUtils.contains(p, "kion")) return "kion";
        if (StringUtils.contains(p, "ru.start.") || StringUtils.contains(p, ".start.tv")) return "start";
        if (StringUtils.contains(p, "tnt_premier") || StringUtils.contains(p, "ru.premier")
                || StringUtils.contains(p, "tntpremier")) return "premier";
        if (StringUtils.contains(p, "amediateka")) return "amediateka";
        if (StringUtils.contains(p, "ru.vk.store") || StringUtils.contains(p, "rustore")) return "rustore";
        if (StringUtils.contains(p, "vkvideo") || StringUtils.contains(p, "vkontakte")
                || StringUtils3.startsWithIgnoreCase(p, "com.vk.")) return "vk";
        if (StringUtils.contains(p, "rutube")) return "rutube";
        if (StringUtils.contains(p, "yandex.music") || StringUtils.contains(p, "yandex.tv.music")) return "yandexmusic";
        if (StringUtils.contains(p, "yandex")) return "yandex";
        if (StringUtils.contains(p, "zvooq") || StringUtils.contains(p, "sber.zvuk") || StringUtils.contains(p, ".zvuk")) return "zvuk";
        if (StringUtils.contains(p, "vgtrk.smotrim") || StringUtils.contains(p, ".smotrim")) return "smotrim";
        if (StringUtils.contains(p, "smotreshka")) return "smotreshka";
        if (StringUtils.contains(p, "tricolor")) return "tricolor";
        if (StringUtils.contains(p, "twentyfourhtv") || StringUtils.contains(p, "tv24h")
                || StringUtils.contains(p, "24htv")) return "tv24";
        if (StringUtils.contains(p, "lampa")) return "lampa";
        if (StringUtils.contains(p, "torrserve")) return "torrserve";
        if (StringUtils.contains(p, "kinopub") || StringUtils.contains(p, "kino.pub")) return "kinopub";
        if (StringUtils.contains(p, "televizo") || StringUtils.contains(p, "tivimate")
                || StringUtils.contains(p, "tvplayer.tv") || StringUtils.contains(p, "ottnavigator")
                || StringUtils.contains(p, "ottplay") || StringUtils.contains(p, "ott.player")
                || StringUtils.contains(p, "lazyiptv") || StringUtils.contains(p, "iptv")) return "iptv";
        if (StringUtils.contains(p, "telegram")) return "telegram";
        if (StringUtils.contains(p, "stremio")) return "stremio";
        if (StringUtils.contains(p, "plexapp") || StringUtils.contains(p, ".plex.")) return "plex";
        if (StringUtils.contains(p, "jellyfin")) return "jellyfin";
        if (StringUtils.contains(p, "emby")) return "emby";
        if (StringUtils.contains(p, "xbmc.kodi") || StringUtils.contains(p, ".kodi")) return "kodi";
        if (StringUtils.contains(p, "videolan.vlc")) return "vlc";
        if (StringUtils.contains(p, "gtvbox.videoplayer") || StringUtils.contains(p, "courville.nova")
                || StringUtils.contains(p, "mxtech.videoplayer") || StringUtils.contains(p, "brouken.player")) return "player";
        if (StringUtils.contains(p, "lonelycatgames.xplore") || StringUtils.contains(p, "filemanager")
                || StringUtils.contains(p, "sendfilestotv") || StringUtils.contains(p, "cxinventor")) return "files";
        if (StringUtils.contains(p, "android.vending")) return "googleplay";
        if (StringUtils.contains(p, "android.chrome") || StringUtils.contains(p, "tvwebbrowser")
                || StringUtils.contains(p, "tvbro") || StringUtils.contains(p, "jio.web")
                || StringUtils.contains(p, "openbrowser")) return "chrome";
        if (StringUtils.contains(p, "firefox") || StringUtils.contains(p, "mozilla")) return "firefox";
        if (StringUtils.contains(p, "retroarch")) return "retroarch";
        // Music before video: these packages also contain "youtube".
        if (StringUtils.contains(p, "youtube.tvmusic") || StringUtils.contains(p, "youtube.music")) return "youtubemusic";
        if (StringUtils.contains(p, "netflix")) return "netflix";
        if (StringUtils.contains(p, "disney")) return "disneyplus";
        if (StringUtils.contains(p, "youtube") || StringUtils.contains(p, "smarttube")
                || StringUtils.contains(p, "tizentube")
                || StringUtils.contains(p, "videomanager.tv")) return "youtube";
        if (StringUtils.contains(p, "appletv") || StringUtils.contains(p, "atve")) return "appletv";
        if (StringUtils.contains(p, "amazonvideo") || StringUtils.contains(p, "primevideo")) return "primevideo";
        if (StringUtils.contains(p, "apple.android.music")) return "applemusic";
        if (StringUtils.contains(p, "spotify")) return "spotify";
        if (StringUtils.contains(p, "tidal")) return "tidal";
        if (StringUtils.contains(p, "soundcloud")) return "soundcloud";
        if (StringUtils.contains(p, "deezer")) return "deezer";
        if (StringUtils.contains(p, "wbd.stream") || StringUtils.contains(p, "hbo")) return "hbomax";
        if (StringUtils.contains(p, "tubitv")) return "tubi";
        if (StringUtils.contains(p, "twitch") || StringUtils.contains(p, "purple.tv")
                || StringUtils.contains(p, "s0und")) return "twitch";
        if (StringUtils.contains(p, "seventv") || StringUtils.contains(p, "joyn")) return "joyn";
        if (StringUtils.contains(p, "waipu")) return "waipu";
        if (StringUtils.contains(p, "abc.iview")) return "abciview";
        if (StringUtils.contains(p, "sbs.ondemand")) return "sbs";
        if (StringUtils.contains(p, "ard.tv")) return "ard";
        if (StringUtils.contains(p, "zdf")) return "zdf";
        if (StringUtils.contains(p, "arte")) return "arte";
        // Only these two exact package names map to "settings", unlike the substring tests above.
        if (StringUtils2.equal(p, "com.android.tv.settings")
                || StringUtils2.equal(p, "com.android.settings")) return "settings";
        return "";
    }

    /**
     * Rounded plate with up to four app icons in a 2x2 grid.
     */
    public static FrameLayout createIconGrid(Context context, List apps, int size, int color, AppIconLoader loader) {
        // Builds a plate for up to four apps. For size 200 px: the icons are round(0.39*200) = 78
        // px, the gap is round(0.06*200) = 12 px, and at density 2 the radius argument is
        // 200/2*0.24 = 24. Very small sizes are held at a 12 px icon and a 2 px gap. Each icon
        // goes through bindIcon with all defaults, so it follows the app's normal style rules.
        FrameLayout layout = new FrameLayout(context);
        int background = Prefs.withAlpha(0.14F, color);
        float sizeF = size;
        layout.setBackground(Prefs.roundedBackground(context, background,
                sizeF / context.getResources().getDisplayMetrics().density * 0.24F, 0, 0.0F));
        // Clipping to the background's outline keeps the icons inside the rounded plate.
        layout.setClipToOutline(true);
        int iconSize = MathUtils2.coerceAtLeast(MathUtils.roundToInt(0.39F * sizeF), 12);
        int gap = MathUtils2.coerceAtLeast(MathUtils.roundToInt(sizeF * 0.06F), 2);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER);
        // take(4) then chunked(2) gives at most two rows of at most two apps. For example, three
        // apps give rows [a, b] and [c], and the lone c is centred by its row's gravity.
        ArrayList rows = ListUtils.chunked(2, ListUtils.take(apps, 4));
        int rowCount = rows.size();
        for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
            List cells = (List) rows.get(rowIndex);
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER);
            Iterator iterator = cells.iterator();
            int cellIndex = 0;
            while (iterator.hasNext()) {
                AppEntry app = (AppEntry) iterator.next();
                ImageView view = new ImageView(context);
                view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                bindIcon(context, app, view, color, loader, false, null, null, null, 480);
                ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(iconSize, iconSize);
                // Only the first cell of a two-cell row gets an end margin, so the gap falls
                // between icons and never after the last one.
                if (cellIndex == 0 && cells.size() > 1) {
                    params.setMarginEnd(gap);
                }
                row.addView(view, params);
                cellIndex++;
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Only the first row gets a bottom margin, which separates the two rows without adding
            // space below the grid.
            if (rowIndex == 0) {
                params.bottomMargin = gap;
            }
            column.addView(row, params);
        }
        layout.addView(column, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return layout;
    }

    /**
     * Gives requestQueue a new state, so loads still running turn stale, and clears the cached
     * icons (ProviderFactory2 kind 3) under the registry's lock.
     */
    public static void runQueueAction() {
        ProviderFactory2 action = new ProviderFactory2((byte) 3);
        requestQueue.resetState(action);
    }

    /** The icon pack changed or a package came or went: every icon loads again with what is set now. */
    public static void startWarmup() {
        runQueueAction();
    }

    // Sum of absolute RGB channel differences.
    public static int colorDistance(int color, int other) {
        // Alpha is ignored, and the result ranges from 0 to 765. For example, pure red against
        // pure green gives 255 + 255 + 0 = 510. The thresholds in createMonochromeBitmap (75 and
        // 42) are on this scale.
        int red = Math.abs((color >> 16 & 0xff) - (other >> 16 & 0xff));
        int green = Math.abs((color >> 8 & 0xff) - (other >> 8 & 0xff)) + red;
        return Math.abs((color & 0xff) - (other & 0xff)) + green;
    }

    // Draws the drawable centered into 128x128, keeping its aspect ratio.
    public static Bitmap drawableToBitmap(Drawable drawable) {
        // Drawables without an intrinsic size report -1 here and are drawn as a full 128x128
        // square.
        int intrinsicWidth = drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight();
        float ratio;
        if (intrinsicWidth > 0 && intrinsicHeight > 0) {
            // The aspect ratio is clamped to 0.4..2.5, so very wide or very tall drawables are
            // stretched a little rather than shrunk to a thin strip. For example, 1000x100 is
            // treated as 2.5 and drawn 128x51.
            ratio = MathUtils2.coerceIn((float) intrinsicWidth / intrinsicHeight, 0.4F, 2.5F);
        } else {
            ratio = 1.0F;
        }
        // The longer side fills 128 px. For example, a 200x100 drawable has ratio 2, is drawn
        // 128x64, and sits at top 32. This call changes the drawable's own bounds, so callers that
        // share it should pass a copy.
        int width = ratio >= 1.0F ? 128 : MathUtils.roundToInt(128.0F * ratio);
        int height = ratio >= 1.0F ? MathUtils.roundToInt(128.0F / ratio) : 128;
        Bitmap bitmap = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
        int left = (128 - width) / 2;
        int top = (128 - height) / 2;
        drawable.setBounds(left, top, width + left, height + top);
        drawable.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Dominant color: the border color if the border is mostly opaque and of medium brightness,
     * otherwise the saturation-weighted average of the icon; 0 if none.
     */
    public static int getDominantColor(String key, Bitmap bitmap) {
        // An empty key turns the cache off. A result of 0 is cached too, so icons without a usable
        // colour are not analysed again. Any colour found is built by Color.rgb, which is opaque
        // and never 0, so 0 always means no colour.
        if (key.length() > 0) {
            Integer cached = dominantColors.get(key);
            if (cached != null) {
                return cached;
            }
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Bitmaps under 8 px in either direction return 0 without being cached.
        if (width < 8 || height < 8) {
            return 0;
        }
        // The sampled ring sits 4 px in (2 px for bitmaps 48 px or smaller), which skips
        // antialiased or rounded edges.
        int inset = width > 48 && height > 48 ? 4 : 2;
        LongHolder redSum = new LongHolder();
        LongHolder greenSum = new LongHolder();
        LongHolder blueSum = new LongHolder();
        MutableInt sampled = new MutableInt();
        MutableInt opaque = new MutableInt();
        // For a 128x128 bitmap the step is 8, so x visits 4, 12 … 116: 15 points on the top row
        // and 15 on the bottom. The same happens for y on the left and right columns, giving 60
        // border samples in all.
        int stepX = MathUtils2.coerceAtLeast(width / 16, 1);
        int stepY = MathUtils2.coerceAtLeast(height / 16, 1);
        for (int x = inset; x < width - inset; x += stepX) {
            sampleEdgePixel(sampled, bitmap, opaque, redSum, greenSum, blueSum, x, inset);
            sampleEdgePixel(sampled, bitmap, opaque, redSum, greenSum, blueSum, x, height - 1 - inset);
        }
        for (int y = inset; y < height - inset; y += stepY) {
            sampleEdgePixel(sampled, bitmap, opaque, redSum, greenSum, blueSum, inset, y);
            sampleEdgePixel(sampled, bitmap, opaque, redSum, greenSum, blueSum, width - 1 - inset, y);
        }
        int rgb = 0;
        // The border colour is used only if at least 60% of samples have alpha of 200 or more (36
        // of 60 for a 128 px icon), and only if its luminance lies in 11..231. Near-black or
        // near-white borders fall through to the weighted average.
        if (sampled.value > 0 && opaque.value * 100 / sampled.value >= 60) {
            long count = opaque.value;
            int red = (int) (redSum.value / count);
            int green = (int) (greenSum.value / count);
            int blue = (int) (blueSum.value / count);
            int lum = (blue * 114 + (green * 587 + red * 299)) / 1000;
            if (11 <= lum && lum < 232) {
                rgb = Color.rgb(red, green, blue);
            }
        }
        if (rgb == 0) {
            // The fallback samples a grid with a step of width/24; for 128 px that is 5, giving
            // 26x26 = 676 points, including transparent ones that the alpha check then skips.
            int gridX = MathUtils2.coerceAtLeast(width / 24, 1);
            int gridY = MathUtils2.coerceAtLeast(height / 24, 1);
            double weightSum = 0.0;
            double redWeighted = 0.0;
            double greenWeighted = 0.0;
            double blueWeighted = 0.0;
            for (int y = 0; y < height; y += gridY) {
                for (int x = 0; x < width; x += gridX) {
                    int pixel = bitmap.getPixel(x, y);
                    if (Color.alpha(pixel) >= 140) {
                        int red = Color.red(pixel);
                        int green = Color.green(pixel);
                        int blue = Color.blue(pixel);
                        int chroma = Math.max(red, Math.max(green, blue)) - Math.min(red, Math.min(green, blue));
                        int lum = (blue * 114 + (green * 587 + red * 299)) / 1000;
                        // Only clearly coloured mid-tone pixels count: alpha of 140 or more,
                        // chroma of 24 or more, and luminance in 22..240. Weighting by chroma
                        // squared lets saturated pixels dominate. Chroma 255 weighs 255, while
                        // chroma 24 weighs only about 2.3.
                        if (chroma >= 24 && 22 <= lum && lum < 241) {
                            double weight = chroma * chroma / 255.0;
                            weightSum += weight;
                            blueWeighted = blue * weight + blueWeighted;
                            greenWeighted = green * weight + greenWeighted;
                            redWeighted = red * weight + redWeighted;
                        }
                    }
                }
            }
            if (weightSum > 0.0) {
                rgb = Color.rgb((int) (redWeighted / weightSum), (int) (greenWeighted / weightSum),
                        (int) (blueWeighted / weightSum));
            }
        }
        if (key.length() > 0) {
            dominantColors.put(key, rgb);
        }
        return rgb;
    }

    /**
     * Adds one border sample to the running counts. The holder objects act as out-parameters, so
     * getDominantColor's loops can share the counts. Every call counts toward sampled, but only
     * pixels with alpha of 200 or more add to opaque and to the channel sums, so the averages
     * divide by opaque, not by sampled.
     */
    public static void sampleEdgePixel(MutableInt sampled, Bitmap bitmap, MutableInt opaque,
                                       LongHolder redSum, LongHolder greenSum, LongHolder blueSum, int x, int y) {
        sampled.value++;
        int pixel = bitmap.getPixel(x, y);
        if (Color.alpha(pixel) >= 200) {
            opaque.value++;
            redSum.value += (long) Color.red(pixel);
            greenSum.value += (long) Color.green(pixel);
            blueSum.value += (long) Color.blue(pixel);
        }
    }

    /**
     * Builds a white glyph (shape in the alpha channel) from an app icon: the system monochrome layer
     * when usable, otherwise the icon with its background removed, otherwise a gray rounded plate.
     */
    public static Bitmap createMonochromeBitmap(Drawable drawable) {
        // Each thread keeps two 16384-int (128x128) buffers, so concurrent decodes on the executor
        // never share scratch memory. The soft reference lets the collector reclaim them under
        // memory pressure, after which they are simply reallocated. Results are built with
        // Bitmap.createBitmap from an int array, which copies it, so the buffers can be reused on
        // the next call.
        SoftReference<int[][]> reference = buffers.get();
        int[][] pixelBuffers = reference != null ? reference.get() : null;
        if (pixelBuffers == null) {
            pixelBuffers = new int[][]{new int[16384], new int[16384]};
            buffers.set(new SoftReference<>(pixelBuffers));
        }
        if (Build.VERSION.SDK_INT >= 33 && drawable instanceof AdaptiveIconDrawable) {
            Drawable monochrome = ((AdaptiveIconDrawable) drawable).getMonochrome();
            if (monochrome != null) {
                Bitmap bitmap = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
                // Drawing a fresh copy from the constant state keeps the setBounds call below from
                // changing the bounds of the drawable the icon itself holds. The original is
                // mutated only when no copy can be made.
                Drawable.ConstantState constantState = monochrome.getConstantState();
                Drawable newDrawable;
                Drawable copy;
                if (constantState == null || (newDrawable = constantState.newDrawable()) == null
                        || (copy = newDrawable.mutate()) == null) {
                    copy = monochrome.mutate();
                }
                // The layer is drawn 178 px across with 25 px cut off on each side, enlarging it
                // so its outer margin falls outside the 128 px bitmap.
                copy.setBounds(-25, -25, 153, 153);
                copy.draw(new Canvas(bitmap));
                int[] pixels = pixelBuffers[0];
                bitmap.getPixels(pixels, 0, 128, 0, 0, 128, 128);
                int length = pixels.length;
                int visible = 0;
                for (int p = 0; p < length; p++) {
                    int alpha = pixels[p] >>> 24;
                    // Only the shape is kept: each pixel keeps its alpha and gets white RGB, so a
                    // SRC_IN filter can colour it later.
                    pixels[p] = alpha << 24 | 0xffffff;
                    if (alpha > 24) {
                        visible++;
                    }
                }
                int minVisible = pixels.length / 40;
                // The system glyph is accepted only when between 1/40 (409) and 4/5 (13107) of the
                // 16384 pixels have alpha above 24. A nearly empty or nearly solid layer is
                // discarded and the extraction below runs instead.
                if (visible <= pixels.length * 4 / 5 && minVisible <= visible) {
                    bitmap.setPixels(pixels, 0, 128, 0, 0, 128, 128);
                    return fitGlyph(bitmap, pixels);
                }
                bitmap.recycle();
            }
        }
        boolean hasForeground = drawable instanceof AdaptiveIconDrawable
                && ((AdaptiveIconDrawable) drawable).getForeground() != null;
        Bitmap bitmap;
        if (hasForeground) {
            bitmap = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
            Drawable foreground = ((AdaptiveIconDrawable) drawable).getForeground();
            Drawable.ConstantState constantState = foreground.getConstantState();
            Drawable newDrawable;
            Drawable copy;
            if (constantState == null || (newDrawable = constantState.newDrawable()) == null
                    || (copy = newDrawable.mutate()) == null) {
                copy = foreground.mutate();
            }
            // The foreground layer is drawn 192 px across with 32 px cut off on each side, which
            // drops its outer margin.
            copy.setBounds(-32, -32, 160, 160);
            copy.draw(new Canvas(bitmap));
        } else {
            bitmap = drawableToBitmap(drawable);
        }
        int[] samples = new int[8];
        int[] pixels = pixelBuffers[0];
        int[] alphas = pixelBuffers[1];
        bitmap.getPixels(pixels, 0, 128, 0, 0, 128, 128);
        bitmap.recycle();
        // Points near the corners and edges, used to guess the background color.
        samples[0] = pixels[1216];
        samples[1] = pixels[15168];
        samples[2] = pixels[8201];
        samples[3] = pixels[8310];
        samples[4] = pixels[1184];
        samples[5] = pixels[1248];
        samples[6] = pixels[15136];
        samples[7] = pixels[15200];
        int opaqueSamples = 0;
        int bestMatches = 0;
        int backgroundColor = 0;
        // Each opaque sample counts how many opaque samples lie within distance 75 of it,
        // including itself. The sample with the most matches becomes the background guess; on ties
        // the earlier sample is kept. If no sample is opaque, backgroundColor stays 0 and
        // bestMatches stays 0.
        for (int s = 0; s < 8; s++) {
            int sample = samples[s];
            if (sample >>> 24 >= 200) {
                opaqueSamples++;
                int matches = 0;
                for (int o = 0; o < 8; o++) {
                    int other = samples[o];
                    if (other >>> 24 >= 200 && colorDistance(sample, other) < 75) {
                        matches++;
                    }
                }
                if (matches > bestMatches) {
                    bestMatches = matches;
                    backgroundColor = sample;
                }
            }
        }
        int opaquePixels = 0;
        for (int pixel : pixels) {
            if (pixel >>> 24 > 128) {
                opaquePixels++;
            }
        }
        // The background is removed only if at least four samples are opaque and the winning
        // colour matches at least 3/5 of them (for example, 4 of 6, since 6*3/5 = 3). For a
        // foreground layer, more than 55% of pixels (over 9011) must also be opaque; otherwise the
        // layer is taken to already be a shape on transparency.
        boolean removeBackground = opaqueSamples >= 4 && bestMatches >= opaqueSamples * 3 / 5
                && (!hasForeground || opaquePixels > pixels.length * 55 / 100);
        int length = pixels.length;
        int coverage = 0;
        for (int p = 0; p < length; p++) {
            int pixel = pixels[p];
            int alpha = pixel >>> 24;
            if (removeBackground) {
                // Alpha grows with distance from the background. Distance 42 or less gives 0, 85
                // gives 129, and 127 or more gives 255. The result is then scaled by the pixel's
                // own alpha.
                alpha = Math.min(255, Math.max(0, (colorDistance(pixel, backgroundColor) - 42) * 3)) * alpha / 255;
            }
            alphas[p] = alpha;
            if (alpha > 128) {
                coverage++;
            }
        }
        adjust:
        {
            // Too much or too little left: separate the glyph by brightness instead.
            if (coverage > pixels.length * 58 / 100 || removeBackground && coverage < pixels.length * 3 / 100) {
                int edgeCount = 0;
                long edgeSum = 0L;
                for (int s = 0; s < 8; s++) {
                    int sample = samples[s];
                    if (sample >>> 24 >= 180) {
                        edgeSum += (long) luminance(sample);
                        edgeCount++;
                    }
                }
                // Averages luminance over the opaque border samples, and over the central 64x64
                // square (from 32 to 95 on each axis), using pixels with alpha of 180 or more.
                // Mid-grey 128 is the default when the centre has none.
                int edgeLum = edgeCount > 0 ? (int) (edgeSum / edgeCount) : 0;
                int centerCount = 0;
                long centerSum = 0L;
                for (int y = 32; y < 96; y++) {
                    int row = y * 128;
                    for (int x = 32; x < 96; x++) {
                        int pixel = pixels[row + x];
                        if (pixel >>> 24 >= 180) {
                            centerSum += (long) luminance(pixel);
                            centerCount++;
                        }
                    }
                }
                int centerLum = centerCount > 0 ? (int) (centerSum / centerCount) : 128;
                // The light-background branch needs at least four opaque border samples, a mean
                // border luminance above 175, and a border brighter than the centre by more than
                // 18. Otherwise the brighter-than-mean rule below runs.
                if (edgeCount >= 4 && edgeLum > 175) {
                    centerLum += 18;
                    if (edgeLum > centerLum) {
                        // Light background: keep what is darker than it.
                        coverage = 0;
                        for (int p = 0; p < length; p++) {
                            int pixel = pixels[p];
                            // A pixel is kept by the larger of its darkness relative to the border
                            // and half its colour distance from the background. For example, with
                            // a border luminance of 240, a pixel of luminance 100 gives (140 - 26)
                            // * 4 = 456, which clamps to 255 before scaling by its alpha.
                            if ((alphas[p] = Math.min(255, Math.max(0,
                                    (Math.max(edgeLum - luminance(pixel), colorDistance(pixel, backgroundColor) / 2) - 26) * 4))
                                    * (pixel >>> 24) / 255) > 128) {
                                coverage++;
                            }
                        }
                        break adjust;
                    }
                }
                // Otherwise keep what is brighter than the mean.
                int count = 0;
                long sum = 0L;
                for (int pixel : pixels) {
                    if (pixel >>> 24 > 128) {
                        sum += (long) luminance(pixel);
                        count++;
                    }
                }
                int mean = count > 0 ? (int) (sum / count) : 128;
                coverage = 0;
                for (int p = 0; p < length; p++) {
                    int pixel = pixels[p];
                    // Only pixels clearly brighter than the mean survive. With a mean of 100,
                    // luminance 150 gives (28) * 4 = 112, which does not count as covered, while
                    // luminance 160 gives 152, which does.
                    if ((alphas[p] = Math.min(255, Math.max(0, (luminance(pixel) - mean - 22) * 4)) * (pixel >>> 24) / 255) > 128) {
                        coverage++;
                    }
                }
            }
        }
        // The mask becomes a white glyph only if 3% to 80% of pixels (491 to 13107) are covered.
        // Otherwise no believable shape was found and the plate below is drawn instead.
        if (coverage >= pixels.length * 3 / 100 && coverage <= pixels.length * 80 / 100) {
            int alphaCount = alphas.length;
            for (int p = 0; p < alphaCount; p++) {
                alphas[p] = alphas[p] << 24 | 0xffffff;
            }
            Bitmap glyph = Bitmap.createBitmap(alphas, 128, 128, Bitmap.Config.ARGB_8888);
            return fitGlyph(glyph, alphas);
        }
        // No usable glyph: a gray rounded plate of the icon's brightness.
        Bitmap result = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Path path = new Path();
        // The rounded square spans 8% to 92% of the 128 px side, with a corner radius of 22% of
        // the side (28.16 px).
        path.addRoundRect(new RectF(10.24F, 10.24F, 117.76F, 117.76F), 28.16F, 28.16F, Path.Direction.CW);
        canvas.clipPath(path);
        for (int p = 0; p < length; p++) {
            int pixel = pixels[p];
            // The grey level is the icon's luminance compressed into 58..241: luminance 0 gives 58
            // and luminance 255 gives 241. It is stored in the alpha channel, scaled by the
            // pixel's alpha, over white RGB, so a later SRC_IN tint shows the icon's brightness as
            // opacity.
            pixels[p] = MathUtils2.coerceInInt((int) (luminance(pixel) * 0.72F + 58.0F), 40, 255)
                    * (pixel >>> 24) / 255 << 24 | 0xffffff;
        }
        Bitmap gray = Bitmap.createBitmap(pixels, 128, 128, Bitmap.Config.ARGB_8888);
        canvas.drawBitmap(gray, null, new Rect(10, 10, 117, 117), new Paint(Paint.FILTER_BITMAP_FLAG));
        gray.recycle();
        return result;
    }

    /**
     * Picks a UI icon key for a smart-home entity from its icon name, display name, device class
     * and domain, in priority order. A name holding both "movie" and "night" gets "film", because
     * that test comes first. Domain-only fallbacks come last, then "home". Every key returned here
     * has a case in loadUiIcon.
     */
    public static String detectHaIconKey(@NonNull SmartEntity r) {
        String icon = r.getIcon().toLowerCase(Locale.ROOT);
        String name = r.getName().toLowerCase(Locale.ROOT);
        String dc = r.getDeviceClass().toLowerCase(Locale.ROOT);
        if (StringUtils.contains(icon, "movie") || StringUtils.contains(icon, "cinema")
                || StringUtils.contains(icon, "film") || StringUtils.contains(icon, "theater")
                || StringUtils.contains(name, "кино") || StringUtils.contains(name, "фильм")
                || StringUtils.contains(name, "movie") || StringUtils.contains(name, "cinema")) return "film";
        if (StringUtils.contains(icon, "night") || StringUtils.contains(icon, "sleep")
                || StringUtils.contains(icon, "moon") || StringUtils.contains(icon, "bed")
                || StringUtils.contains(name, "ноч") || StringUtils.contains(name, "сон")
                || StringUtils.contains(name, "спать") || StringUtils.contains(name, "sleep")) return "w_moon";
        if (StringUtils.contains(icon, "sun") || StringUtils.contains(icon, "morning")
                || StringUtils.contains(name, "утр") || StringUtils.contains(name, "рассвет")) return "sun";
        if (StringUtils.contains(icon, "camera") || StringUtils.contains(icon, "cctv")
                || StringUtils.contains(icon, "webcam") || StringUtils2.equal(r.getDomain(), "camera")) return "ha_camera";
        if (StringUtils.contains(icon, "tv") || StringUtils.contains(icon, "television")
                || StringUtils2.equal(dc, "tv") || StringUtils.contains(name, "телевизор")
                || StringUtils.contains(name, " тв")) return "tv";
        if (StringUtils.contains(icon, "speaker") || StringUtils.contains(icon, "music")
                || StringUtils.contains(icon, "audio") || StringUtils.contains(icon, "cast")
                || StringUtils2.equal(dc, "speaker") || StringUtils2.equal(dc, "receiver")) return "ha_speaker";
        if (StringUtils.contains(icon, "curtain") || StringUtils.contains(icon, "blind")
                || StringUtils.contains(icon, "shutter") || StringUtils.contains(icon, "shade")
                || StringUtils.contains(icon, "garage") || StringUtils2.equal(r.getDomain(), "cover")
                || StringUtils2.equal(dc, "curtain") || StringUtils2.equal(dc, "blind")
                || StringUtils2.equal(dc, "shutter")) return "ha_cover";
        if (StringUtils.contains(icon, "lock") || StringUtils.contains(icon, "key")
                || StringUtils2.equal(r.getDomain(), "lock")) return "lock";
        if (StringUtils.contains(icon, "door") || StringUtils.contains(icon, "window")
                || SetUtils.setOf(new String[]{"door", "window", "garage_door", "opening"}).contains(dc))
            return "ha_door";
        if (StringUtils.contains(icon, "fan") || StringUtils.contains(icon, "air-purifier")
                || StringUtils2.equal(r.getDomain(), "fan")) return "ha_fan";
        if (StringUtils.contains(icon, "thermo") || StringUtils.contains(icon, "air-condition")
                || StringUtils.contains(icon, "radiator") || StringUtils.contains(icon, "fire")
                || StringUtils2.equal(r.getDomain(), "climate") || StringUtils2.equal(dc, "temperature")) return "ha_climate";
        if (StringUtils.contains(icon, "light") || StringUtils.contains(icon, "lamp")
                || StringUtils.contains(icon, "bulb") || StringUtils.contains(icon, "led")
                || StringUtils.contains(icon, "chandelier") || StringUtils2.equal(r.getDomain(), "light")) return "ha_light";
        if (StringUtils.contains(icon, "power") || StringUtils.contains(icon, "outlet")
                || StringUtils.contains(icon, "plug") || StringUtils.contains(icon, "socket")) return "power";
        if (StringUtils2.equal(r.getDomain(), "automation")) return "ha_automation";
        if (StringUtils2.equal(r.getDomain(), "scene")) return "spark";
        if (StringUtils2.equal(r.getDomain(), "script") || StringUtils2.equal(r.getDomain(), "button")) return "play";
        if (StringUtils2.equal(r.getDomain(), "switch") || StringUtils2.equal(r.getDomain(), "input_boolean"))
            return "ha_switch";
        if (StringUtils2.equal(r.getDomain(), "media_player")) return "ha_speaker";
        if (StringUtils2.equal(r.getDomain(), "sensor") || StringUtils2.equal(r.getDomain(), "binary_sensor"))
            return "ha_sensor";
        return "home";
    }

    // Accent color of an active entity by its domain; inactiveColor when it is off.
    public static int getHaIconColor(SmartEntity entity, int inactiveColor, int defaultColor) {
        // These five domains keep their accent colour whether or not the entity is active. Any
        // other inactive entity gets inactiveColor.
        if (!entity.isActive() && !SetUtils.setOf(
                new String[]{"scene", "script", "automation", "button", "camera"}).contains(entity.getDomain())) {
            return inactiveColor;
        }
        // Several domains share one accent, and "light" and "scene" fall through to the same
        // value. Domains not listed get defaultColor.
        switch (entity.getDomain()) {
            case "binary_sensor":
                return -278748;
            case "input_boolean":
                return -13315175;
            case "button":
                return -10443270;
            case "camera":
                return -13058568;
            case "script":
                return -10443270;
            case "switch":
                return -13315175;
            case "fan":
                return -13315175;
            case "lock":
                if (entity.isActive()) {
                    return -495247;
                }
                return -13315175;
            case "media_player":
                return -13315175;
            case "cover":
                return -13315175;
            case "light":
            case "scene":
                return -670626;
            case "automation":
                return -4160260;
            case "climate":
                return -10443270;
            default:
                return defaultColor;
        }
    }

    public static boolean isOriginalStyle(@NonNull String s) {
        return StringUtils2.equal(s, "orig") || StringUtils2.equal(s, "own");
    }

    /**
     * Drawable of an icon pack for the given app, or null.
     */
    @Nullable
    public static Drawable loadExternalDrawable(@NonNull Context context, @NonNull String pkg, @NonNull String cls,
            @NonNull TaskCache cache) {
        // The pack's name map is built once per pack package by BackgroundTask7 through the task
        // cache and then looked up by cls. Resources come from the pack's own package, so that
        // package must be installed.
        String drawableName = (String) cache.getOrCreateMap(pkg, new BackgroundTask7(context, pkg, (byte) 0)).get(cls);
        if (drawableName == null) {
            return null;
        }
        try {
            Resources resources = context.getPackageManager().getResourcesForApplication(pkg);
            // getIdentifier returns 0 when a name is missing, so the name is tried as a drawable
            // first and then as a mipmap.
            int identifier = resources.getIdentifier(drawableName, "drawable", pkg);
            if (identifier == 0) {
                identifier = resources.getIdentifier(drawableName, "mipmap", pkg);
            }
            if (identifier == 0) {
                return null;
            }
            return resources.getDrawable(identifier, null);
        } catch (Throwable t) {
            return null;
        }
    }

    /**
     * The settings screen's variant of bindIcon's load path uses the same "m:"/"p:" key format,
     * with appKey in the package position, so both share bitmapCache and requestQueue. The
     * callback runs at once with the cached bitmap, or with null while a warm-up holds the key.
     * Otherwise it is registered, and only the first registration for a key starts a load. Its
     * token is null, so it cannot be cancelled.
     */
    public static void loadIconAsync(@NonNull SettingsActivity activity,
            @NonNull String appKey,
            @NonNull String pack,
            boolean monochrome,
            ResultCallback2 callback) {
        String key = (monochrome ? "m" : "p") + ":" + pack + ":" + appKey;

        Bitmap cached = (Bitmap) bitmapCache.get(key);
        if (cached != null) {
            callback.invoke(cached);
            return;
        }

        if (warmupPending.contains(key)) {
            callback.invoke(null);
            return;
        }

        Context appContext = activity.getApplicationContext();
        BindingPair listener = new BindingPair(null, callback);
        if (!requestQueue.addListener(key, listener)) {
            return;
        }
        TaskCache c = requestQueue.getState();
        executor.execute(new IconLoadTask(key, c, appContext, appKey, pack, monochrome));
    }

    public static int luminance(int color) {
        // The weights add up to 1000, so white gives 255 and black gives 0. Integer division
        // rounds down.
        return (299 * Color.red(color) + 587 * Color.green(color) + 114 * Color.blue(color)) / 1000;
    }

    public static @Nullable Drawable markDrawable(int color, @NonNull Context context,
                                                  @NonNull String key) {
        int res;
        // Every key in LABELS has a case here, as does every key detectServiceKey and
        // detectDeviceKind can return. "reelo" reuses the UI icon rather than a mark drawable.
        // Unknown keys return null.
        switch (key) {
            case "abciview":
                res = R.drawable.shore_mark_abciview;
                break;
            case "amediateka":
                res = R.drawable.shore_mark_amediateka;
                break;
            case "appletv":
                res = R.drawable.shore_mark_appletv;
                break;
            case "applemusic":
                res = R.drawable.shore_mark_applemusic;
                break;
            case "ard":
                res = R.drawable.shore_mark_ard;
                break;
            case "arte":
                res = R.drawable.shore_mark_arte;
                break;
            case "chrome":
                res = R.drawable.shore_mark_chrome;
                break;
            case "computer":
                res = R.drawable.shore_mark_computer;
                break;
            case "console":
                res = R.drawable.shore_mark_console;
                break;
            case "deezer":
                res = R.drawable.shore_mark_deezer;
                break;
            case "disc":
                res = R.drawable.shore_mark_disc;
                break;
            case "disneyplus":
                res = R.drawable.shore_mark_disneyplus;
                break;
            case "emby":
                res = R.drawable.shore_mark_emby;
                break;
            case "files":
                res = R.drawable.shore_mark_files;
                break;
            case "firefox":
                res = R.drawable.shore_mark_firefox;
                break;
            case "googleplay":
                res = R.drawable.shore_mark_googleplay;
                break;
            case "hbomax":
                res = R.drawable.shore_mark_hbomax;
                break;
            case "hdmi":
                res = R.drawable.shore_mark_hdmi;
                break;
            case "iptv":
                res = R.drawable.shore_mark_iptv;
                break;
            case "ivi":
                res = R.drawable.shore_mark_ivi;
                break;
            case "jellyfin":
                res = R.drawable.shore_mark_jellyfin;
                break;
            case "joyn":
                res = R.drawable.shore_mark_joyn;
                break;
            case "kinopoisk":
                res = R.drawable.shore_mark_kinopoisk;
                break;
            case "kinopub":
                res = R.drawable.shore_mark_kinopub;
                break;
            case "kion":
                res = R.drawable.shore_mark_kion;
                break;
            case "kodi":
                res = R.drawable.shore_mark_kodi;
                break;
            case "lampa":
                res = R.drawable.shore_mark_lampa;
                break;
            case "netflix":
                res = R.drawable.shore_mark_netflix;
                break;
            case "nintendo":
                res = R.drawable.shore_mark_nintendo;
                break;
            case "okko":
                res = R.drawable.shore_mark_okko;
                break;
            case "plex":
                res = R.drawable.shore_mark_plex;
                break;
            case "playstation":
                res = R.drawable.shore_mark_playstation;
                break;
            case "player":
                res = R.drawable.shore_mark_player;
                break;
            case "premier":
                res = R.drawable.shore_mark_premier;
                break;
            case "primevideo":
                res = R.drawable.shore_mark_primevideo;
                break;
            case "reelo":
                res = R.drawable.shore_ic_reelo;
                break;
            case "retroarch":
                res = R.drawable.shore_mark_retroarch;
                break;
            case "rustore":
                res = R.drawable.shore_mark_rustore;
                break;
            case "rutube":
                res = R.drawable.shore_mark_rutube;
                break;
            case "sbs":
                res = R.drawable.shore_mark_sbs;
                break;
            case "settings":
                res = R.drawable.shore_mark_settings;
                break;
            case "settop":
                res = R.drawable.shore_mark_settop;
                break;
            case "smotreshka":
                res = R.drawable.shore_mark_smotreshka;
                break;
            case "smotrim":
                res = R.drawable.shore_mark_smotrim;
                break;
            case "soundbar":
                res = R.drawable.shore_mark_soundbar;
                break;
            case "soundcloud":
                res = R.drawable.shore_mark_soundcloud;
                break;
            case "spotify":
                res = R.drawable.shore_mark_spotify;
                break;
            case "stick":
                res = R.drawable.shore_mark_stick;
                break;
            case "start":
                res = R.drawable.shore_mark_start;
                break;
            case "steam":
                res = R.drawable.shore_mark_steam;
                break;
            case "stremio":
                res = R.drawable.shore_mark_stremio;
                break;
            case "telegram":
                res = R.drawable.shore_mark_telegram;
                break;
            case "torrserve":
                res = R.drawable.shore_mark_torrserve;
                break;
            case "tricolor":
                res = R.drawable.shore_mark_tricolor;
                break;
            case "tidal":
                res = R.drawable.shore_mark_tidal;
                break;
            case "tv24":
                res = R.drawable.shore_mark_tv24;
                break;
            case "tubi":
                res = R.drawable.shore_mark_tubi;
                break;
            case "twitch":
                res = R.drawable.shore_mark_twitch;
                break;
            case "vk":
                res = R.drawable.shore_mark_vk;
                break;
            case "vlc":
                res = R.drawable.shore_mark_vlc;
                break;
            case "wink":
                res = R.drawable.shore_mark_wink;
                break;
            case "waipu":
                res = R.drawable.shore_mark_waipu;
                break;
            case "xbox":
                res = R.drawable.shore_mark_xbox;
                break;
            case "youtube":
                res = R.drawable.shore_mark_youtube;
                break;
            case "youtubemusic":
                res = R.drawable.shore_mark_youtubemusic;
                break;
            case "zdf":
                res = R.drawable.shore_mark_zdf;
                break;
            case "zvuk":
                res = R.drawable.shore_mark_zvuk;
                break;
            case "yandex":
                res = R.drawable.shore_mark_yandex;
                break;
            case "yandexmusic":
                res = R.drawable.shore_mark_yandexmusic;
                break;
            default:
                res = 0;
                break;
        }
        if (res == 0) return null;
        try {
            Drawable d = context.getDrawable(res);
            // Drawables from one resource share state, so mutating before setTint keeps this tint
            // from reaching other views that show the same mark. Any failure to load returns null,
            // and bindIcon falls back to the other paths.
            Drawable mut = d == null ? null : d.mutate();
            if (mut != null) mut.setTint(color);
            return mut;
        } catch (Throwable t) {
            return null;
        }
    }

    // Kind of an external device (for its mark) recognised from its name.
    public static String detectDeviceKind(@NonNull String name) {
        // Tests run in priority order and the first match wins, so "xbox series x" becomes "xbox"
        // before any later word could claim it, and a name containing "shield" becomes "stick".
        // Names matching nothing become "hdmi", so the result is never empty.
        String n = name.toLowerCase(Locale.ROOT);
        if (StringUtils.contains(n, "playstation") || psPattern.containsMatch(n)
                || StringUtils.contains(n, "dualsense")) return "playstation";
        if (StringUtils.contains(n, "xbox") || StringUtils.contains(n, "series x")
                || StringUtils.contains(n, "series s")) return "xbox";
        if (StringUtils.contains(n, "nintendo") || StringUtils.contains(n, "switch")
                || StringUtils.contains(n, "joy-con")) return "nintendo";
        if (StringUtils.contains(n, "steam")) return "steam";
        if (StringUtils.contains(n, "apple tv") || StringUtils.contains(n, "appletv")) return "appletv";
        if (StringUtils.contains(n, "soundbar") || StringUtils.contains(n, "\u0441\u0430\u0443\u043d\u0434\u0431\u0430\u0440")
                || StringUtils.contains(n, "sonos") || StringUtils.contains(n, "\u0440\u0435\u0441\u0438\u0432\u0435\u0440")
                || avrPattern.containsMatch(n)) return "soundbar";
        if (StringUtils.contains(n, "macbook") || StringUtils.contains(n, "mac mini")
                || StringUtils.contains(n, "\u043a\u043e\u043c\u043f\u044c\u044e\u0442\u0435\u0440")
                || StringUtils.contains(n, "\u043d\u043e\u0443\u0442\u0431\u0443\u043a")
                || pcPattern.containsMatch(n)) return "computer";
        if (StringUtils.contains(n, "chromecast") || StringUtils.contains(n, "fire tv")
                || StringUtils.contains(n, "mi box") || StringUtils.contains(n, "shield")
                || StringUtils.contains(n, "\u0441\u0442\u0438\u043a")) return "stick";
        if (StringUtils.contains(n, "blu-ray") || StringUtils.contains(n, "bluray")
                || StringUtils.contains(n, "dvd") || StringUtils.contains(n, "\u043f\u043b\u0435\u0435\u0440")) return "disc";
        if (StringUtils.contains(n, "\u043a\u043e\u043d\u0441\u043e\u043b\u044c")
                || StringUtils.contains(n, "console") || StringUtils.contains(n, "game")
                || StringUtils.contains(n, "sega") || StringUtils.contains(n, "dendy")) return "console";
        return "hdmi";
    }

    /**
     * Reads an icon pack's appfilter: package name to drawable name. An item whose activity equals
     * the preferred activity of the package wins over the others.
     */
    public static void parseAppFilter(XmlPullParser parser, HashMap<String, String> drawables,
                                      HashMap<String, String> preferredActivities) {
        // Items are read in document order. An item whose activity equals the package's preferred
        // activity always replaces the stored name and then blocks later non-exact items.
        // Otherwise the first item for a package is kept. Items without both attributes, or whose
        // component is not in ComponentInfo{...} form, are skipped.
        try {
            HashSet<String> exactMatches = new HashSet<>();
            for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT;
                 eventType = parser.next()) {
                if (eventType == XmlPullParser.START_TAG && StringUtils2.equal(parser.getName(), "item")) {
                    String component = parser.getAttributeValue(null, "component");
                    String drawable = parser.getAttributeValue(null, "drawable");
                    if (component != null && component.length() != 0 && drawable != null
                            && drawable.length() != 0 && StringUtils3.startsWithIgnoreCase(component, "ComponentInfo{")) {
                        // The 14-character "ComponentInfo{" prefix and an optional closing brace
                        // are removed. For example, "ComponentInfo{com.a/com.a.Main}" gives pkg
                        // "com.a" and cls "com.a.Main". A component without a slash gives the
                        // whole string as pkg and an empty cls, which can only fill an empty slot.
                        String flat = component.substring(14,
                                component.length() - (StringUtils3.endsWith(component, "}") ? 1 : 0));
                        int slash = StringUtils.indexOf(flat, '/', 0, 6);
                        String pkg = slash > 0 ? flat.substring(0, slash) : flat;
                        String cls = slash > 0 ? flat.substring(slash + 1) : "";
                        if (pkg.length() > 0) {
                            if (cls.length() > 0 && StringUtils2.equal(preferredActivities.get(pkg), cls)) {
                                drawables.put(pkg, drawable);
                                exactMatches.add(pkg);
                            } else if (!exactMatches.contains(pkg) && !drawables.containsKey(pkg)) {
                                drawables.put(pkg, drawable);
                            }
                        }
                    }
                }
            }
        } catch (Throwable thrown) {
            // Parser and I/O exceptions leave unchanged, without a checked throws clause.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Recolours a view bound by bindIcon without reloading, using the prefix of the string tag
     * bindIcon stored. Views with no string tag are left unchanged. Marks are re-tinted, inputs
     * use setIconColor when they are a SourceIconDrawable, and mono bitmaps get a new SRC_IN
     * filter.
     */
    public static void tintView(@NonNull ImageView iv, int color) {
        Object tag = iv.getTag();
        String key = tag instanceof String ? (String) tag : null;
        if (key == null) {
            return;
        }
        if (StringUtils3.startsWithIgnoreCase(key, "mark:")) {
            Drawable d = iv.getDrawable();
            if (d != null) d.setTint(color);
        } else if (StringUtils3.startsWithIgnoreCase(key, "hdmi:")) {
            Drawable d = iv.getDrawable();
            if (d instanceof SourceIconDrawable) ((SourceIconDrawable) d).setIconColor(color);
            else if (d != null) d.setTint(color);
        } else if (StringUtils3.startsWithIgnoreCase(key, "m:")) {
            iv.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        } else if (StringUtils3.startsWithIgnoreCase(key, "orig:") || StringUtils3.startsWithIgnoreCase(key, "p:")) {
            // Original and pack icons keep their own colors.
        }
    }

    /**
     * @param isColorStyle true: clip to the rounded outline; false: background outline without clipping
     */
    public static void setRoundedOutline(@NonNull View view, boolean isColorStyle) {
        // The clip matters only for the rounded case. Turning clipping off before switching to the
        // background outline means a view reused after a rounded bind does not stay clipped.
        if (isColorStyle) {
            view.setOutlineProvider(outlineProvider);
            view.setClipToOutline(true);
        } else {
            view.setClipToOutline(false);
            view.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
        }
    }

    /**
     * Crops the glyph to its visible bounds and scales it into 128x128 so that glyphs of different
     * density look about equally large.
     */
    public static Bitmap fitGlyph(Bitmap source, int[] pixels) {
        // The bounds cover pixels with alpha above 24, matching the visibility threshold
        // createMonochromeBitmap uses. weight adds up fractional coverage, so a half-transparent
        // pixel counts as about 0.5. pixels must hold source's content row by row at width 128.
        int maxX = -1;
        int minX = 128;
        int minY = 128;
        float weight = 0.0F;
        int maxY = -1;
        for (int y = 0; y < 128; y++) {
            int row = y * 128;
            for (int x = 0; x < 128; x++) {
                int alpha = pixels[row + x] >>> 24;
                if (alpha > 24) {
                    if (x < minX) {
                        minX = x;
                    }
                    if (x > maxX) {
                        maxX = x;
                    }
                    if (y < minY) {
                        minY = y;
                    }
                    if (y > maxY) {
                        maxY = y;
                    }
                    weight += alpha / 255.0F;
                }
            }
        }
        Bitmap result = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
        // An empty glyph gives a blank 128x128 bitmap. source is recycled on every path, so
        // callers must not use it after this call.
        if (maxX < 0) {
            source.recycle();
            return result;
        }
        int boxWidth = maxX - minX + 1;
        int boxHeight = maxY - minY + 1;
        float w = boxWidth;
        float h = boxHeight;
        float area = w * h;
        // Target side = clamp(109.44 * (0.45 / density)^0.23, 96, 119.04), where density is
        // weight/area clamped to 0.22..0.84, so sparse glyphs are drawn larger. For a solid 64x64
        // box, density clamps to 0.84, giving about 94.8, raised to 96, so the scale is 96/64 =
        // 1.5. The second term caps the longest side at 120.32 px (1.88 here), so the result is a
        // 96x96 glyph at offset 16.
        float scale = Math.min(MathUtils2.coerceIn((float) Math.pow(0.45 / MathUtils2.coerceIn(weight / area, 0.22F, 0.84F), 0.23) * 109.44F, 96.0F, 119.04F)
                / (float) Math.sqrt(area), 120.32F / Math.max(boxWidth, boxHeight));
        int scaledWidth = MathUtils2.coerceAtLeast(MathUtils.roundToInt(w * scale), 1);
        int scaledHeight = MathUtils2.coerceAtLeast(MathUtils.roundToInt(h * scale), 1);
        int left = (128 - scaledWidth) / 2;
        int top = (128 - scaledHeight) / 2;
        new Canvas(result).drawBitmap(source, new Rect(minX, minY, maxX + 1, maxY + 1),
                new Rect(left, top, scaledWidth + left, scaledHeight + top), new Paint(Paint.FILTER_BITMAP_FLAG));
        source.recycle();
        return result;
    }

    /**
     * Loads a tinted UI icon by key in the same way as markDrawable: the drawable is mutated
     * before tinting, and unknown keys or load failures return null. "sun" is an alias for the
     * "w_sun" drawable. Every key produced by toBarKey, detectHaIconKey and weatherCodeToIcon has
     * a case here.
     */
    @Nullable
    public static Drawable loadUiIcon(int color, @NonNull Context context, @NonNull String key) {
        int res;
        switch (key) {
            case "alice_home":
                res = R.drawable.shore_ic_alice_home;
                break;
            case "up":
                res = R.drawable.shore_ic_up;
                break;
            case "refresh":
                res = R.drawable.shore_ic_refresh;
                break;
            case "apps":
                res = R.drawable.shore_ic_apps;
                break;
            case "spark":
                res = R.drawable.shore_ic_spark;
                break;
            case "tv":
                res = R.drawable.shore_ic_tv;
                break;
            case "music":
                res = R.drawable.shore_ic_music;
                break;
            case "clock":
                res = R.drawable.shore_ic_clock;
                break;
            case "home":
                res = R.drawable.shore_ic_home;
                break;
            case "down":
                res = R.drawable.shore_ic_down;
                break;
            case "person":
                res = R.drawable.shore_ic_person;
                break;
            case "w_cloud":
                res = R.drawable.shore_ic_w_cloud;
                break;
            case "w_drizzle":
                res = R.drawable.shore_ic_w_drizzle;
                break;
            case "w_moon":
                res = R.drawable.shore_ic_w_moon;
                break;
            case "delete":
                res = R.drawable.shore_ic_delete;
                break;
            case "w_rain":
                res = R.drawable.shore_ic_w_rain;
                break;
            case "w_snow":
                res = R.drawable.shore_ic_w_snow;
                break;
            case "w_partly":
                res = R.drawable.shore_ic_w_partly;
                break;
            case "w_fog":
                res = R.drawable.shore_ic_w_fog;
                break;
            case "ha_eye_off":
                res = R.drawable.shore_ic_ha_eye_off;
                break;
            case "ha_pin":
                res = R.drawable.shore_ic_ha_pin;
                break;
            case "w_storm":
                res = R.drawable.shore_ic_w_storm;
                break;
            case "w_sun":
                res = R.drawable.shore_ic_w_sun;
                break;
            case "sliders":
                res = R.drawable.shore_ic_sliders;
                break;
            case "space":
                res = R.drawable.shore_ic_space;
                break;
            case "plus":
                res = R.drawable.shore_ic_plus;
                break;
            case "power":
                res = R.drawable.shore_ic_power;
                break;
            case "bluetooth":
                res = R.drawable.shore_ic_bluetooth;
                break;
            case "reelo":
                res = R.drawable.shore_ic_reelo;
                break;
            case "next":
                res = R.drawable.shore_ic_next;
                break;
            case "pause":
                res = R.drawable.shore_ic_pause;
                break;
            case "prev":
                res = R.drawable.shore_ic_prev;
                break;
            case "volume":
                res = R.drawable.shore_ic_volume;
                break;
            case "check":
                res = R.drawable.shore_ic_check;
                break;
            case "search":
                res = R.drawable.shore_ic_search;
                break;
            case "wifi":
                res = R.drawable.shore_ic_wifi;
                break;
            case "right":
                res = R.drawable.shore_ic_right;
                break;
            case "lock":
                res = R.drawable.shore_ic_lock;
                break;
            case "left":
                res = R.drawable.shore_ic_left;
                break;
            case "art":
                res = R.drawable.shore_ic_art;
                break;
            case "play":
                res = R.drawable.shore_ic_play;
                break;
            case "bar_art":
                res = R.drawable.shore_ic_bar_art;
                break;
            case "bar_input":
                res = R.drawable.shore_ic_bar_input;
                break;
            case "bar_apps":
                res = R.drawable.shore_ic_bar_apps;
                break;
            case "bar_music":
                res = R.drawable.shore_ic_bar_music;
                break;
            case "bar_shield":
                res = R.drawable.shore_ic_bar_shield;
                break;
            case "bar_sliders":
                res = R.drawable.shore_ic_bar_sliders;
                break;
            case "bar_settings":
                res = R.drawable.shore_ic_bar_settings;
                break;
            case "bar_reelo":
                res = R.drawable.shore_ic_bar_reelo;
                break;
            case "sun":
                res = R.drawable.shore_ic_w_sun;
                break;
            case "ha_fan":
                res = R.drawable.shore_ic_ha_fan;
                break;
            case "ha_cover":
                res = R.drawable.shore_ic_ha_cover;
                break;
            case "ha_light":
                res = R.drawable.shore_ic_ha_light;
                break;
            case "ha_folder":
                res = R.drawable.shore_ic_ha_folder;
                break;
            case "ha_switch":
                res = R.drawable.shore_ic_ha_switch;
                break;
            case "ha_sensor":
                res = R.drawable.shore_ic_ha_sensor;
                break;
            case "ha_speaker":
                res = R.drawable.shore_ic_ha_speaker;
                break;
            case "ha_automation":
                res = R.drawable.shore_ic_ha_automation;
                break;
            case "ha_door":
                res = R.drawable.shore_ic_ha_door;
                break;
            case "ha_camera":
                res = R.drawable.shore_ic_ha_camera;
                break;
            case "settings":
                res = R.drawable.shore_ic_settings;
                break;
            case "shield":
                res = R.drawable.shore_ic_shield;
                break;
            case "film":
                res = R.drawable.shore_ic_film;
                break;
            case "input":
                res = R.drawable.shore_ic_input;
                break;
            case "ha_climate":
                res = R.drawable.shore_ic_ha_climate;
                break;
            default:
                res = 0;
                break;
        }
        if (res == 0) return null;
        try {
            Drawable d = context.getDrawable(res);
            Drawable mut = d == null ? null : d.mutate();
            if (mut != null) mut.setTint(color);
            return mut;
        } catch (Throwable t) {
            return null;
        }
    }

    // Icon key for a weather code.
    @NonNull
    public static String weatherCodeToIcon(int code) {
        // Groups numeric weather codes into icon keys. For example, 2 gives "w_partly" and 82
        // gives "w_rain". Any code not listed, including negative ones, shows "w_cloud".
        switch (code) {
            case 0:
                return "w_sun";
            case 1:
            case 2:
                return "w_partly";
            case 3:
                return "w_cloud";
            case 45:
            case 48:
                return "w_fog";
            case 51:
            case 53:
            case 55:
            case 56:
            case 57:
                return "w_drizzle";
            case 61:
            case 63:
            case 65:
            case 66:
            case 67:
            case 80:
            case 81:
            case 82:
                return "w_rain";
            case 71:
            case 73:
            case 75:
            case 77:
            case 85:
            case 86:
                return "w_snow";
            case 95:
            case 96:
            case 99:
                return "w_storm";
            default:
                return "w_cloud";
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as an unchecked type at the call site, so no throws clause is needed. The
        // cast is erased, so the original throwable propagates unchanged. The return type exists
        // only so callers can write "throw sneakyThrow(...)".
        throw (T) thrown;
    }
}
