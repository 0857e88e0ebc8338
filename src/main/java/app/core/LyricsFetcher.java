/*
 * Finds timed or plain lyrics for a track and turns them into LyricLine entries. fetchLyrics
 * cleans the title and artist, tries an exact lookup on the lyrics service, falls back to a
 * search, keeps only candidates accepted by hasLyrics and matchesTrack, then parses LRC-style
 * lines into millisecond offsets. requestLyrics is the asynchronous entry point: it answers on the
 * main thread through mainHandler, checks lyricsCache first and otherwise hands the work to
 * LauncherTask on the shared executor. httpGet and translateLyrics both read responses through
 * readAll, which bounds how much of a body is kept.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class LyricsFetcher {
    public static final ThreadPoolExecutor executor = AppExecutors.ioExecutor;
    /**
     * Bound to the main looper, so every task posted here runs on the UI thread, whichever thread
     * requestLyrics was called from.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static final ImageCache smallCache = new ImageCache(16, 0.75f, true, (byte) 3);
    /**
     * requestLyrics reads this cache only while holding its monitor; any other code touching it
     * must lock the same object.
     */
    public static final ImageCache lyricsCache = new ImageCache(16, 0.75f, true, (byte) 4);
    public static final HashMap cache = new HashMap();

    /**
     * Group 1 is minutes (1 to 3 digits), group 2 is seconds (exactly 2 digits), group 3 is an
     * optional fraction after '.' or ':', and group 4 is the rest of the line. For example
     * "[01:23.45]Hello" gives "01", "23", "45", "Hello". Tags such as "[ar:Name]" have no digits,
     * so they never match.
     */
    public static final Pattern lrcLinePattern = Pattern.compile("^\\[(\\d{1,3}):(\\d{2})(?:[.:](\\d{1,3}))?](.*)$");
    /**
     * Strips inline word timings such as "<01:23.45>" from the text of a synced line.
     */
    public static final PatternWrapper timestampTagPattern = new PatternWrapper("<\\d{1,3}:\\d{2}(?:[.:]\\d{1,3})?>");
    /**
     * Only bracketed credits match, and "feat", "ft" or "with" must be followed by whitespace, so
     * "(feat. X)" and "[with X]" are removed but a bare "feat. X" is left.
     */
    public static final PatternWrapper featuringPattern = new PatternWrapper("(?i)\\s*[(\\[](feat|ft|with)\\.?\\s[^)\\]]*[)\\]]");
    public static final PatternWrapper versionPattern = new PatternWrapper("(?i)\\s*[(\\[][^)\\]]*(remaster|explicit|clean|edit|version|mono|stereo|live|bonus|deluxe)[^)\\]]*[)\\]]");
    /**
     * Removes a dash suffix through to the end of the string, for example " - Live Version".
     */
    public static final PatternWrapper editSuffixPattern = new PatternWrapper("(?i)\\s+-\\s+.*(remaster|edit|version|mix|live|mono|stereo).*$");
    /**
     * Word separators need spaces on both sides, so a name such as "Rax" is not split at its "x".
     */
    public static final PatternWrapper artistSeparatorPattern = new PatternWrapper("(?i)\\s*(,|&| feat\\.? | ft\\.? | x | und | and |;)\\s*");
    public static final PatternWrapper nonAlnumPattern = new PatternWrapper("[^\\p{L}\\p{N}]");
    public static final PatternWrapper whitespacePattern = new PatternWrapper("\\s+");

    /**
     * Posts DispatchTask3 with code 0 and returns at once when str is empty, the status is not
     * "ok" or there are no lines. On a cache hit it posts CachedResultTask with the stored list.
     * On a miss it posts DispatchTask3 with code 1 and then queues LauncherTask with the joined
     * text and the cache key.
     */
    public static void requestLyrics(LoadResult loadResult, String str, ResultCallback2 callback) {
        if (StringUtils.isNullOrEmpty(str) || !StringUtils2.equalsNullSafe(loadResult.status, "ok") || loadResult.lines.isEmpty()) {
            mainHandler.post(new DispatchTask3(callback, loadResult, (byte) 0));
            return;
        }
        String join = ListUtils.joinWithLimit(loadResult.lines, "\n", new TypedValueConverter((byte) 8), 30);
        // The key is str, a newline, and then the joined lines, so the same lyrics requested with
        // a different str get separate cache entries.
        String key = TextFormat.join(str, "\n", join);
        List list;
        synchronized (lyricsCache) {
            list = (List) lyricsCache.get(key);
        }
        if (list != null) {
            mainHandler.post(new CachedResultTask(callback, loadResult, list, (byte) 1));
            return;
        }
        mainHandler.post(new DispatchTask3(callback, loadResult, (byte) 1));
        executor.execute(new LauncherTask(join, str, loadResult, key, callback));
    }

    /**
     * The three patterns run in order: credits, then bracketed version tags, then a dash suffix.
     * For example "Song (feat. A) [Remastered] - Live Version" becomes "Song". If nothing is left,
     * as with "(Live)", the trimmed original is returned, so the result is never emptier than the
     * input.
     */
    public static String cleanTrackTitle(String str) {
        String cleaned = StringUtils.trim(editSuffixPattern.replaceMatches(versionPattern.replaceMatches(featuringPattern.replaceMatches(str, ""), ""), "")).toString();
        if (cleaned.length() == 0) {
            return StringUtils.trim(str).toString();
        }
        return cleaned;
    }

    /**
     * Form-encodes the text as UTF-8, so spaces become '+'. It is used both for query parameters
     * and for the POST body.
     */
    public static String urlEncode(String str) throws UnsupportedEncodingException {
        String encode = URLEncoder.encode(str, "UTF-8");
        encode.getClass();
        return encode;
    }

    /**
     * Here i is the expected line count, str is the text and str2 is the target language code. An
     * empty list comes back when the text is over 10000 characters, on any status other than 200,
     * when the segment array is missing, when the detected language already equals the target, or
     * when the line count differs from i.
     */
    public static List translateLyrics(int i, String str, String str2) throws IOException, JSONException {
        Charset charset = StandardCharsets.UTF_8;
        List emptyList = EmptyList.INSTANCE;
        if (str.length() > 10000) {
            return emptyList;
        }
        URLConnection openConnection = new URL("https://translate.googleapis.com/translate_a/single?client=gtx&sl=auto&dt=t&tl=".concat(urlEncode(str2))).openConnection();
        HttpURLConnection httpURLConnection2 = (HttpURLConnection) openConnection;
        httpURLConnection2.setConnectTimeout(8000);
        httpURLConnection2.setReadTimeout(15000);
        // The text goes in a POST form body as "q=" rather than in the URL, so long lyrics do not
        // lengthen the request line.
        httpURLConnection2.setDoOutput(true);
        httpURLConnection2.setRequestMethod("POST");
        httpURLConnection2.setRequestProperty("User-Agent", "Redesk-Launcher/1.0");
        httpURLConnection2.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        String str4;
        try {
            OutputStream outputStream = httpURLConnection2.getOutputStream();
            try {
                outputStream.write(("q=" + urlEncode(str)).getBytes(charset));
            } catch (Throwable th) {
                // Closes the stream, records any close failure as suppressed on the original
                // error, and rethrows the original error.
                CloseableUtils.closeAndAddSuppressed(outputStream, th);
                throw th;
            }
            outputStream.close();
            if (httpURLConnection2.getResponseCode() != 200) {
                return emptyList;
            }
            InputStream inputStream = httpURLConnection2.getInputStream();
            try {
                inputStream.getClass();
                str4 = new String(readAll(inputStream), charset);
            } catch (Throwable th) {
                CloseableUtils.closeAndAddSuppressed(inputStream, th);
                throw th;
            }
            inputStream.close();
        } finally {
            // Runs on every exit, including the early return for a status other than 200.
            httpURLConnection2.disconnect();
        }
        JSONArray jSONArray2 = new JSONArray(str4);
        // Element 2 of the response holds the detected source language. With a target of "pt-BR"
        // and a detected "pt", the second comparison matches and translation is skipped.
        String optString = jSONArray2.optString(2, "");
        // Skip translation when the detected source language already is the target one
        if (!StringUtils3.equalsIgnoreCaseNullSafe(optString, str2) && !StringUtils3.equalsIgnoreCaseNullSafe(optString, StringUtils.substringBefore(str2, '-'))) {
            JSONArray optJSONArray = jSONArray2.optJSONArray(0);
            if (optJSONArray == null) {
                return emptyList;
            }
            StringBuilder sb = new StringBuilder();
            int length = optJSONArray.length();
            int i2 = 0;
            while (i2 < length) {
                JSONArray optJSONArray2 = optJSONArray.optJSONArray(i2);
                // Each segment's first entry is a piece of translated text. The pieces are joined
                // as they come, and the newlines inside them rebuild the line breaks.
                if (optJSONArray2 != null && !optJSONArray2.isNull(0)) {
                    sb.append(optJSONArray2.optString(0));
                }
                i2++;
            }
            List split = StringUtils.split(sb.toString(), new String[]{"\n"});
            ArrayList list = new ArrayList(split.size());
            for (String str5 : (Iterable<String>) split) {
                list.add(StringUtils.trim(str5).toString());
            }
            // The list is returned only when its size equals i; any other size gives the empty
            // list.
            if (list.size() == i) {
                return list;
            }
        }
        return emptyList;
    }

    /**
     * Missing keys read as empty strings through optString. An instrumental flag counts as usable
     * even without any text.
     */
    public static boolean hasLyrics(JSONObject jSONObject) {
        String optString = jSONObject.optString("syncedLyrics");
        optString.getClass();
        if (optString.length() > 0) {
            return true;
        }
        String optString2 = jSONObject.optString("plainLyrics");
        optString2.getClass();
        return optString2.length() > 0 || jSONObject.optBoolean("instrumental");
    }

    /**
     * Sends a GET with a 7 s connect timeout and a 12 s read timeout. It returns null on 404,
     * throws IllegalStateException carrying the code for any status other than 200, and otherwise
     * returns the UTF-8 body, capped by readAll.
     */
    public static String httpGet(String str) throws IOException {
        Charset charset = StandardCharsets.UTF_8;
        URLConnection openConnection = new URL(str).openConnection();
        HttpURLConnection httpURLConnection2 = (HttpURLConnection) openConnection;
        httpURLConnection2.setConnectTimeout(7000);
        httpURLConnection2.setReadTimeout(12000);
        httpURLConnection2.setRequestProperty("User-Agent", "Redesk-Launcher/1.0");
        try {
            int responseCode = httpURLConnection2.getResponseCode();
            if (responseCode != 200) {
                if (responseCode == 404) {
                    return null;
                }
                throw new IllegalStateException("HTTP " + httpURLConnection2.getResponseCode());
            }
            InputStream inputStream = httpURLConnection2.getInputStream();
            String str2;
            try {
                inputStream.getClass();
                str2 = new String(readAll(inputStream), charset);
            } catch (Throwable th) {
                CloseableUtils.closeAndAddSuppressed(inputStream, th);
                throw th;
            }
            inputStream.close();
            return str2;
        } finally {
            httpURLConnection2.disconnect();
        }
    }

    /**
     * Keeps only the first artist. For example "Artist A & Artist B" gives "Artist A". If the
     * first part trims to empty, the trimmed input is returned instead.
     */
    public static String cleanArtistName(String str) {
        String str2 = (String) ListUtils.firstOrNull(artistSeparatorPattern.split(str));
        if (str2 == null || (str2 = StringUtils.trim(str2).toString()) == null) {
            str2 = "";
        }
        return str2.length() == 0 ? StringUtils.trim(str).toString() : str2;
    }

    /**
     * Locale.ROOT keeps case folding independent of the device language. The result holds only
     * letters and digits, so "Don't Stop!" becomes "dontstop".
     */
    public static String normalizeKey(String str) {
        Locale locale = Locale.ROOT;
        locale.getClass();
        String lowerCase = str.toLowerCase(locale);
        lowerCase.getClass();
        return nonAlnumPattern.replaceMatches(lowerCase, "");
    }

    public static LoadResult fetchLyrics(int duration, String artist, String title, String album) throws IOException, JSONException {
        String cleanTrack = cleanTrackTitle(title);
        String cleanArtist = cleanArtistName(artist);
        // The album is added only when it is not empty, and the duration only when it is positive,
        // so unknown metadata never narrows the exact lookup.
        String sb = "&album_name=" + urlEncode(album);
        if (album.length() == 0) {
            sb = "";
        }
        String append = duration > 0 ? TextFormat.appendInt("&duration=", duration) : "";
        JSONObject jSONObject = null;
        String httpGet = httpGet("https://lrclib.net/api/get?artist_name=" + urlEncode(cleanArtist) + "&track_name=" + urlEncode(cleanTrack) + sb + append);
        if (httpGet != null) {
            JSONObject jSONObject2 = new JSONObject(httpGet);
            if (hasLyrics(jSONObject2) && matchesTrack(jSONObject2, artist, title, duration)) {
                jSONObject = jSONObject2;
            }
        }
        if (jSONObject == null) {
            // The search query leaves out the album and duration, but every result still goes
            // through matchesTrack, which checks the duration.
            String httpGet2 = httpGet("https://lrclib.net/api/search?artist_name=" + urlEncode(cleanArtist) + "&track_name=" + urlEncode(cleanTrack));
            JSONArray jSONArray = httpGet2 != null ? new JSONArray(httpGet2) : new JSONArray();
            int length = jSONArray.length();
            int i2 = 0;
            while (i2 < length) {
                JSONObject optJSONObject = jSONArray.optJSONObject(i2);
                if (optJSONObject == null || !hasLyrics(optJSONObject) || !matchesTrack(optJSONObject, artist, title, duration)) {
                } else if (jSONObject == null) {
                    jSONObject = optJSONObject;
                } else {
                    // Prefer the closer duration; on a near tie prefer synced lyrics
                    double abs = duration > 0 ? Math.abs(optJSONObject.optDouble("duration", 1.0E9d) - ((double) duration)) : 0.0d;
                    double abs2 = duration > 0 ? Math.abs(jSONObject.optDouble("duration", 1.0E9d) - ((double) duration)) : 0.0d;
                    String optString = optJSONObject.optString("syncedLyrics");
                    optString.getClass();
                    boolean z = optString.length() > 0;
                    String optString2 = jSONObject.optString("syncedLyrics");
                    optString2.getClass();
                    boolean z2 = optString2.length() > 0;
                    jSONObject = Math.abs(abs - abs2) <= 1.0d ? (!z || z2) ? jSONObject : optJSONObject : abs < abs2 ? optJSONObject : jSONObject;
                }
                i2++;
            }
        }
        if (jSONObject == null) {
            // No usable candidate from either request gives status "none".
            return new LoadResult("none", (List) null, (String) null, 14);
        }
        if (jSONObject.optBoolean("instrumental")) {
            return new LoadResult("instrumental", (List) null, (String) null, 14);
        }
        ArrayList arrayList = new ArrayList();
        String optString3 = jSONObject.optString("syncedLyrics");
        optString3.getClass();
        // Lines that do not match lrcLinePattern are skipped, so metadata tags and blank lines
        // produce no entry.
        for (String str : (Iterable<String>) StringUtils.split(optString3, new String[]{"\n"})) {
            Matcher matcher = lrcLinePattern.matcher(StringUtils.trim(str).toString());
            if (matcher.matches()) {
                String group = matcher.group(1);
                group.getClass();
                String group2 = matcher.group(2);
                group2.getClass();
                String group3 = matcher.group(3);
                if (group3 == null) {
                    group3 = "0";
                }
                // For "[01:02.5]" this is 60000 + 2000 + 5 × 10^(3−1) = 62500 ms. A fraction of
                // "123" adds 123 ms, and a missing fraction becomes "0" and adds nothing.
                long parseLong = Long.parseLong(group) * 60000;
                long parseLong2 = parseLong + (Long.parseLong(group2) * 1000);
                double parseLong3 = Long.parseLong(group3);
                // Scale the fraction to milliseconds regardless of its digit count
                double pow = Math.pow(10.0, 3 - group3.length()) * parseLong3;
                if (!Double.isNaN(pow)) {
                    long j = parseLong2 + Math.round(pow);
                    String group4 = matcher.group(4);
                    if (group4 == null) {
                        group4 = "";
                    }
                    // Entries whose text is empty after cleanup are still added, so timed pauses
                    // keep their place in the sequence.
                    arrayList.add(new LyricLine(j, StringUtils.trim(whitespacePattern.replaceMatches(timestampTagPattern.replaceMatches(group4, ""), " ")).toString()));
                } else {
                    Checks.failRequirement("Cannot round NaN value.");
                    return null;
                }
            }
        }
        String optString4 = jSONObject.optString("plainLyrics");
        optString4.getClass();
        // Plain text is capped by StringUtils.truncate at 16000 and is returned alongside the
        // synced lines, even when synced lines exist.
        String truncate = StringUtils.truncate(16000, optString4);
        if (!arrayList.isEmpty() || truncate.length() != 0) {
            return new LoadResult("ok", (List) arrayList, (String) truncate, 8);
        }
        return new LoadResult("none", (List) null, (String) null, 14);
    }

    /**
     * Reads in 8 KiB chunks until end of stream. The size check runs before each read, so once
     * more than 1048576 bytes are buffered reading stops; the result can pass that limit by up to
     * one chunk, and the rest of the body is dropped.
     */
    public static byte[] readAll(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] bArr = new byte[8192];
        while (byteArrayOutputStream.size() <= 1048576) {
            int read = inputStream.read(bArr);
            if (read < 0) {
                break;
            }
            byteArrayOutputStream.write(bArr, 0, read);
        }
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        byteArray.getClass();
        return byteArray;
    }

    /**
     * Titles must match exactly after cleanTrackTitle and normalizeKey, and must not be empty. The
     * service's artist is only normalized, while the requested one is cleaned first, and either
     * may contain the other: a request for "A & B" becomes "a", which is found in "afeatc".
     * Durations must be within 4 s unless either side is unknown, so 200 against 204.5 is
     * rejected.
     */
    public static boolean matchesTrack(JSONObject jSONObject, String str, String str2, int i) {
        String optString = jSONObject.optString("trackName");
        optString.getClass();
        String normalizeKey = normalizeKey(cleanTrackTitle(optString));
        String normalizeKey2 = normalizeKey(cleanTrackTitle(str2));
        String optString2 = jSONObject.optString("artistName");
        optString2.getClass();
        String normalizeKey3 = normalizeKey(optString2);
        String normalizeKey4 = normalizeKey(cleanArtistName(str));
        if (normalizeKey.length() == 0 || !normalizeKey.equals(normalizeKey2) || normalizeKey4.length() == 0 || !(StringUtils.contains(normalizeKey3, normalizeKey4, false) || StringUtils.contains(normalizeKey4, normalizeKey3, false))) {
            return false;
        }
        double optDouble = jSONObject.optDouble("duration", 0.0d);
        if (i <= 0 || optDouble <= 0.0d || Math.abs(optDouble - ((double) i)) <= 4.0d) {
            return true;
        }
        return false;
    }
}
