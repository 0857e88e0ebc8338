/*
 * Reports install, app-version and device details as one JSON POST, unless the same version code
 * was already reported less than 30 minutes ago. The constructor takes the stored version and ping
 * time, plus the preferences to update. run compares them, gathers optional fields with per-field
 * fallbacks, then sends the request, and stores the new time and version only after a 2xx reply.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public final class PingTask implements Runnable {

    public final Context context;
    public final int lastVersion;
    public final long lastPingTime;
    public final SharedPreferences prefs;

    public PingTask(Context context, int lastVersion, long lastPingTime, SharedPreferences prefs) {
        this.context = context;
        this.lastVersion = lastVersion;
        this.lastPingTime = lastPingTime;
        this.prefs = prefs;
    }

    @Override
    public final void run() {
        Context context = this.context;
        SharedPreferences prefs = this.prefs;
        // The shared flag is cleared at both exits below, whether the run sends, skips or fails.
        AtomicBoolean running = AppInfo.initialized;

        try {
            final Pair2 info = AppInfo.getVersionInfo(context);
            final int versionCode = ((Number) info.first).intValue();
            String versionName = (String) info.second;
            // Throttling applies only when the version code is unchanged; a different version code
            // is never skipped.
            if (versionCode == this.lastVersion) {
                final long delta = System.currentTimeMillis() - this.lastPingTime;
                boolean secondCond;
                // A negative delta, from a clock set back before lastPingTime, counts as stale, so
                // the ping is sent. Example: last ping at 10:00 and now 10:20 gives 1,200,000 ms,
                // below 1,800,000, so the run skips.
                if (0L <= delta) {
                    secondCond = delta < 30L * 60L * 1000L;
                } else {
                    secondCond = false;
                }
                // Same version was already reported within the last 30 minutes
                if (secondCond) {
                    running.set(false);
                    return;
                }
            }
            final String id = AppInfo.getInstallId(context);

            // Each optional field falls back to a default when its lookup fails
            Object plusResult;
            // Any exception is wrapped in Failure so the next line can substitute false
            // instead of aborting the whole ping.
            try {
                plusResult = ActivationManager.verifyActivation(context);
            } catch (Throwable t) {
                plusResult = new Failure(t);
            }
            final boolean reeloPlus = (Boolean) (plusResult instanceof Failure ? Boolean.FALSE : plusResult);

            Object accountResult;
            try {
                String token = context.getApplicationContext().getSharedPreferences("reelo_activation", Context.MODE_PRIVATE).getString("token", "");
                // A null token is mapped to an empty string first, so a missing or blank token
                // yields false.
                accountResult = !StringUtils.isBlank(token == null ? "" : token);
            } catch (Throwable t) {
                accountResult = new Failure(t);
            }
            final boolean account = (Boolean) (accountResult instanceof Failure ? Boolean.FALSE : accountResult);

            Object vpnResult;
            try {
                vpnResult = SyncScheduler.isConnected();
            } catch (Throwable t) {
                vpnResult = new Failure(t);
            }
            final boolean vpn = (Boolean) (vpnResult instanceof Failure ? Boolean.FALSE : vpnResult);

            Object layoutResult;
            try {
                layoutResult = Prefs.getString(context, "layout");
            } catch (Throwable t) {
                layoutResult = new Failure(t);
            }
            // The layout falls back to "dock" only when the lookup throws.
            final String layout = (String) (layoutResult instanceof Failure ? "dock" : layoutResult);

            String[] abisArr = Build.SUPPORTED_ABIS;
            // Only the first entry is sent; an empty ABI list gives null, which becomes an empty
            // string in the payload.
            final String abi = abisArr.length == 0 ? null : abisArr[0];
            String model = Build.MODEL;
            String manufacturer = Build.MANUFACTURER;
            String release = Build.VERSION.RELEASE;
            // Each string field is capped at a fixed length, and null device values become empty
            // strings.
            String payload = new JSONObject()
                .put("installId", id)
                .put("platform", "android")
                .put("version", versionName)
                .put("versionCode", versionCode)
                .put("model", StringUtils.truncate(64, model == null ? "" : model))
                .put("manufacturer", StringUtils.truncate(48, manufacturer == null ? "" : manufacturer))
                .put("osVersion", StringUtils.truncate(24, release != null ? release : ""))
                .put("abi", StringUtils.truncate(24, abi != null ? abi : ""))
                .put("hasReeloPlus", reeloPlus)
                .put("hasAccount", account)
                .put("vpnOn", vpn)
                .put("layout", StringUtils.truncate(32, layout))
                .toString();
            HttpURLConnection c = (HttpURLConnection) new URL("https://app.example/launcher/ping").openConnection();
            c.setRequestMethod("POST");
            c.setConnectTimeout(5000);
            c.setReadTimeout(5000);
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // An empty version name is sent as 0 here.
            c.setRequestProperty("User-Agent", "Redesk/" + (versionName.length() == 0 ? "0" : versionName));
            try {
                OutputStream os = c.getOutputStream();
                try {
                    byte[] bytes = payload.getBytes(Charsets.UTF_8);
                    os.write(bytes);
                } catch (Throwable e) {
                    // The stream is closed with the error attached and the error is rethrown. The
                    // finally still disconnects, and the outer catch swallows the error, so
                    // nothing is recorded.
                    CloseableUtils.closeFinally(os, e);
                    throw e;
                }
                os.close();
                int code = c.getResponseCode();
                // Any non-2xx status leaves lastAt and lastVer unchanged, so the throttle does not
                // engage for this attempt.
                if (200 <= code && code < 300) {
                    prefs.edit().putLong("lastAt", System.currentTimeMillis()).putInt("lastVer", versionCode).apply();
                }
            } finally {
                c.disconnect();
            }
        } catch (Throwable ignored) {
        }
        // Every failure, including network errors and bad casts, is dropped silently before this
        // line runs.
        running.set(false);
    }
}
