/*
 * Connects the app to a Pi-hole or AdGuard Home server, keeps its daily query counts and blocking
 * state in shared static fields, and turns them into a one-line status summary. connectToServer
 * probes the server types in a fixed order through refreshStats and saves the first that answers
 * to the "adblock" preferences. refreshStats reaches the network through httpRequest, and for the
 * "pihole6" kind through requestWithSession and login, which share the sessionId field. Listeners
 * are told through notifyListeners whenever the connection state changes, and they read the static
 * fields directly.
 */
package app.core;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public final class PiHoleClient {
    /**
     * A raw list cast to ValueProvider when iterated; being copy-on-write, a listener that adds or
     * removes listeners inside onChanged does not disturb the loop in progress.
     */
    public static final CopyOnWriteArrayList listeners = new CopyOnWriteArrayList<>();

    /**
     * The value -1 means "unknown", set again by disconnect; getStatusSummary treats any negative
     * count as missing.
     */
    public static volatile long totalQueries = -1;
    public static volatile long blockedQueries = -1;
    public static volatile boolean blockingEnabled = true;
    public static volatile String status = "off";
    public static volatile long pauseEndMillis;
    /**
     * An empty string means no Pi-hole v6 session; requestWithSession logs in whenever it sees it
     * empty.
     */
    public static volatile String sessionId = "";

    public static String getKind(Context context) {
        // A missing key yields the empty default, and the null check also maps a stored null to
        // "", so callers can always call length().
        String kind = context.getApplicationContext().getSharedPreferences("adblock", 0).getString("kind", "");
        return kind == null ? "" : kind;
    }

    public static String getUrl(Context context) {
        String url = context.getApplicationContext().getSharedPreferences("adblock", 0).getString("url", "");
        return url == null ? "" : url;
    }

    public static boolean isEnabled(Context context) {
        // Both QuickSettingsState flags veto the stored "enabled" preference, which itself
        // defaults to false when never written.
        return !StringUtils.cloudSuspended && !StringUtils2.restricted && context.getApplicationContext().getSharedPreferences("adblock", 0).getBoolean("enabled", false);
    }

    public static boolean isConfigured(Context context) {
        // Needs both a URL and a server kind to be stored; after disconnect removes them, this is
        // false even though "enabled" is left in place.
        return (!StringUtils.cloudSuspended) && (!StringUtils2.restricted) && getUrl(context).length() > 0 && getKind(context).length() > 0;
    }

    public static void addListener(ValueProvider valueProvider) {
        // addIfAbsent keeps one entry per listener, so repeated registration does not cause
        // repeated onChanged calls.
        listeners.addIfAbsent(valueProvider);
    }

    public static void removeListener(ValueProvider valueProvider) {
        listeners.remove(valueProvider);
    }

    public static void notifyListeners() {
        for (ValueProvider listener : (CopyOnWriteArrayList<ValueProvider>) listeners) {
            listener.onChanged();
        }
    }

    public static String getStatusSummary(Context context) {
        // The summary is shown only when enabled, configured and the last status is "ok"; in every
        // other case the method falls through to an empty string.
        if (isEnabled(context) && isConfigured(context) && Equality.areEqual(status, "ok")) {
            if (!blockingEnabled) {
                // Integer division rounds down, for example 150 s left gives 2 minutes and 30 s
                // gives 0, which the next line raises to 1.
                long remainingMinutes = (pauseEndMillis - System.currentTimeMillis()) / 60000;
                if (remainingMinutes < 1) remainingMinutes = 1;
                // Once the pause end has passed, or when no end is known (0), the message is shown
                // without a minute count.
                return pauseEndMillis > System.currentTimeMillis()
                        ? "Защита на паузе · " + remainingMinutes + " мин"
                        : "Защита на паузе";
            }
            if (blockedQueries >= 0 && totalQueries > 0) {
                // For example, 250 blocked out of 1000 total gives 25.0, shown as "25%"; a total
                // of 0 skips this branch to avoid dividing by zero.
                double percent = blockedQueries * 100.0 / totalQueries;
                int percentInt = MathUtils2.clamp(AppInitializer.roundToInt(percent), 0, 100);
                return percentInt + "% рекламы заблокировано сегодня";
            } else if (blockedQueries >= 0) {
                return "Заблокировано сегодня: " + blockedQueries;
            }
        }
        return "";
    }

    public static void disconnect(Context context) {
        Context prefs = context.getApplicationContext();
        prefs.getSharedPreferences("adblock", 0).edit()
                .remove("url").remove("kind")
                .remove("user").remove("secret")
                .apply();
        sessionId = "";
        status = "setup";
        totalQueries = -1;
        blockedQueries = -1;
        notifyListeners();
    }

    public static void scheduleRefresh(final int delaySeconds, Context context) {
        Context appCtx = context.getApplicationContext();
        if (!isEnabled(appCtx) || !isConfigured(appCtx)) return;
        // The requested delay goes through MathUtils2.clamp with bounds 0 and 60 before
        // BlockerTask receives it.
        final int delay = MathUtils2.clamp(delaySeconds, 0, 60);
        ShoreExecutors.ioExecutor.execute(new BlockerTask(appCtx, delay, (byte) 0));
    }

    public static void refreshAsync(Context context) {
        Context appCtx = context.getApplicationContext();
        if (!isEnabled(appCtx) || !isConfigured(appCtx)) return;
        ShoreExecutors.ioExecutor.execute(new BackgroundTask4(appCtx, (byte) 0));
    }

    public static String connectToServer(Context context, String url, String user, String secret) {
        String normalizedUrl = StringUtils.trimEnd(StringUtils.trim(url).toString(), '/');
        // Accepts only an http or https scheme followed by a host, case-insensitively; anything
        // else is rejected before any network call.
        Pattern pattern = Pattern.compile("(?i)^https?://[^\\s/]+");
        if (!pattern.matcher(normalizedUrl).find()) {
            return "неверный адрес";
        }
        String connectedKind = "";
        // Try each supported server type until one answers.
        Iterator iterator = CollectionUtils.listOf(new String[]{"pihole6", "pihole5", "adguard"}).iterator();
        while (iterator.hasNext()) {
            String candidateKind = (String) iterator.next();
            boolean success;
            try {
                // Cleared before every probe so that a stale session cannot make a "pihole6" probe
                // succeed without a real login.
                sessionId = "";
                refreshStats(normalizedUrl, candidateKind, StringUtils.trim(user).toString(), secret);
                success = true;
            } catch (Throwable error) {
                success = false;
            }
            if (success) {
                connectedKind = candidateKind;
                break;
            }
        }
        if (connectedKind.length() == 0) {
            return "не удалось подключиться";
        }
        Context prefs = context.getApplicationContext();
        // Preferences are written only after a probe succeeds; a successful probe has also already
        // filled the statistic fields.
        prefs.getSharedPreferences("adblock", 0).edit()
                .putString("url", normalizedUrl)
                .putString("kind", connectedKind)
                .putString("user", StringUtils.trim(user).toString())
                .putString("secret", secret)
                .putBoolean("enabled", true)
                .apply();
        status = "ok";
        notifyListeners();
        // An empty string means success; callers receive a non-empty message only on failure.
        return "";
    }

    public static String basicAuthHeader(String user, String secret) {
        String auth = user + ":" + secret;
        byte[] authBytes = auth.getBytes(StandardCharsets.UTF_8);
        // NO_WRAP keeps the encoded credentials on one line, as a single header value requires.
        String encoded = Base64.encodeToString(authBytes, Base64.NO_WRAP);
        return "Basic " + encoded;
    }

    public static String login(String baseUrl, String password) throws IOException, JSONException {
        // No session ID is sent on the login request itself, because it is the request that
        // obtains one.
        String response = httpRequest(baseUrl + "/api/auth", "POST", null,
                new JSONObject().put("password", password).toString(), "");
        JSONObject jsonResponse = new JSONObject(response);
        JSONObject sessionObj = jsonResponse.optJSONObject("session");
        String sid = sessionObj != null ? sessionObj.optString("sid") : null;
        String finalSid = sid == null ? "" : sid;
        if (finalSid.length() > 0) {
            sessionId = finalSid;
            return finalSid;
        }
        // Reached when the response has no "session" object or no non-empty "sid".
        Logger2.throwIllegalState("Check failed.");
        return null;
    }

    public static String requestWithSession(String baseUrl, String password, String method, String path, String body) throws IOException, JSONException {
        String currentSid = sessionId;
        if (currentSid.length() == 0) {
            // For Pi-hole v6 the stored secret serves as the password.
            currentSid = login(baseUrl, password);
        }
        try {
            return httpRequest(baseUrl + path, method, null, body, currentSid);
        } catch (HttpStatusException error) {
            // Only 401 is treated as an expired session; any other status propagates unchanged.
            if (error.statusCode != 401) {
                throw error;
            }
            // The session expired: log in again and retry once.
            sessionId = "";
            currentSid = login(baseUrl, password);
            // A second 401 here is not caught, so a failing retry propagates to the caller.
            return httpRequest(baseUrl + path, method, null, body, currentSid);
        }
    }

    public static void refreshStats(String url, String kind, String user, String secret) throws IOException, JSONException {
        if (Equality.areEqual(kind, "pihole6")) {
            JSONObject queriesJson = new JSONObject(requestWithSession(url, secret, "GET", "/api/stats/summary", null)).getJSONObject("queries");
            JSONObject blockingJson = new JSONObject(requestWithSession(url, secret, "GET", "/api/dns/blocking", null));
            totalQueries = queriesJson.getLong("total");
            blockedQueries = queriesJson.getLong("blocked");
            blockingEnabled = !Equality.areEqual(blockingJson.optString("blocking"), "disabled");
            pauseEndMillis = !blockingEnabled && blockingJson.optDouble("timer", 0.0) > 0
                    ? System.currentTimeMillis() + (long)(blockingJson.optDouble("timer") * 1000)
                    : 0;
        } else if (Equality.areEqual(kind, "pihole5")) {
            // The v5 API takes the secret as a URL-encoded "auth" query parameter and needs no
            // session.
            JSONObject json = new JSONObject(httpRequest(url + "/admin/api.php?summaryRaw&auth=" + URLEncoder.encode(secret, "UTF-8"), "GET", null, null, ""));
            // A response without "dns_queries_today" is treated as failure, which lets
            // connectToServer reject servers of another kind.
            if (json.has("dns_queries_today")) {
                totalQueries = json.getLong("dns_queries_today");
                blockedQueries = json.getLong("ads_blocked_today");
                blockingEnabled = !Equality.areEqual(json.optString("status"), "disabled");
                pauseEndMillis = 0;
            } else {
                Logger2.throwIllegalState("Check failed.");
            }
        } else {
            String authHeader = basicAuthHeader(user, secret);
            JSONObject statsJson = new JSONObject(httpRequest(url + "/control/stats", "GET", authHeader, null, ""));
            JSONObject statusJson = new JSONObject(httpRequest(url + "/control/status", "GET", authHeader, null, ""));
            if (statsJson.has("num_dns_queries")) {
                totalQueries = statsJson.getLong("num_dns_queries");
                // optLong yields 0 for a missing counter, so the blocked total still adds up when
                // a feature is absent.
                blockedQueries = statsJson.optLong("num_blocked_filtering") +
                        statsJson.optLong("num_replaced_safebrowsing") +
                        statsJson.optLong("num_replaced_parental");
                // A missing "protection_enabled" counts as enabled.
                blockingEnabled = statusJson.optBoolean("protection_enabled", true);
                long pauseDuration = statusJson.optLong("protection_disabled_duration", 0);
                pauseEndMillis = !blockingEnabled && pauseDuration > 0
                        ? System.currentTimeMillis() + pauseDuration
                        : 0;
            } else {
                Logger2.throwIllegalState("Check failed.");
            }
        }
    }

    public static String httpRequest(String urlStr, String method, String authHeader, String body, String sid) throws IOException {
        URL url = new URL(urlStr);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(5000);
        conn.setReadTimeout(7000);
        conn.setRequestMethod(method);
        if (authHeader != null) {
            conn.setRequestProperty("Authorization", authHeader);
        }
        // Callers must pass a non-null sid; the empty string means no session header.
        if (sid.length() > 0) {
            conn.setRequestProperty("X-FTL-SID", sid);
        }
        if (body != null) {
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
        }
        try {
            if (body != null) {
                try (OutputStream os = conn.getOutputStream()) {
                    byte[] bodyBytes = body.getBytes(StandardCharsets.UTF_8);
                    os.write(bodyBytes);
                }
            }
            int responseCode = conn.getResponseCode();
            // Any status outside 200 to 299 throws HttpStatusException before the body is read,
            // which is what requestWithSession relies on to detect 401.
            if (responseCode < 200 || responseCode >= 300) {
                throw new HttpStatusException(responseCode);
            }
            String responseStr;
            try (InputStream is = conn.getInputStream()) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                // Stop reading once roughly 512 KiB have been received.
                while (bos.size() <= 512 * 1024) {
                    int bytesRead = is.read(buf);
                    if (bytesRead < 0) break;
                    bos.write(buf, 0, bytesRead);
                }
                byte[] responseBytes = bos.toByteArray();
                responseStr = new String(responseBytes, StandardCharsets.UTF_8);
            }
            return responseStr;
        } finally {
            // Runs on success and on every exception, so the connection is always released.
            conn.disconnect();
        }
    }

    public static String httpRequestNoSession(String url, String method, String authHeader, String body) throws IOException {
        // Passes an empty session ID, so no X-FTL-SID header is sent.
        return httpRequest(url, method, authHeader, body, "");
    }
}
