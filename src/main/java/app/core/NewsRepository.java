/*
 * Keeps a list of news headlines for the home screen. The chosen source is stored in the "home"
 * preferences, and the fetched items are cached in the "news_cache" preferences and in the static
 * cachedItems. refresh decides whether a fetch is due and hands a LoadParams task to the IO
 * executor. fetchFeed downloads the feed, and parseFeed walks the RSS/Atom XML with
 * readElementText, cleanText, truncateDescription and parseDate, emitting at most 20 JSON objects
 * keyed t, s, d, l, p and pt. itemFromJson reads those objects back inside loadCachedItems.
 * selectPreset and setCustomUrl bump revision, wipe the cache and reset the throttle, so the next
 * refresh fetches the new source.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Xml;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Only static members, shared across threads through the volatile fields; nothing here is
 * per-instance.
 */
public final class NewsRepository {
    /**
     * This file holds "items" (the JSON array written from parseFeed records), "at" (last
     * successful update, read by describeLastUpdate and refresh) and "tried" (last attempt, used
     * for throttling).
     */
    private static final String cachePrefs = "news_cache";
    private static final String keyPreset = "newsPreset";
    /**
     * A non-empty value here overrides the stored preset id: getPresetId checks it first.
     */
    private static final String keyCustomRss = "newsRssUrl";
    /**
     * Null until the first loadCachedItems call. Source changes set it to the shared empty list,
     * so loads return nothing until new items are cached.
     */
    public static volatile List cachedItems;
    /**
     * Set by refresh before a task is queued; while true, non-forced refreshes return at once.
     */
    public static volatile boolean refreshing;
    /**
     * Incremented on every source change; refresh passes the value current at scheduling time to
     * its background task.
     */
    public static volatile long revision;
    /**
     * parseFeed stops emitting once its output array reaches this many entries.
     */
    private static final int maxItems = 20;
    /**
     * 300000 ms is five minutes, the minimum gap between non-forced attempts, measured from the
     * "tried" stamp.
     */
    private static final long itvMinMs = 300000L;
    /**
     * The seven patterns below serve cleanText (markup and entity stripping) and parseDate (ISO
     * timestamp normalisation).
     */
    public static final PatternWrapper stripBlocksPattern;
    public static final PatternWrapper lineBreakTagPattern;
    public static final PatternWrapper tagPattern;
    public static final PatternWrapper numericEntityPattern;
    public static final PatternWrapper whitespacePattern;
    public static final PatternWrapper fractionalSecondsPattern;
    public static final PatternWrapper timezoneColonPattern;
    public static final String[] monthAbbreviationsRu;
    /**
     * The entry with an empty feed URL has no fixed address; getActiveSource builds a Google News
     * URL from the device locale for it.
     */
    public static final List newsSources;

    /**
     * Only these languages get the "language-COUNTRY" form in the Google News hl parameter; all
     * others send just the language.
     */
    public static final Set supportedLanguages = SetUtils.setOf(new String[]{"en", "pt", "zh"});
    /**
     * decodeEntities applies each pair case-insensitively. "&shy;" maps to an empty string, so
     * soft hyphens disappear instead of turning into visible characters.
     */
    public static final Map htmlEntities = MapUtils.mapOf(new Pair2[]{new Pair2("&quot;", "\""), new Pair2("&amp;", "&"), new Pair2("&lt;", "<"), new Pair2("&gt;", ">"), new Pair2("&nbsp;", " "), new Pair2("&mdash;", "—"), new Pair2("&ndash;", "–"), new Pair2("&laquo;", "«"), new Pair2("&raquo;", "»"), new Pair2("&apos;", "'"), new Pair2("&hellip;", "…"), new Pair2("&rsquo;", "’"), new Pair2("&lsquo;", "‘"), new Pair2("&rdquo;", "”"), new Pair2("&ldquo;", "“"), new Pair2("&bull;", "•"), new Pair2("&middot;", "·"), new Pair2("&copy;", "©"), new Pair2("&reg;", "®"), new Pair2("&trade;", "™"), new Pair2("&shy;", "")});

    public static final ThreadPoolExecutor fetchExecutor = ShoreExecutors.ioExecutor;

