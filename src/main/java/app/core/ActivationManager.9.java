/*
 * Runs the license check against a remote server, keeps a rollback-resistant notion of the current
 * time for that check, and builds a prepared media player for background playback. activate posts
 * device details and a random nonce, then turns every outcome into an IconSet: rejection,
 * transport or HTTP failure, or a verified ticket. When a ticket carries no usable time, activate
 * falls back to trustedTimeMs. trustedTimeMs works on static time state that loadTimeState fills
 * once from shared preferences, all under lock. createImageLoader stands apart from the license
 * flow and shares no state with it.
 */
package app.core;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;
import ru.brivotra.launcher.RedeskGuard;

public abstract class ActivationManager {
    /**
     * Lower bound for reported time, loaded from preferences. Below the threshold used in
     * trustedTimeMs it counts as unset and the wall clock is returned as is.
     */
    public static long trustedAnchorMs;
    /**
     * Elapsed-realtime reading at the last offline step; -1 means no baseline yet, so the next
     * offline step treats it as a fresh boot.
     */
    public static long lastElapsedMs = -1;
    /**
     * Elapsed realtime when the counters were last written to preferences; drives the 15-minute
     * (900000 ms) write throttle.
     */
    public static long bootElapsedMs = -1;
    /**
     * Elapsed time added on top of the anchor while the wall clock is rejected; reset to 0 once
     * the clock is plausible again.
     */
    public static long offlineAccumMs;
    public static int rtcInvalidBoots;
    /**
     * Set after the first loadTimeState call so later calls keep the in-memory counters instead of
     * re-reading preferences.
     */
    public static boolean initialized;
    public static volatile ConfigHolder4 sharedConfig;
    public static volatile String activationKey = "";
    public static volatile boolean isReloading;
    /**
     * Guards all static time fields; trustedTimeMs holds it for its whole body, including the call
     * to loadTimeState.
     */
    public static final Object lock = new Object();

