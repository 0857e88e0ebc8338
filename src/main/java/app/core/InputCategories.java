/*
 * Classifies input labels into device categories and serves category icons from a shared cache.
 * detectCategory runs the ordered keyword patterns over the normalized label. loadIcon answers
 * from the cache at once or hands the context, category and callback to a background task on the
 * decode executor.
 */
package app.core;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/** Maps input labels to device categories and caches category icons. */
public abstract class InputCategories {

    /**
     * Shared across threads; entries whose bitmap has been recycled are treated as missing but are
     * not removed here.
     */
    public static final ConcurrentHashMap<String, Bitmap> iconCache =
            new ConcurrentHashMap<>();

    // Checked in order; the first pattern found in the label decides the category.
    public static final List categoryRules = ListUtils.listOf(new Pair2[]{
            CommonUtils.pairOf(new PatternWrapper("(playstation\\s*5|\\bps5\\b|playstation|\\bps4\\b|\\bps3\\b|sony\\s*ps|ps\\s*remote|chiaki|psplay)"), "ps5"),
            CommonUtils.pairOf(new PatternWrapper("(nintendo|\\bswitch\\b|yuzu|sudachi)"), "switch"),
            CommonUtils.pairOf(new PatternWrapper("(xbox|xbplay|gamepad|controller)"), "xbox"),
            CommonUtils.pairOf(new PatternWrapper("(apple\\s*tv|appletv|airplay|shield)"), "apple-tv"),
            CommonUtils.pairOf(new PatternWrapper("(fire\\s*tv|fire\\s*stick|amazon\\s*fire|\\baft[a-z0-9]{1,4}\\b|chromecast|roku|streaming|stick|dongle)"), "fire-tv"),
            CommonUtils.pairOf(new PatternWrapper("(screen\\s*shar|miracast|smart\\s*view|wireless\\s*display|mirror|\\bcast\\b|\u0437\u0430\u0441\u0442\u0430\u0432\u043a\u0430|aerial)"), "screen-share"),
            CommonUtils.pairOf(new PatternWrapper("(music\\s*shar|bluetooth|soundbar|speaker|audio|\\bearc\\b|\\barc\\b|optical|spdif|\u043c\u0443\u0437\u044b\u043a\u0430)"), "audio"),
            CommonUtils.pairOf(new PatternWrapper("(steam|mini\\s*pc|\\bmac\\b|desktop|computer|\\bpc\\b|laptop|moonlight|geforce|sunshine)"), "pc"),
            CommonUtils.pairOf(new PatternWrapper("(blu-?ray|dvd|disc|player|\u0434\u0438\u0441\u043a|\u043f\u043b\u0435\u0435\u0440)"), "disc"),
            CommonUtils.pairOf(new PatternWrapper("(\\busb\\b|\\bmedia\\b|flash|drive|storage|external|\u0444\u043b\u0435\u0448|\u0444\u0430\u0439\u043b\u044b)"), "usb"),
            CommonUtils.pairOf(new PatternWrapper("(\\bav\\b|\\bavs\\b|composite|component|\\brca\\b|scart|analog)"), "av"),
            CommonUtils.pairOf(new PatternWrapper("(\\btv\\b|television|antenna|cable|satellite|tuner|channels|monitor|display|live\\s*tv|\u0442\u0432\\b|\u044d\u0444\u0438\u0440)"), "tv")
    });

    /** Category of the trimmed, lowercased label; "hdmi" when no rule matches. Never null. */
    public static String detectCategory(String label) {
        // Trimmed and lowercased with the root locale, so matching does not depend on the device
        // language; the patterns are written in lower case.
        String text = StringUtils.trim(label).toString().toLowerCase(Locale.ROOT);
        // An empty or blank label skips every rule and falls through to the default.
        if (text.length() > 0) {
            for (Pair2 rule : (List<Pair2>) categoryRules) {
                PatternWrapper pattern = (PatternWrapper) rule.getFirst();
                String category = (String) rule.getSecond();
                // Order matters: "ps5 controller" matches the first rule and yields ps5 although
                // controller is an xbox keyword, and "usb tv" yields usb before the tv rule is
                // reached.
                if (pattern.containsMatch(text)) return category;
            }
        }
        return "hdmi";
    }

    /** The cached icon, or null when missing or recycled. */
    public static Bitmap getCachedIcon(String category) {
        Bitmap bitmap = iconCache.get(category);
        // A recycled bitmap can no longer be drawn, so it is reported as a miss.
        if (bitmap != null && !bitmap.isRecycled()) return bitmap;
        return null;
    }

    public static void loadIcon(Context context, String category, ResultCallback2 callback) {
        Bitmap cached = getCachedIcon(category);
        if (cached != null) {
            // A cache hit invokes the callback synchronously on the calling thread.
            callback.invoke(cached);
            return;
        }
        // Only the application context is passed to the background task, not the caller's context.
        Context appContext = context.getApplicationContext();
        AppExecutors.decodeExecutor.execute(new BackgroundTask3(appContext, category, callback, (byte) 0));
    }

}