    static {
        CollectionUtils2.toList(new Integer[]{15, 30, 60, 120});
        CollectionUtils2.toList(new Integer[]{30, 60, 120, 300});

        stripBlocksPattern = new PatternWrapper(SetUtils.setOf(new RegexOption[]{RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL}));
        // Matched block-level and line-break tags are replaced by a space rather than removed, so
        // text on either side of a paragraph or br boundary does not run together.
        lineBreakTagPattern = new PatternWrapper(0, "</?(p|div|br|li|tr|h[1-6])[^>]*>");
        tagPattern = new PatternWrapper("<[^>]*>");
        numericEntityPattern = new PatternWrapper("&#(x[0-9a-fA-F]+|\\d+);");
        whitespacePattern = new PatternWrapper("\\s+");
        // The lookahead strips fractional seconds only when they are followed by a zone sign, "Z"
        // or the end, e.g. ".123+03:00" becomes "+03:00".
        fractionalSecondsPattern = new PatternWrapper("\\.\\d+(?=[Z+-]|$)");
        // Rewrites a trailing "+03:00" offset as "+0300", the form SimpleDateFormat's Z pattern
        // letter accepts.
        timezoneColonPattern = new PatternWrapper("([+-]\\d{2}):(\\d{2})$");

        // Indexed by Calendar.MONTH, which runs 0 to 11, in formatRelativeTime and
        // describeLastUpdate.
        monthAbbreviationsRu = new String[]{"янв", "фев", "мар", "апр", "мая", "июн", "июл", "авг", "сен", "окт", "ноя", "дек"};

        // Preset ids are what selectPreset stores and getPresetId returns; getPresetId falls back
        // to "rbc" when the saved id is not in this list.
        newsSources = CollectionUtils2.toList(new NewsPreset[]{
                new NewsPreset("vc", "vc.ru", "Бизнес, технологии и сервисы", "https://vc.ru/rss/all"),
                new NewsPreset("dtf", "DTF", "Игры, кино и сериалы", "https://dtf.ru/rss/all"),
                new NewsPreset("habr", "Хабр", "IT, разработка и технологии", "https://habr.com/ru/rss/articles/?fl=ru"),
                new NewsPreset("rbc", "РБК", "Главные новости и экономика", "https://rssexport.rbc.ru/rbcnews/news/30/full.rss"),
                new NewsPreset("ria", "РИА Новости", "Картина дня", "https://ria.ru/export/rss2/archive/index.xml"),
                new NewsPreset("tass", "ТАСС", "Лента информагентства", "https://tass.ru/rss/v2.xml"),
                new NewsPreset("kommersant", "Коммерсантъ", "Бизнес, политика и мир", "https://www.kommersant.ru/RSS/news.xml"),
                new NewsPreset("lenta", "Lenta.ru", "Главные события", "https://lenta.ru/rss/news"),
                new NewsPreset("3dnews", "3DNews", "Гаджеты, железо и обзоры", "https://3dnews.ru/news/rss/"),
                new NewsPreset("google", "Google News", "По языку телевизора", "")});
    }

    /**
     * Returns the cached headlines with their relative-time text recomputed against the current
     * clock. The stored JSON is parsed only while cachedItems is null; after that the in-memory
     * list is reused.
     */
    public static List loadCachedItems(Context context) {
        List list = cachedItems;
        if (list == null) {
            Object objectJsonArray;
            SharedPreferences prefs = context.getSharedPreferences(cachePrefs, Context.MODE_PRIVATE);
            String raw = prefs.getString("items", "");
            if (raw == null) {
                raw = "";
            }
            // A missing or empty "items" entry yields the shared empty list without trying to
            // parse anything.
            if (raw.length() == 0) {
                objectJsonArray = EmptyList.INSTANCE;
            } else {
                try {
                    JSONArray arr = new JSONArray(raw);
                    int n = arr.length();
                    ArrayList out = new ArrayList(n);
                    for (int i = 0; i < n; i++) {
                        JSONObject obj = arr.getJSONObject(i);
                        out.add(itemFromJson(obj));
                    }
                    objectJsonArray = out;
                } catch (Throwable th) {
                    objectJsonArray = new Failure(th);
                }
                // Any parse failure, such as a malformed array or a non-object element, degrades
                // to an empty list. That empty result is memoized too, so the bad JSON is not
                // parsed again until cachedItems is reset.
                if (objectJsonArray instanceof Failure) {
                    objectJsonArray = EmptyList.INSTANCE;
                }
            }
            list = (List) objectJsonArray;
            cachedItems = list;
        }
        List itemsLoaded = list;
        // Returns the shared empty instance rather than a fresh list, so callers should not modify
        // the result.
        if (itemsLoaded.isEmpty()) {
            return EmptyList.INSTANCE;
        }
        long now = System.currentTimeMillis();
        Collection collection = itemsLoaded;
        ArrayList news = new ArrayList(CollectionUtils.sizeOf(collection));
        for (NewsHeadline news2 : (List<NewsHeadline>) collection) {
            long pub = news2.publishedAt;
            // Items without a publish time keep the stored "pt" text; dated ones get fresh text,
            // e.g. one published five minutes ago now reads "5 мин назад" even if it was cached as
            // "только что".
            if (pub > 0) {
                // Refresh the relative time text against the current clock
                String ptLive = formatRelativeTime(pub, now);
                // Builds a new headline instead of changing the cached object, so cachedItems
                // keeps its stored values.
                news2 = new NewsHeadline(news2.title, news2.source, news2.summary, news2.link, pub, ptLive);
            }
            news.add(news2);
        }
        return news;
    }

    /**
     * Cleans the text first, then caps it near 650 characters with a trailing ellipsis. Text of
     * 650 characters or fewer is returned unchanged, with no ellipsis.
     */
    public static String truncateDescription(String value) {
        String strClean = cleanText(value);
        if (strClean.length() <= 650) {
            return strClean;
        }
        // If indexOfChar reports a position of 530 or more, the text is cut there and
        // trimAtSeparators drops trailing commas, semicolons, colons and spaces before the
        // ellipsis is added.
        if (StringUtils.indexOfChar(strClean, ' ', 4) >= 530) {
            String strSubstring = strClean.substring(0, StringUtils.indexOfChar(strClean, ' ', 4));
            return StringUtils.trimAtSeparators(strSubstring, ',', ';', ':', ' ') + "…";
        }
        // Otherwise the text is shortened with takeFirst(649) and then cut back to the last
        // character that isWordChar rejects, so a word is not split.
        String strTakeFirst = StringUtils.takeFirst(649, strClean);
        int iLastIndex = strTakeFirst.length() - 1;
        CharSequence charSequenceSubSequence = "";
        // The loop scans backwards from the last index. If every character is a word character,
        // the result stays empty and only "…" is returned.
        if (iLastIndex >= 0) {
            while (true) {
                int i = iLastIndex - 1;
                if (!MathUtils2.isWordChar(strTakeFirst.charAt(iLastIndex))) {
                    charSequenceSubSequence = strTakeFirst.subSequence(0, iLastIndex + 1);
                    break;
                }
                if (i < 0) {
                    break;
                }
                iLastIndex = i;
            }
        }
        return charSequenceSubSequence.toString() + "…";
    }

