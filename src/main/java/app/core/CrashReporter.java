/*
 * Collects crash data for the app and sends it as JSON in an HTTP POST. install runs once per
 * process: it picks a per-process crash file name and installs a CrashHandler that is given the
 * previous default handler. On the main process it also hands a background task to the executor.
 * recordCrash saves a report to that file before trying to upload it. deleteOldCrashFiles resends
 * saved reports and deletes those that were sent, blank or stale. reportProcessExits reports one
 * system-recorded process exit per call and keeps a stored timestamp so a sent exit is not sent
 * again. postCrashReport is the single upload path for all of them.
 */
package app.core;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import ru.brivotra.launcher.RedeskGuard;

public abstract class CrashReporter {
    /**
     * Process-wide guard that the first install call flips to true.
     */
    public static final AtomicBoolean installed = new AtomicBoolean(false);
    /**
     * volatile, so the name chosen in install is seen by whichever thread later builds the crash
     * file path.
     */
    public static volatile String crashFileName = "last_crash.json";

    public static void install(Context context, String processName, boolean isMainProcess) {
        Context applicationContext = context.getApplicationContext();
        // compareAndSet lets exactly one caller through, even when several threads call install at
        // once; later calls do nothing.
        if (installed.compareAndSet(false, true)) {
            // Keep only characters that are safe in a file name
            String sanitized = new PatternWrapper("[^a-zA-Z0-9_-]").replaceMatches(processName, "_");
            // A name that is blank after sanitizing, such as an empty string, falls back to sub.
            // E.g. app:remote becomes app_remote, which gives last_crash_app_remote.json; the main
            // process always uses last_crash.json.
            String suffix = TextUtils2.isBlank(sanitized) ? "sub" : sanitized;
            crashFileName = isMainProcess ? "last_crash.json" : Strings.concat("last_crash_", suffix, ".json");
            // The current default handler is captured and passed to the new one instead of being
            // dropped.
            Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(previousHandler, applicationContext));
            if (isMainProcess) {
                BackgroundExecutors.ioExecutor.execute(new BackgroundTask4(applicationContext, (byte) 14));
            }
        }
    }

    /**
     * Scans the files directory for entries accepted by CrashLogFileFilter. Stale files are deleted
     * without being sent. Other files are read and uploaded, and deleted only when the upload
     * succeeds, so a failed send is retried on a later call.
     */
    public static void deleteOldCrashFiles(Context context) throws IOException {
        File[] listFiles = context.getFilesDir().listFiles(new CrashLogFileFilter((byte) 0));
        if (listFiles == null) {
            return;
        }
        for (File file : listFiles) {
            // Files older than seven days are dropped without sending
            if (System.currentTimeMillis() - file.lastModified() > 604800000L) {
                try {
                    file.delete();
                } catch (Throwable ignored) {
                }
            } else {
                Object result;
                try {
                    result = FileUtils.readText(file, Charsets.UTF_8);
                } catch (Throwable e) {
                    result = StringUtils.createFailure(e);
                }
                // A read failure becomes null and then an empty string, so an unreadable file is
                // treated as blank and deleted.
                if (Result2.isFailure(result)) {
                    result = null;
                }
                String text = (String) result;
                if (text == null) {
                    text = "";
                }
                if (TextUtils2.isBlank(text)) {
                    try {
                        file.delete();
                    } catch (Throwable ignored) {
                    }
                } else if (postCrashReport(text)) {
                    try {
                        file.delete();
                    } catch (Throwable ignored) {
                    }
                }
            }
        }
    }

    /**
     * Finds the first exit, in the order the list is returned, that is newer than the saved
     * lastExitTs and matches a reason filter. The filter accepts reasons 4, 5 and 6, and reason 3
     * only with importance 200 or lower. It then posts a JSON report for that exit. At most one
     * exit is handled per call.
     */
    public static void reportProcessExits(Context context) throws IOException, JSONException {
        ActivityManager activityManager = context.getSystemService(ActivityManager.class);
        if (activityManager == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("crash_meta", 0);
        long lastExitTs = sharedPreferences.getLong("lastExitTs", 0L);
        Iterable exitInfos = ProcessExitInfos.getExitInfos(activityManager, context.getPackageName());
        exitInfos.getClass();
        ApplicationExitInfo exitInfo = null;
        Iterator iterator = exitInfos.iterator();
        while (iterator.hasNext()) {
            ApplicationExitInfo candidate = (ApplicationExitInfo) iterator.next();
            int reason = candidate.getReason();
            if (candidate.getTimestamp() > lastExitTs
                    && (reason == 5 || reason == 6 || reason == 4 || (reason == 3 && candidate.getImportance() <= 200))) {
                exitInfo = candidate;
                break;
            }
        }
        if (exitInfo == null) {
            return;
        }
        Object traceResult;
        try {
            InputStream traceInputStream = exitInfo.getTraceInputStream();
            String trace = null;
            if (traceInputStream != null) {
                String text;
                try {
                    InputStreamReader reader = new InputStreamReader(traceInputStream, Charsets.UTF_8);
                    // Read at most 4000 characters of the trace
                    char[] buffer = new char[4000];
                    int length;
                    int read;
                    // read may return fewer characters than asked, so the loop keeps filling the
                    // buffer until it holds 4000 or the stream ends; e.g. reads of 1500 and then
                    // 2500 fill it exactly.
                    for (length = 0; length < 4000; length += read) {
                        read = reader.read(buffer, length, 4000 - length);
                        if (read <= 0) {
                            break;
                        }
                    }
                    text = new String(buffer, 0, length);
                } catch (Throwable e) {
                    CloseableUtils.closeFinally(traceInputStream, e);
                    throw e;
                }
                CloseableUtils.closeFinally(traceInputStream, null);
                trace = text;
            }
            traceResult = trace == null ? "" : trace;
        } catch (Throwable e) {
            traceResult = StringUtils.createFailure(e);
        }
        // Any failure while reading the trace yields an empty trace instead of aborting the
        // report.
        String trace = (String) (Result2.isFailure(traceResult) ? "" : traceResult);
        Pair2 appVersion = getAppVersion(context);
        String versionName = (String) appVersion.first();
        long versionCode = ((Number) appVersion.second()).longValue();
        JSONObject put = new JSONObject().put("type", "process_exit").put("versionName", versionName)
                .put("versionCode", versionCode).put("sdkInt", Build.VERSION.SDK_INT);
        String manufacturer = Build.MANUFACTURER;
        JSONObject put2 = put.put("manufacturer", manufacturer == null ? "" : manufacturer);
        String brand = Build.BRAND;
        JSONObject put3 = put2.put("brand", brand == null ? "" : brand);
        String model = Build.MODEL;
        JSONObject put4 = put3.put("model", model == null ? "" : model);
        String device = Build.DEVICE;
        JSONObject put5 = put4.put("device", device == null ? "" : device);
        String[] supportedAbis = Build.SUPPORTED_ABIS;
        supportedAbis.getClass();
        String abi = (String) ArrayUtils.firstOrNull(supportedAbis);
        JSONObject put6 = put5.put("abi", abi == null ? "" : abi).put("tsMs", exitInfo.getTimestamp())
                .put("reason", exitInfo.getReason()).put("status", exitInfo.getStatus())
                .put("importance", exitInfo.getImportance()).put("pss", exitInfo.getPss()).put("rss", exitInfo.getRss());
        String description = exitInfo.getDescription();
        // Description and process name pass through TextUtils2.take with limits of 512 and 128,
        // just as recordCrash limits the thread name and stack.
        JSONObject put7 = put6.put("description", TextUtils2.take(512, description == null ? "" : description));
        String processName = exitInfo.getProcessName();
        String report = put7.put("processName", TextUtils2.take(128, processName != null ? processName : ""))
                .put("trace", trace).toString();
        report.getClass();
        // The checkpoint advances only after a successful post. A failed send leaves it unchanged,
        // so the same exit is tried again on the next call.
        if (postCrashReport(report)) {
            sharedPreferences.edit().putLong("lastExitTs", exitInfo.getTimestamp()).apply();
        }
    }

    /**
     * Posts body as UTF-8 JSON and returns true only for a 2xx response. Errors while writing,
     * reading the response or connecting inside the try give false. Failures from opening the
     * connection or setting the method are thrown to the caller instead. Connect and read each
     * time out after 2500 ms, and disconnect is always attempted.
     */
    public static boolean postCrashReport(String body) throws IOException {
        URLConnection openConnection = new URL("https://crash-reports.example/launcher/crash").openConnection();
        openConnection.getClass();
        HttpURLConnection httpURLConnection = (HttpURLConnection) openConnection;
        if (httpURLConnection instanceof HttpsURLConnection) {
            // HTTPS connections are given the pinned socket factory before anything is sent.
            RedeskGuard redeskGuard = RedeskGuard.INSTANCE;
            RedeskGuard.applyPinnedSocketFactory((HttpsURLConnection) httpURLConnection);
        }
        httpURLConnection.setRequestMethod("POST");
        boolean success = true;
        httpURLConnection.setDoOutput(true);
        httpURLConnection.setConnectTimeout(2500);
        httpURLConnection.setReadTimeout(2500);
        httpURLConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        String model = Build.MODEL;
        httpURLConnection.setRequestProperty("User-Agent", "RedeskCrash/".concat(TextUtils2.take(32, model == null ? "" : model)));
        try {
            Writer writer = new OutputStreamWriter(httpURLConnection.getOutputStream(), Charsets.UTF_8);
            try {
                writer.write(body);
            } catch (Throwable e) {
                CloseableUtils.closeFinally(writer, e);
                throw e;
            }
            CloseableUtils.closeFinally(writer, null);
            int responseCode = httpURLConnection.getResponseCode();
            // Any status outside 200 to 299, such as 304 or 500, counts as a failure.
            if (200 > responseCode || responseCode >= 300) {
                success = false;
            }
        } catch (Throwable e) {
            success = false;
        }
        try {
            httpURLConnection.disconnect();
        } catch (Throwable ignored) {
        }
        return success;
    }

    /**
     * Builds a JSON report of the app version, device fields, thread name and stack (limited to
     * 6000 through TextUtils2.take). It writes the report to the per-process crash file first, so
     * the report survives if the upload fails. It then starts the upload on a daemon thread, which
     * does not keep the process alive, and waits on the latch given to that thread.
     */
    public static void recordCrash(Context context, Thread thread, Throwable throwable) throws JSONException {
        Pair2 appVersion = getAppVersion(context);
        String versionName = (String) appVersion.first();
        long versionCode = ((Number) appVersion.second()).longValue();
        StringWriter stringWriter = new StringWriter();
        throwable.printStackTrace(new PrintWriter(stringWriter));
        String stackTrace = stringWriter.toString();
        stackTrace.getClass();
        String stack = TextUtils2.take(6000, stackTrace);
        JSONObject put = new JSONObject().put("versionName", versionName).put("versionCode", versionCode)
                .put("sdkInt", Build.VERSION.SDK_INT);
        String manufacturer = Build.MANUFACTURER;
        JSONObject put2 = put.put("manufacturer", manufacturer == null ? "" : manufacturer);
        String brand = Build.BRAND;
        JSONObject put3 = put2.put("brand", brand == null ? "" : brand);
        String model = Build.MODEL;
        JSONObject put4 = put3.put("model", model == null ? "" : model);
        String device = Build.DEVICE;
        JSONObject put5 = put4.put("device", device == null ? "" : device);
        String[] supportedAbis = Build.SUPPORTED_ABIS;
        supportedAbis.getClass();
        String abi = (String) ArrayUtils.firstOrNull(supportedAbis);
        JSONObject put6 = put5.put("abi", abi == null ? "" : abi);
        String name = thread.getName();
        String report = put6.put("thread", TextUtils2.take(64, name != null ? name : "")).put("tsMs", System.currentTimeMillis())
                .put("stack", stack).toString();
        report.getClass();
        File file = new File(context.getFilesDir(), crashFileName);
        try {
            // A failed write is ignored, so the upload is still attempted.
            FileUtils.writeText(file, report, Charsets.UTF_8);
        } catch (Throwable ignored) {
        }
        CountDownLatch countDownLatch = new CountDownLatch(1);
        Thread uploadThread = new Thread(new BackgroundTask3(report, countDownLatch, file, (byte) 10, false), "redesk-crash-upload");
        uploadThread.setDaemon(true);
        uploadThread.start();
        try {
            // Bounded wait: the caller resumes after 1200 ms even if the upload has not finished,
            // and an interrupt is swallowed.
            countDownLatch.await(1200L, TimeUnit.MILLISECONDS);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Returns the version name and code, using the long version code on API 28 and later and the
     * int field before that. A null name becomes an empty string, and any lookup failure yields
     * ("", 0).
     */
    public static Pair2 getAppVersion(Context context) {
        Object result;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            long longVersionCode = Build.VERSION.SDK_INT >= 28 ? packageInfo.getLongVersionCode() : packageInfo.versionCode;
            String versionName = packageInfo.versionName;
            result = PairUtils.pair(versionName == null ? "" : versionName, longVersionCode);
        } catch (Throwable e) {
            result = StringUtils.createFailure(e);
        }
        Pair2 fallback = PairUtils.pair("", 0L);
        return (Pair2) (Result2.isFailure(result) ? fallback : result);
    }
}