    public static IconSet activate(Context context, String deviceKey) {
        Context appContext = context.getApplicationContext();
        String apkSignature = RedeskGuard.INSTANCE.getApkSignature(appContext);
        // A blank signature ends activation before any network use; the reason tells a native
        // library that failed to load apart from other failures.
        if (StringUtils.isBlank(apkSignature)) {
            return new IconSet(true, false, 0L, !RedeskGuard.nativeLoaded ? "native_missing" : "tampered", null, null, null, 0L, null, false, 1008);
        }
        String deviceId = RedeskGuard.getDeviceId(appContext);
        String nonce = RedeskGuard.randomHexId();
        String model = Build.MODEL;
        String trimmedModel = StringUtils.trim(model == null ? "" : model).toString();
        String data;
        try {
            // JSON errors here happen outside the network try, so rethrow sends them out of
            // activate instead of turning them into a result. The device name is capped at 48
            // characters and falls back to a fixed name when the model is blank.
            JSONObject body = new JSONObject().put("deviceId", deviceId).put("deviceName", StringUtils.take(48, StringUtils.isBlank(trimmedModel) ? "Android TV" : trimmedModel)).put("apkSig", apkSignature).put("nonce", nonce).put("supportsExchange", true);
            data = body.toString();
        } catch (JSONException e) {
            throw rethrow(e);
        }
        HttpURLConnection conn = null;
        try {
            URLConnection urlConnection = new URL("https://sample.example/launcher/license").openConnection();
            conn = (HttpURLConnection) urlConnection;
            // The pinned socket factory must be set before the connection opens, which
            // getOutputStream below triggers.
            if (conn instanceof HttpsURLConnection) {
                RedeskGuard.applyPinnedSocketFactory((HttpsURLConnection) conn);
            }
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(9000);
            conn.setReadTimeout(10000);
            conn.setRequestProperty("Authorization", "Bearer ".concat(deviceKey));
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            conn.setRequestProperty("Accept", "application/json");
            conn.setRequestProperty("User-Agent", "SampleAndroidTV Redesk/" + StringUtils.trim(model == null ? "" : model).toString());
            Writer writer = new OutputStreamWriter(conn.getOutputStream(), TextCharsets.UTF_8);
            try {
                writer.write(data);
            } catch (Throwable thrown) {
                CloseableUtils.closeFinally(writer, thrown);
                throw thrown;
            }
            // The writer is closed, which flushes the body, before getResponseCode sends the
            // request and waits for the reply.
            CloseableUtils.closeFinally(writer, null);
            int status = conn.getResponseCode();
            if (conn instanceof HttpsURLConnection) {
                // Certificates are checked once the handshake is done; a failure thrown here is
                // caught below and reported like a network error.
                RedeskGuard.INSTANCE.verifyServerCertificates((HttpsURLConnection) conn);
            }
            // Non-2xx replies are read from the error stream so a 403 body can still supply a
            // reason; that stream may be null, leaving responseText null.
            InputStream inputStream = (200 <= status && status < 300) ? conn.getInputStream() : conn.getErrorStream();
            String responseText = null;
            if (inputStream != null) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, TextCharsets.UTF_8), 8192);
                try {
                    responseText = ReaderUtils.readText(reader);
                } catch (Throwable thrown) {
                    CloseableUtils.closeFinally(reader, thrown);
                    throw thrown;
                }
                CloseableUtils.closeFinally(reader, null);
            }
            Object parsed;
            try {
                parsed = new JSONObject(responseText == null ? "" : responseText);
            } catch (Throwable thrown) {
                // A missing or malformed body becomes a failure value, so json is null; that
                // matters only where json is used below.
                parsed = Charsets2.createFailure(thrown);
            }
            JSONObject json = (JSONObject) (Result2.isFailure(parsed) ? null : parsed);
            // 401 and 403 are checked before the generic status test, so they come back as
            // rejections with code 1008, not as retryable errors.
            if (status == 401) {
                return new IconSet(true, false, 0L, "unauthorized", null, null, null, 0L, null, false, 1008);
            }
            if (status == 403) {
                String reason = null;
                if (json != null) reason = json.optString("reason");
                if (reason == null) reason = "";
                if (StringUtils.isBlank(reason)) reason = "unauthorized";
                return new IconSet(true, false, 0L, reason, null, null, null, 0L, null, false, 1008);
            }
            // Any other non-2xx status, or a 2xx status with an unparsable body, yields code 1000
            // with "HTTP <status>" as the message.
            if (!(200 <= status && status < 300) || json == null) {
                return new IconSet(false, false, 0L, null, "HTTP " + status, null, null, 0L, null, false, 1000);
            }
            boolean active = json.optBoolean("active", false);
            long until = json.optLong("until", 0L);
            long grace = json.optLong("graceUntil", 0L);
            String reason = json.optString("reason", "");
            // A well-formed reply with active false is a rejection that still carries the server's
            // until value and reason.
            if (!active) return new IconSet(true, false, until, Objects.requireNonNull(reason), null, null, null, 0L, null, false, 1008);
            String ticket = json.optString("ticket", "");
            String signature = json.optString("sig", "");
            String exchangeToken = json.optString("exchangeToken", "");
            String trimmedExchange = StringUtils.trim(exchangeToken).toString();
            boolean leaveLegacy = json.optBoolean("leaveLegacyToken", false);
            // A non-blank exchange token from the server replaces the device key for ticket
            // verification and is returned to the caller.
            String effectiveToken = StringUtils.isBlank(trimmedExchange) ? deviceKey : trimmedExchange;
            // The ticket has to end with the nonce sent in this request.
            boolean boundToNonce = StringChecks.endsWith(ticket, "|".concat(nonce));
            // The fifth '|'-separated field is read as a millisecond time. A ticket with fewer
            // fields, or a non-numeric fifth field, leaves ticketTimeMs at 0.
            List ticketParts = StringUtils.split(ticket, new char[]{'|'});
            String timePart = (String) ListUtils.getOrNull(4, ticketParts);
            long ticketTimeMs = 0L;
            if (timePart != null) {
                Long parsedTime = SafeParser.parseLongOrNull(timePart);
                if (parsedTime != null) {
                    ticketTimeMs = parsedTime;
                }
            }

            // Ticket times before 2020-01-01 are not trusted; fall back to the locally tracked time.
            long nowMs = ticketTimeMs < 1577836800000L ? trustedTimeMs(appContext) : ticketTimeMs;
            // The nonce check runs first, so a ticket made for another request fails without
            // calling verifyTicket; either failure is reported as a bad signature with code 1000.
            if (!boundToNonce || !RedeskGuard.INSTANCE.verifyTicket(appContext, ticket, signature, effectiveToken, nowMs)) {
                return new IconSet(false, false, 0L, null, "Подпись лицензии недействительна", null, null, 0L, null, false, 1000);
            }
            // Only a verified ticket reaches updateTrustedAnchor, with the raw ticket time even
            // when it was 0.
            updateTrustedAnchor(ticketTimeMs, appContext);
            return new IconSet(true, true, until, "", null, ticket, signature, grace, effectiveToken, leaveLegacy, 16);
        } catch (Throwable thrown) {
            String message = thrown.getMessage();
            return new IconSet(false, false, 0L, null, message == null ? "Ошибка сети" : message, null, null, 0L, null, false, 1000);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    
    /**
     * Builds and prepares a player whose buffering depends on the BackgroundType ordinal, a TV
     * flag and a low-RAM check; the caller owns the returned player.
     */
    public static VideoPlayer createImageLoader(Context context, BackgroundType type, boolean isTv, boolean directMode, boolean userAgentTc, ConfigHolder4 config) {
        Context appCtx = context.getApplicationContext();
        ArrayList knownTiers = PerfTiers.tiers;
        boolean isLowRam = PerfTiers.isLowRamDevice(appCtx);
        AudioProvider cache = new AudioProvider(appCtx);
        if (directMode) {
            cache.enableDirectMode();
        }
        // With userAgentTc set, a new ExtractorFactory is built for this player instead of the
        // shared INSTANCE.
        ExtractorFactory extractors = userAgentTc ? new ExtractorFactory((byte) 28) : ExtractorFactory.INSTANCE;
        RendererFactory renderers = new RendererFactory(appCtx, cache, extractors);
        PlaybackTrackSelector trackSelector = new PlaybackTrackSelector(appCtx);
        TrackSelectionSettings parametersBuilder = trackSelector.getParametersBuilder();
        // Renderers 1 and 3 are disabled, and the settings are applied through a copy of the
        // builder.
        parametersBuilder.disableRenderer(1);
        parametersBuilder.disableRenderer(3);
        trackSelector.updateParameters(parametersBuilder.copy());

        LoadControlBuilder builder;
        PoolHolder loadControl;
        // Ordinal 0 uses the smallest budgets: 6 MiB (6291456) on TV, 10 MiB when RAM is low, else
        // 18 MiB. Ordinal 1 uses 12 MiB when RAM is low, else 28 MiB (29360128). Any other ordinal
        // throws.
        switch (type.ordinal()) {
            case 0:
                if (isTv) {
                    builder = new LoadControlBuilder();
                    builder.setBufferDurations(2000, 6000, 250, 1000);
                    builder.setTargetBufferBytes(6291456);
                    builder.prioritizeTimeOverSize();
                    loadControl = builder.build();
                } else if (isLowRam) {
                    builder = new LoadControlBuilder();
                    builder.setBufferDurations(2500, 10000, 500, 1500);
                    builder.setTargetBufferBytes(10485760);
                    builder.prioritizeTimeOverSize();
                    loadControl = builder.build();
                } else {
                    builder = new LoadControlBuilder();
                    builder.setBufferDurations(3000, 14000, 500, 1500);
                    builder.setTargetBufferBytes(18874368);
                    builder.prioritizeTimeOverSize();
                    loadControl = builder.build();
                }
                break;
            case 1:
                if (isLowRam) {
                    builder = new LoadControlBuilder();
                    builder.setBufferDurations(4000, 12000, 1000, 2000);
                    builder.setTargetBufferBytes(12582912);
                    builder.prioritizeTimeOverSize();
                    loadControl = builder.build();
                } else {
                    builder = new LoadControlBuilder();
                    builder.setBufferDurations(6000, 20000, 1000, 2500);
                    builder.setTargetBufferBytes(29360128);
                    builder.prioritizeTimeOverSize();
                    loadControl = builder.build();
                }
                break;
            default:
                throw new AppRuntimeException();
        }
        OggPacketReader packetReader = new OggPacketReader((byte) 0);
        packetReader.setStreamName();
        // SCREENSAVER gets half of the other values here: 5000 and 12000 against 10000 and 20000.
        packetReader.setSegmentIndex(type == BackgroundType.SCREENSAVER ? 5000 : 10000);
        packetReader.setSegmentCount(type == BackgroundType.SCREENSAVER ? 12000 : 20000);
        packetReader.markContinued();
        PresenterFactory presentationStreamFactory = packetReader;

        // Only WALLPAPER with a non-null config puts the caching factory in front of the packet
        // reader, with a sink on the same config; everything else reads through the packet reader
        // directly.
        if (type == BackgroundType.WALLPAPER && config != null) {
            CachingSourceFactory dayPartition = new CachingSourceFactory();
            dayPartition.setCache(config);
            dayPartition.setUpstreamFactory(packetReader);
            CacheSinkFactory eveningPartition = new CacheSinkFactory((byte) 0);
            eveningPartition.setCache(config);
            eveningPartition.applyDefaults();
            dayPartition.setSinkFactory(eveningPartition);
            dayPartition.applyDefaultFlags();
            presentationStreamFactory = dayPartition;
        }

        ContextWrapper2 dataSourceFactory = new ContextWrapper2(appCtx, presentationStreamFactory);
        ProviderUtils mediaSourceFactory = new ProviderUtils(dataSourceFactory, new ExtractorFactory((byte) 29));
        boolean z = type == BackgroundType.WALLPAPER;
        ImageLoaderBuilder playerBuilder = new ImageLoaderBuilder(appCtx, renderers);
        playerBuilder.setTrackSelector(trackSelector);
        playerBuilder.setLoadControl(loadControl);
        playerBuilder.setMediaSourceFactory(mediaSourceFactory);
        AudioAttributesHolder audioAttributes = AudioAttributesHolder.DEFAULT;
        playerBuilder.applyAudioAttributes();
        playerBuilder.applyDefaultOptions();
        playerBuilder.applyPlaybackOptions();
        // WALLPAPER gets the lowest possible priority (Integer.MIN_VALUE), every other type gets
        // 0.
        playerBuilder.setPriority(z ? Integer.MIN_VALUE : 0);
        VideoPlayer player = playerBuilder.build();
        player.prepare();
        return player;
    }

    /**
     * Returns wall-clock time when it lies near the trusted anchor. Otherwise it returns anchor
     * plus elapsed time counted across boots, so moving the device clock back does not move the
     * result back.
     */
    public static long trustedTimeMs(Context context) {
        synchronized (lock) {
            Context appContext = context.getApplicationContext();
            SharedPreferences prefs = appContext.getSharedPreferences("reelo_activation", 0);
            loadTimeState(prefs);
            long j = trustedAnchorMs;
            long nowMs = System.currentTimeMillis();
            long bootElapsed = SystemClock.elapsedRealtime();
            // With no anchor at or above the threshold, the raw wall clock is returned and no
            // counters change.
            if (j >= 1577836800000L) {
                boolean rebooted = true;
                // The wall clock is plausible: within one day before and 180 days after the anchor.
                if (j - 86400000 <= nowMs && nowMs <= j + 15552000000L) {
                    // No reboot is assumed only if the counters were already clean and under 15
                    // minutes have passed since the last write. Any other case rewrites the
                    // preferences below.
                    if (rtcInvalidBoots == 0 && offlineAccumMs == 0 && bootElapsedMs >= 0 && bootElapsed >= bootElapsedMs && bootElapsed - bootElapsedMs < 900000) {
                        rebooted = false;
                    }
                    lastElapsedMs = bootElapsed;
                    offlineAccumMs = 0L;
                    rtcInvalidBoots = 0;
                    if (rebooted) {
                        bootElapsedMs = bootElapsed;
                        prefs.edit().putLong("lastElapsedMs", bootElapsed).putLong("offlineAccumMs", 0L).putInt("rtcInvalidBoots", 0).apply();
                    }
                    // Never below the anchor. For example, a clock one hour behind the anchor is
                    // still within the window, so the anchor itself is returned.
                    return Math.max(nowMs, j);
                }
                // The wall clock can't be trusted: count time from elapsed realtime instead,
                // assuming at least six hours for every reboot.
                if (lastElapsedMs < 0) {
                    // With no baseline, the elapsed time since boot is added, but never less than
                    // 6 hours.
                    offlineAccumMs += Math.max(bootElapsed, 21600000);
                    rtcInvalidBoots++;
                    lastElapsedMs = bootElapsed;
                    rebooted = true;
                } else if (bootElapsed >= lastElapsedMs) {
                    // Same boot: only the elapsed delta is added, e.g. last 3h and now 3h10m adds
                    // 10 minutes.
                    if (bootElapsed > lastElapsedMs) {
                        offlineAccumMs += bootElapsed - lastElapsedMs;
                        lastElapsedMs = bootElapsed;
                    }
                    rebooted = false;
                } else {
                    // Elapsed realtime went backwards, so the device rebooted. For example, last
                    // 5h and now 1h adds 6h + 1h = 7h.
                    offlineAccumMs += 21600000 + bootElapsed;
                    rtcInvalidBoots++;
                    lastElapsedMs = bootElapsed;
                }
                // After more than 20 rejected boots, or more than 7 days (604800000 ms) counted,
                // the result is fixed at anchor plus 15 days (1296000000 ms).
                boolean maxedOut = rtcInvalidBoots > 20 || offlineAccumMs > 604800000;
                long j2 = bootElapsedMs;
                // Writes on a reboot, a missing or stale write point, elapsed time going
                // backwards, the 15-minute throttle, or a maxed-out state not yet saved at the
                // current reading.
                if (rebooted || j2 < 0 || bootElapsed < j2 || bootElapsed - j2 >= 900000 || (maxedOut && j2 != lastElapsedMs)) {
                    bootElapsedMs = lastElapsedMs;
                    prefs.edit().putLong("lastElapsedMs", lastElapsedMs).putLong("offlineAccumMs", offlineAccumMs).putInt("rtcInvalidBoots", rtcInvalidBoots).apply();
                }
                return maxedOut ? j + 1296000000 : j + offlineAccumMs;
            }
            return nowMs;
        }
    }

    /**
     * Not synchronized itself; its only shown caller, trustedTimeMs, holds lock. Both elapsed
     * fields start from the same stored value, so the first call sees its last write at the last
     * offline step.
     */
    public static void loadTimeState(SharedPreferences prefs) {
        if (initialized) return;
        trustedAnchorMs = prefs.getLong("trustedAnchorMs", 0L);
        bootElapsedMs = lastElapsedMs = prefs.getLong("lastElapsedMs", -1);
        offlineAccumMs = prefs.getLong("offlineAccumMs", 0L);
        rtcInvalidBoots = prefs.getInt("rtcInvalidBoots", 0);
        initialized = true;
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original exception is thrown unchanged.
        // The RuntimeException return type only lets callers write throw rethrow(e).
        throw (T) thrown;
    }
}