    /**
     * Reads the stored custom feed URL with surrounding whitespace trimmed; an empty result means
     * no custom feed is set.
     */
    public static String getCustomRssUrl(Context context) {
        String rssUrl = context.getSharedPreferences("home", Context.MODE_PRIVATE).getString(keyCustomRss, "");
        if (rssUrl == null) {
            rssUrl = "";
        }
        return StringUtils.trim(rssUrl).toString();
    }

    /**
     * Text without '&' is returned as is, which skips every scan below for most strings.
     */
    public static String decodeEntities(String value) {
        if (!StringUtils.containsChar(value, '&')) {
            return value;
        }
        for (Map.Entry it : (Set<Map.Entry>) htmlEntities.entrySet()) {
            String strElement = (String) it.getKey();
            String strReplacement = (String) it.getValue();
            // Both the check and the replacement ignore case, so "&AMP;" is decoded like "&amp;".
            if (StringUtils.containsString(value, strElement, true)) {
                value = StringUtils3.replace(value, strElement, strReplacement, true);
            }
        }
        // Numeric references such as "&#8212;" or "&#x2014;" are rewritten match by match through
        // the TypedValueConverter callback.
        if (StringUtils.containsString(value, "&#", false)) {
            value = numericEntityPattern.replaceWith(value, new TypedValueConverter((byte) 13));
        }
        return value;
    }

    /**
     * Downloads one feed and returns parseFeed's JSON records. It allows 10 s to connect and 15 s
     * per read, follows redirects, and sends Accept types for RSS, Atom and generic XML.
     */
    public static JSONArray fetchFeed(String feedUrl, String title) throws IOException, JSONException, XmlPullParserException {
        URLConnection uRLConnectionOpenConnection = new URL(feedUrl).openConnection();
        HttpURLConnection httpURLConnection = (HttpURLConnection) uRLConnectionOpenConnection;
        httpURLConnection.setConnectTimeout(10000);
        httpURLConnection.setReadTimeout(15000);
        httpURLConnection.setInstanceFollowRedirects(true);
        httpURLConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (compatible; Redesk/1.0)");
        httpURLConnection.setRequestProperty("Accept", "application/rss+xml, application/atom+xml, application/xml, text/xml");
        try {
            int code = httpURLConnection.getResponseCode();
            // Any status outside 200 to 299 becomes an IllegalStateException carrying the code, so
            // the parser never sees error pages.
            if (200 > code || code >= 300) {
                throw new IllegalStateException(("HTTP " + httpURLConnection.getResponseCode()).toString());
            }
            InputStream in = httpURLConnection.getInputStream();
            JSONArray jSONArrayParseFeed;
            try {
                // The response is read through a 16 KiB buffer wrapped in LimitedInputStream;
                // title is passed on as the channel name to stamp on every item.
                jSONArrayParseFeed = parseFeed(new LimitedInputStream(new BufferedInputStream(in, 16384), (byte) 0), title);
            } catch (Throwable th) {
                // When parsing throws, the stream is closed with the throwable attached, and the
                // original error is rethrown.
                CloseableUtils.closeWithSuppressed(in, th);
                throw th;
            }
            CloseableUtils.closeWithSuppressed(in, null);
            return jSONArrayParseFeed;
        } finally {
            // Runs on every path, including the HTTP error above, so the connection is always
            // released.
            httpURLConnection.disconnect();
        }
    }

    /**
     * Returns an empty string for a missing time. Otherwise it picks Russian text: "just now"
     * under a minute, whole minutes under an hour, whole hours under six hours, else a clock time
     * or a date.
     */
    public static String formatRelativeTime(long epochMs, long now) {
        if (epochMs <= 0) {
            return "";
        }
        long dt = now - epochMs;
        if (0 <= dt && dt < 60000) {
            return "только что";
        }
        // Division truncates, e.g. dt = 7,500,000 ms (about 2 h 5 min) falls in the next band and
        // gives 7,500,000 / 3,600,000 = 2 hours.
        if (60000 <= dt && dt < 3600000) {
            return (dt / 60000) + " мин назад";
        }
        if (3600000 <= dt && dt < 21600000) {
            return (dt / 3600000) + " ч назад";
        }
        // Reached for items six or more hours old and for future timestamps, since negative dt
        // fails every band above.
        Calendar todayCal = Calendar.getInstance();
        todayCal.setTimeInMillis(now);
        Calendar timestampCal = Calendar.getInstance();
        timestampCal.setTimeInMillis(epochMs);
        // Calendar fields 1 and 6 are YEAR and DAY_OF_YEAR; a match means the same local calendar
        // day, so only HH:mm (fields 11 and 12) is shown, e.g. "07:30".
        boolean isSameDay = todayCal.get(1) == timestampCal.get(1) && todayCal.get(6) == timestampCal.get(6);
        if (isSameDay) {
            return String.format(Locale.US, "%02d:%02d", Arrays.copyOf(new Object[]{Integer.valueOf(timestampCal.get(11)), Integer.valueOf(timestampCal.get(12))}, 2));
        }
        // Other days show day-of-month and the month abbreviation, e.g. "5 мар", with no year.
        return timestampCal.get(5) + " " + monthAbbreviationsRu[timestampCal.get(2)];
    }

    /**
     * Describes the "at" stamp: a time today, "yesterday at", or a full day, month and time; a
     * missing stamp gives the "never updated" text.
     */
    public static String describeLastUpdate(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences(cachePrefs, Context.MODE_PRIVATE);
        long lastUpdate = prefs.getLong("at", 0L);
        if (lastUpdate <= 0) {
            return "Ещё не обновлялось";
        }
        Calendar todayCal = Calendar.getInstance();
        Calendar lastCal = Calendar.getInstance();
        lastCal.setTimeInMillis(lastUpdate);
        String timeOfDay = String.format(Locale.US, "%02d:%02d", Arrays.copyOf(new Object[]{Integer.valueOf(lastCal.get(11)), Integer.valueOf(lastCal.get(12))}, 2));
        boolean isCurrentYear = todayCal.get(1) == lastCal.get(1);
        // This compares only day-of-year numbers. Across a year boundary isCurrentYear is false,
        // so such stamps always take the full-date branch.
        int dayDifference = todayCal.get(6) - lastCal.get(6);
        if (isCurrentYear && dayDifference == 0) {
            return "Обновлено в ".concat(timeOfDay);
        }
        if (isCurrentYear && dayDifference == 1) {
            return "Обновлено вчера в ".concat(timeOfDay);
        }
        return "Обновлено " + lastCal.get(5) + " " + monthAbbreviationsRu[lastCal.get(2)] + " в " + timeOfDay;
    }

    /**
     * Rotates through cached headlines by wall-clock slot: index = (now / stepMs) % size. For
     * example, with 120 s and 10 items the headline changes every two minutes and the cycle
     * repeats every 20 minutes.
     */
    public static String pickRotatingHeadline(Context context) {
        List cached = loadCachedItems(context);
        NewsHeadline candidate = null;
        if (!cached.isEmpty()) {
            // Pick a headline by the current rotation slot
            long stepMs = getRotateSeconds(context) * 1000L;
            int index = (int) ((System.currentTimeMillis() / stepMs) % cached.size());
            candidate = (NewsHeadline) cached.get(index);
        }
        NewsHeadline item = candidate;
        if (item == null) {
            return "";
        }

        String title = item.title;
        String source = item.source;
        // Prefixes the source with " · " when it is known; otherwise only the title is returned.
        return source.length() > 0 ? TextFormat.join(source, " · ", title) : title;
    }

    /**
     * Switches to a preset, which changes where the next refresh fetches from.
     */
    public static void selectPreset(Context context, String id) {
        revision++;
        // The custom URL is removed because it would otherwise take priority over the preset in
        // getPresetId; "uiRevision" records when the source changed.
        context.getSharedPreferences("home", Context.MODE_PRIVATE).edit().putString(keyPreset, id).remove(keyCustomRss).putLong("uiRevision", System.currentTimeMillis()).apply();
        // Clearing "at" and "tried" lifts the TTL and five-minute throttle, so the next refresh
        // fetches the new source at once.
        context.getSharedPreferences(cachePrefs, Context.MODE_PRIVATE).edit().remove("at").remove("tried").remove("items").apply();
        // Memoizes an empty list, so loadCachedItems does not return the previous source's items
        // in the meantime.
        cachedItems = EmptyList.INSTANCE;
        ProfileStore.instance.scheduleSnapshot(context);
    }

    /**
     * The custom URL takes priority. If it exactly equals a preset's non-empty URL, that preset's
     * id is reported; otherwise "custom".
     */
    public static String getPresetId(Context context) {
        String custom = getCustomRssUrl(context);
        if (custom.length() > 0) {
            List presets = newsSources;
            NewsPreset newsPreset = null;
            Iterator it = presets.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                NewsPreset candidate = (NewsPreset) it.next();
                if (candidate.presetUrl.length() > 0 && candidate.presetUrl.equals(custom)) {
                    newsPreset = candidate;
                    break;
                }
            }
            NewsPreset p = newsPreset;
            return p != null ? p.presetId : "custom";
        }
        // A saved id not in newsSources, e.g. a removed preset "foo", falls back to "rbc", the
        // same as the default.
        String saved = context.getSharedPreferences("home", Context.MODE_PRIVATE).getString(keyPreset, "rbc");
        if (saved == null) {
            saved = "";
        }
        String saved2 = saved;
        List presets = newsSources;
        if (!presets.isEmpty()) {
            Iterator presetIterator = presets.iterator();
            while (presetIterator.hasNext()) {
                if (((NewsPreset) presetIterator.next()).presetId.equals(saved2)) {
                    return saved2;
                }
            }
        }
        return "rbc";
    }

    /**
     * Stores a custom feed URL. It clears the cache like selectPreset but leaves the saved preset
     * id alone.
     */
    public static void setCustomUrl(Context context, String url) {
        revision++;
        String trimmed = StringUtils.trim(url).toString();
        if (!StringUtils3.startsWith(trimmed, "http://", false) && !StringUtils3.startsWith(trimmed, "https://", false)) {
            trimmed = null;
        }
        if (trimmed == null) {
            trimmed = "";
        }
        context.getSharedPreferences("home", Context.MODE_PRIVATE).edit().putString(keyCustomRss, trimmed).putLong("uiRevision", System.currentTimeMillis()).apply();
        context.getSharedPreferences(cachePrefs, Context.MODE_PRIVATE).edit().remove("at").remove("tried").remove("items").apply();
        cachedItems = EmptyList.INSTANCE;
        ProfileStore.instance.scheduleSnapshot(context);
    }

    public static String getSourceTitle(Context context) {
        String id = getPresetId(context);
        if (id.equals("custom")) {
            String url = getCustomRssUrl(context);
            Object hostResult;
            try {
                String host = new URL(url).getHost();
                hostResult = StringUtils.removePrefix(host, "www.");
            } catch (Throwable th) {
                hostResult = new Failure(th);
            }
            return (String) (hostResult instanceof Failure ? "Своя RSS-лента" : hostResult);
        }
        List presets = newsSources;
        NewsPreset newsPreset = null;
        Iterator it = presets.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            NewsPreset candidate = (NewsPreset) it.next();
            if (candidate.presetId.equals(id)) {
                newsPreset = candidate;
                break;
            }
        }
        NewsPreset s = newsPreset;
        // An id that matches no preset shows the same title as the default preset.
        return s != null ? s.presetTitle : "РБК";
    }

    /**
     * Turns HTML fragments into one line of plain text. Blank input gives "". Each pass removes
     * blocks, turns block and line-break tags into spaces, drops remaining tags, then decodes
     * entities.
     */
    public static String cleanText(String value) {
        if (StringUtils.isBlank(value)) {
            return "";
        }
        String strReplaceMatches = tagPattern.replaceMatches(lineBreakTagPattern.replaceMatches(stripBlocksPattern.replaceMatches(value, " "), " "), "");
        String strDecodeEntities = decodeEntities(strReplaceMatches);
        // Decoded entities may have produced markup; strip it once more
        if (StringUtils.containsChar(strDecodeEntities, '<') && StringUtils.containsChar(strDecodeEntities, '>')) {
            String strReplaceMatches2 = tagPattern.replaceMatches(lineBreakTagPattern.replaceMatches(stripBlocksPattern.replaceMatches(strDecodeEntities, " "), " "), "");
            String strDecodeEntities2 = decodeEntities(strReplaceMatches2);
            strDecodeEntities = strDecodeEntities2;
        }
        // Character 160 is the no-break space, which "&nbsp;" and numeric entities can produce;
        // Java's default \s does not match it, so it is turned into a plain space first.
        String text = StringUtils3.replaceChar(strDecodeEntities, (char) 160, ' ');
        // Collapses every whitespace run, including newlines, into one space and trims the ends.
        return StringUtils.trim(whitespacePattern.replaceMatches(text, " ")).toString();
    }

    /**
     * Parses a feed timestamp to epoch milliseconds, or 0 when the text is empty or fits no
     * pattern. RFC 822-style patterns are tried first, leniently; ISO 8601-style patterns follow,
     * strictly.
     */
    public static long parseDate(String raw) {
        String value = StringUtils.trim(raw).toString();
        if (value.length() == 0) {
            return 0L;
        }
        String[] rfcPatterns = {"EEE, dd MMM yyyy HH:mm:ss Z", "EEE, d MMM yyyy HH:mm:ss Z", "EEE, dd MMM yyyy HH:mm:ss zzz", "EEE, d MMM yyyy HH:mm:ss zzz", "dd MMM yyyy HH:mm:ss Z", "d MMM yyyy HH:mm:ss Z", "EEE, dd MMM yyyy HH:mm Z"};
        int i = 0;
        int len = rfcPatterns.length;
        while (true) {
            if (i >= len) {
                break;
            }
            String pattern = rfcPatterns[i];
            Object attempt;
            try {
                // Locale.US keeps English day and month names parseable on any device language; a
                // new formatter per attempt avoids sharing SimpleDateFormat, which is not
                // thread-safe.
                SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
                f.setLenient(true);
                Date parsed = f.parse(value);
                attempt = parsed != null ? Long.valueOf(parsed.getTime()) : null;
            } catch (Throwable th) {
                attempt = new Failure(th);
            }
            Long tryParsed = !(attempt instanceof Failure) ? (Long) attempt : null;
            // Dates before 2000-01-01 are treated as parse failures
            if (tryParsed == null || tryParsed.longValue() < 946684800000L) {
                i++;
            } else {
                return tryParsed.longValue();
            }
        }
        // Normalises ISO text for SimpleDateFormat: fractional seconds dropped, a trailing Z
        // becomes +0000, and "+03:00" becomes "+0300", e.g. "…T10:20:30.123+03:00" becomes
        // "…T10:20:30+0300".
        String sanitized1 = fractionalSecondsPattern.replaceMatches(value, "");
        String sanitized = sanitized1;
        if (StringUtils3.endsWith(sanitized1, "Z", true)) {
            sanitized = StringUtils.dropLast(sanitized1).concat("+0000");
        } else {
            sanitized = timezoneColonPattern.replaceMatches(sanitized1, "$1$2");
        }
        String[] isoPatterns = {"yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd'T'HH:mmZ", "yyyy-MM-dd HH:mm:ssZ", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};
        for (String pattern2 : isoPatterns) {
            Object attempt2;
            try {
                SimpleDateFormat f2 = new SimpleDateFormat(pattern2, Locale.US);
                f2.setLenient(false);
                // Patterns without a zone letter are read as UTC rather than device time, so
                // "yyyy-MM-dd" alone gives midnight UTC.
                if (!StringUtils3.endsWith(pattern2, "Z", false)) {
                    f2.setTimeZone(TimeZone.getTimeZone("UTC"));
                }
                Date parsed0 = f2.parse(sanitized);
                attempt2 = parsed0 != null ? Long.valueOf(parsed0.getTime()) : null;
            } catch (Throwable th2) {
                attempt2 = new Failure(th2);
            }
            Long tryParsed2 = !(attempt2 instanceof Failure) ? (Long) attempt2 : null;
            // The same lower bound as the RFC stage applies, so very old or mangled results count
            // as failures and the next pattern is tried.
            if (tryParsed2 != null && tryParsed2.longValue() >= 946684800000L) {
                return tryParsed2.longValue();
            }
        }
        return 0L;
    }

    /**
     * Reads one cached record written by parseFeed. optString yields "" for missing keys, so
     * requireNonNull passes, and a missing "p" becomes 0.
     */
    public static NewsHeadline itemFromJson(JSONObject it) {
        String strOptString = it.optString("t");
        String strOptString2 = it.optString("s");
        String strOptString3 = it.optString("d");
        String strOptString4 = it.optString("l");
        long jOptLong = it.optLong("p", 0L);
        String strOptString5 = it.optString("pt");
        return new NewsHeadline(Objects.requireNonNull(strOptString), Objects.requireNonNull(strOptString2), Objects.requireNonNull(strOptString3), Objects.requireNonNull(strOptString4), jOptLong, Objects.requireNonNull(strOptString5));
    }

    /**
     * Pull-parses an RSS or Atom document into up to maxItems JSON records. Per-entry fields are
     * collected between an item/entry start tag and its end tag. Title is the caller's channel
     * name; an empty one lets the feed's own names be used.
     */
    public static JSONArray parseFeed(LimitedInputStream stream, String title) throws IOException, JSONException, XmlPullParserException {
        int type;
        XmlPullParser parser = Xml.newPullParser();
        // With namespace processing off, prefixed names such as "content:encoded" or "dc:date"
        // arrive as literal names and are matched directly in the switch.
        parser.setFeature("http://xmlpull.org/v1/doc/features.html#process-namespaces", false);
        // A null encoding lets the parser detect the charset from the XML declaration or byte
        // order mark.
        parser.setInput(stream, null);
        JSONArray out = new JSONArray();
        long now = System.currentTimeMillis();
        boolean sawItem;
        boolean entryNotPerfectLink;
        sawItem = false;
        entryNotPerfectLink = false;
        String entryPubDate = "";
        String entryLink = "";
        String entrySourceElement = "";
        String entryDescription = "";
        String entryFullText = "";
        String titleFromTitleTag = "";
        String entryTitle = null;

        try {
            // Event type 1 is END_DOCUMENT, 2 START_TAG and 3 END_TAG, as in XmlPullParser; the
            // loop also stops once enough items are collected.
            for (type = parser.getEventType(); type != 1 && out.length() < maxItems; type = parser.next()) {
                if (type == 2) {
                    String name = parser.getName();
                    if (name == null) {
                        name = "";
                    }
                    Locale rootLocale = Locale.ROOT;
                    // Lower-casing with Locale.ROOT lets "pubDate" match "pubdate" and avoids
                    // locale-specific case rules.
                    String lowerCase = name.toLowerCase(rootLocale);

                    switch (lowerCase) {
                        // Resets every per-entry field so values from the previous entry cannot
                        // leak into this one.
                        case "item":
                        case "entry":
                            sawItem = true;
                            entryTitle = null;
                            entryLink = "";
                            entrySourceElement = "";
                            entryDescription = "";
                            entryFullText = "";
                            entryPubDate = "";
                            entryNotPerfectLink = false;
                            break;

                        case "title":
                            // Outside an entry only the first title is kept, which is the channel
                            // title used as a fallback source name.
                            String elemTitle = cleanText(readElementText(parser));
                            if (sawItem) {
                                entryTitle = elemTitle;
                            } else if (titleFromTitleTag.length() == 0) {
                                titleFromTitleTag = elemTitle;
                            }
                            break;

                        case "source":
                            if (sawItem) {
                                entrySourceElement = cleanText(readElementText(parser));
                            }
                            break;

                        // Atom puts the URL in href, RSS in the element text; non-empty text wins.
                        // Only http(s) URLs are considered.
                        case "link":
                            if (sawItem) {
                                String hrefAttrValue = parser.getAttributeValue(null, "href");
                                hrefAttrValue = hrefAttrValue != null ? StringUtils.trim(hrefAttrValue).toString() : null;
                                String str = hrefAttrValue != null ? hrefAttrValue : "";
                                String relAttr = parser.getAttributeValue(null, "rel");
                                relAttr = relAttr != null ? StringUtils.trim(relAttr).toString() : null;
                                relAttr = relAttr != null ? relAttr.toLowerCase(rootLocale) : null;
                                if (relAttr == null) {
                                    relAttr = "";
                                }
                                String textValue = StringUtils.trim(readElementText(parser)).toString();
                                if (textValue.length() != 0) {
                                    str = textValue;
                                }
                                if (StringUtils3.startsWith(str, "http://", true) || StringUtils3.startsWith(str, "https://", true)) {
                                    // Links without rel or with rel="alternate" replace an earlier other link
                                    boolean perfect = relAttr.length() == 0 || relAttr.equals("alternate");
                                    // The first valid link is kept unless a preferred one arrives
                                    // while the current one is not preferred. For example,
                                    // rel="enclosure" followed by rel="alternate" switches to the
                                    // second, but a later alternate does not replace it.
                                    if (entryLink.length() == 0 || (perfect && !entryNotPerfectLink)) {
                                        entryLink = str;
                                        entryNotPerfectLink = perfect;
                                    }
                                }
                            }
                            break;

                        // Full-text candidates are cleaned and capped by truncateDescription; the
                        // longest among them is kept.
                        case "yandex:full-text":
                        case "content:encoded":
                        case "content":
                            if (sawItem) {
                                String full = truncateDescription(readElementText(parser));
                                if (full.length() > entryFullText.length()) {
                                    entryFullText = full;
                                }
                            }
                            break;

                        case "description":
                        case "summary":
                            if (sawItem) {
                                String desc = truncateDescription(readElementText(parser));
                                if (desc.length() > entryDescription.length()) {
                                    entryDescription = desc;
                                }
                            }
                            break;

                        // pubdate and published always overwrite; updated and dc:date only fill an
                        // empty slot. So "updated" then "published" keeps published, while
                        // "published" then "updated" also keeps published.
                        case "pubdate":
                        case "published":
                        case "updated":
                        case "dc:date":
                            if (sawItem) {
                                String pub = StringUtils.trim(readElementText(parser)).toString();
                                if (pub.length() > 0 && (entryPubDate.length() == 0 || lowerCase.equals("pubdate") || lowerCase.equals("published"))) {
                                    entryPubDate = pub;
                                }
                            }
                            break;
                    }
                } else if (type == 3 && (StringUtils3.equalsIgnoreCaseNullSafe(parser.getName(), "item") || StringUtils3.equalsIgnoreCaseNullSafe(parser.getName(), "entry")) && sawItem) {
                    sawItem = false;
                    String it = entryTitle != null ? entryTitle : "";
                    // Entries without a title are dropped and do not count toward maxItems.
                    if (it.length() > 0) {
                        // A title ending in " - " plus the source element text, e.g. "Rates cut -
                        // Daily Wire", is trimmed to "Rates cut".
                        if (entrySourceElement.length() > 0 && StringUtils3.endsWith(it, " - " + entrySourceElement, false)) {
                            it = StringUtils.trim(StringUtils.removeSuffix(it, " - " + entrySourceElement)).toString();
                        }

                        // Source precedence: the caller's title, then the entry's source element,
                        // then the channel title; the chosen name is capped at 40 characters.
                        String channel = title.length() == 0 ? (entrySourceElement.length() == 0 ? titleFromTitleTag : entrySourceElement) : title;
                        channel = StringUtils.takeFirst(40, channel);

                        // The description is kept when it has 40 or more characters or is at least
                        // as long as the full text; e.g. a 25-character summary with a
                        // 300-character body uses the body.
                        String desc = (entryDescription.length() >= 40 || entryFullText.length() <= entryDescription.length()) ? entryDescription : entryFullText;
                        // A description equal to the title, ignoring case, adds nothing and is
                        // cleared.
                        if (desc.equalsIgnoreCase(it)) {
                            desc = "";
                        }

                        long publishedAt = parseDate(entryPubDate);
                        String timeText = publishedAt > 0 ? formatRelativeTime(publishedAt, now) : "";

                        // Keys must match what itemFromJson reads; the title is capped at 180
                        // characters.
                        out.put(new JSONObject()
                                .put("t", StringUtils.takeFirst(180, it))
                                .put("s", channel)
                                .put("d", desc)
                                .put("l", entryLink)
                                .put("p", publishedAt)
                                .put("pt", timeText));

                        if (out.length() >= maxItems) {
                            return out;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Keep what was parsed before the error
            if (out.length() == 0) {
                // An error is rethrown only when nothing was parsed, so fetchFeed reports a
                // failure instead of an empty feed.
                throw e;
            }
        }
        return out;
    }

    /**
     * Must be called just after a START_TAG. It concatenates TEXT (4) and CDATA (5) events until
     * the matching END_TAG and leaves the parser on that tag. For "<d>a<b>c</b>d</d>" depth goes
     * 1→2→1→0 and the result is "acd".
     */
    public static String readElementText(XmlPullParser parser) throws IOException, XmlPullParserException {
        StringBuilder sb = new StringBuilder();
        int type;
        int depth = 1;
        while (depth > 0) {
            type = parser.next();
            // Stopping at END_DOCUMENT keeps truncated input from looping forever; the text read
            // so far is returned.
            if (type == 1) {
                break;
            }
            if (type == 2) {
                depth++;
            }
            if (type == 3) {
                depth--;
            }
            if (type == 4 || type == 5) {
                sb.append(parser.getText());
            }
        }
        return sb.toString();
    }

    /**
     * Starts a background fetch unless it is throttled. A skipped call still invokes the callback
     * at once, so callers always get a completion.
     */
    public static void refresh(Context context, boolean force, ValueProvider callback) {
        SharedPreferences prefs = context.getSharedPreferences(cachePrefs, Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        long at = prefs.getLong("at", 0L);
        long tried = prefs.getLong("tried", 0L);
        long ttl = getRefreshMinutes(context) * 60000L;
        // Unless forced, skip while a refresh runs or the cache and the last attempt are still recent
        if (!force && (refreshing || now - at < ttl || now - tried < itvMinMs)) {
            if (callback != null) {
                callback.onComplete();
            }
            return;
        }
        refreshing = true;
        long r = revision;
        // "tried" is stored before the fetch, so a failing source is still retried at most every
        // five minutes.
        prefs.edit().putLong("tried", now).apply();
        // Only the application context reaches the background task, so no Activity is kept alive
        // by it.
        Context appCtx = context.getApplicationContext();

        fetchExecutor.execute(new LoadParams(r, callback, appCtx, (byte) 0));
    }

    /**
     * In flags, a set bit 2 turns force off and a set bit 4 drops the callback; e.g. flags = 0
     * forces a refresh with cb, and flags = 6 is non-forced with no callback.
     */
    public static void refresh$default(Context context, ValueProvider cb, int flags) {
        boolean force = (flags & 2) == 0;
        if ((flags & 4) != 0) {
            cb = null;
        }
        refresh(context, force, cb);
    }

    /**
     * Reads the refresh interval in minutes, default 30, clamped to 5 to 720; e.g. a stored 1000
     * becomes 720, and 2 becomes 5.
     */
    public static int getRefreshMinutes(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("home", Context.MODE_PRIVATE);
        int fallback = 30;
        Object stored;
        try {
            stored = prefs.getInt("newsRefreshMin", 30);
        } catch (Throwable th) {
            stored = new Failure(th);
        }
        // The value may have been saved as a string
        if (Result2.exceptionOrNull(stored) != null) {
            String str2 = prefs.getString("newsRefreshMin", null);
            if (str2 != null) {
                Integer parsed = SafeParser.parseIntRadix(10, str2);
                if (parsed != null) {
                    fallback = parsed;
                }
            }
            stored = fallback;
        }
        int minutes = ((Number) stored).intValue();
        return MathUtils2.clamp(minutes, 5, 720);
    }

    /**
     * Resolves the feed to fetch as a pair of URL and display title. A custom feed pairs its URL
     * with its host; a preset with a fixed URL uses its own URL and title. Otherwise a Google News
     * URL is built with an empty title.
     */
    public static Pair2 getActiveSource(Context context) throws UnsupportedEncodingException {
        String preset = getPresetId(context);
        if (preset.equals("custom")) {
            String custom = getCustomRssUrl(context);
            Object hostResult;
            try {
                URL parsed = new URL(custom);
                String host = parsed.getHost();
                hostResult = StringUtils.removePrefix(host, "www.");
            } catch (Throwable th) {
                hostResult = new Failure(th);
            }
            String str = "";
            return new Pair2(custom, (String) (hostResult instanceof Failure ? str : hostResult));
        }
        String str2 = "";
        List presets = newsSources;
        NewsPreset newsPreset = null;
        Iterator it = presets.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            NewsPreset candidate = (NewsPreset) it.next();
            if (candidate.presetId.equals(preset)) {
                newsPreset = candidate;
                break;
            }
        }
        NewsPreset source = newsPreset;
        if (source != null && source.presetUrl.length() > 0) {
            return new Pair2(source.presetUrl, source.presetTitle);
        }
        // No fixed feed: use Google News for the device locale
        Locale locale = Locale.getDefault();

        String language = locale.getLanguage();
        // An empty locale language falls back to Russian.
        if (language.length() == 0) {
            language = "ru";
        }
        // Java reports Hebrew with the legacy "iw" code; it is mapped to "he" for the query.
        if (language.equals("iw")) {
            language = "he";
        }

        String country = locale.getCountry();
        // A missing country is derived from the language, e.g. "en" gives US and "uk" gives UA;
        // other languages use their code upper-cased, e.g. "de" gives "DE".
        if (country.length() == 0) {
            switch (language) {
                case "en":
                    country = "US";
                    break;
                case "ru":
                    country = "RU";
                    break;
                case "uk":
                    country = "UA";
                    break;
                default:
                    country = language.toUpperCase(Locale.ROOT);
                    break;
            }
        }
        // For ru-RU this yields hl=ru&gl=RU&ceid=RU:ru; for en-GB it yields
        // hl=en-GB&gl=GB&ceid=GB:en.
        String locale3 = supportedLanguages.contains(language) ? TextFormat.join(language, "-", country) : language;
        String encodedLanguage = URLEncoder.encode(locale3, "UTF-8");
        String encodedLang = URLEncoder.encode(language, "UTF-8");

        String url = TextFormat.concatToBuilder("https://news.google.com/rss?hl=", encodedLanguage, "&gl=", country, "&ceid=").append(country).append(":").append(encodedLang).toString();
        return new Pair2(url, str2);
    }

    /**
     * Reads the headline rotation period in seconds, default 120, with the same string fallback as
     * getRefreshMinutes, clamped to 10 to 600; pickRotatingHeadline relies on the lower bound.
     */
    public static int getRotateSeconds(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("home", Context.MODE_PRIVATE);
        int fallback = 120;
        Object stored;
        try {
            stored = prefs.getInt("newsRotateSec", 120);
        } catch (Throwable th) {
            stored = new Failure(th);
        }
        // The value may have been saved as a string
        if (Result2.exceptionOrNull(stored) != null) {
            String str2 = prefs.getString("newsRotateSec", null);
            if (str2 != null) {
                Integer parsed = SafeParser.parseIntRadix(10, str2);
                if (parsed != null) {
                    fallback = parsed;
                }
            }
            stored = fallback;
        }
        int rotateSec = ((Number) stored).intValue();
        return MathUtils2.clamp(rotateSec, 10, 600);
    }
}
