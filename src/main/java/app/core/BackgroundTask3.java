/*
 * Runs one of about thirty unrelated jobs, chosen by the byte kind and fed through three untyped
 * slots. The jobs cover network calls, bitmap decoding, ADB package toggling, a socket accept
 * loop, audio release and UI updates. Background jobs wrap any thrown error in a Failure and
 * post the outcome to a main-thread handler. Sometimes that handler receives another
 * BackgroundTask3: kind 14 posts 15, kind 25 posts 28 and kind 8 posts 9. The constructors fill
 * first, second and third in different orders, so a new task must use the constructor whose order
 * matches the casts its kind performs.
 */
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.brivotra.launcher.HomeButtonService;
import ru.brivotra.launcher.MainActivity;
import ru.brivotra.launcher.MigrationProvider;
import ru.brivotra.launcher.RedeskGuard;
import ru.brivotra.launcher.SettingsActivity;

/**
 * Each branch casts first, second and third back to the types it expects. A task built with
 * objects in the wrong slots therefore fails at those casts only when it runs, not when it is
 * created.
 */
public final class BackgroundTask3 implements Runnable {
    /**
     * Selects the branch in run. Values 0 to 28 each have a case, several of which delegate to the
     * private methods above. Any other value falls to the default branch, which activates a code.
     */
    public final byte kind;
    /**
     * The three slots carry no fixed meaning. Each kind reads them as its own types, and which
     * constructor argument lands in which slot depends on the constructor used.
     */
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * Creates the migration export job, kind 18. The descriptor is the end the data is written
     * into, the provider supplies the exportInProgress flag cleared at the end, and the context is
     * passed to the writer.
     */
    public BackgroundTask3(ParcelFileDescriptor parcelFileDescriptor, MigrationProvider migrationProvider, Context context) {
        this.kind = 18;
        this.first = parcelFileDescriptor;
        this.second = migrationProvider;
        this.third = context;
    }

    /**
     * Downloads a shared theme by its code and posts either a SharedThemeResult or a Failure
     * to SharedThemes.mainHandler with dispatch kind 16. Reads the context from third, the code
     * from first and the receiving handler from second; every failure below is thrown and turned
     * into a Failure by the outer catch.
     */
    private final void fetchSharedTheme() {
        Context context = (Context) this.third;
        String str = (String) this.first;
        SettingsStateHandler settingsStateHandler = (SettingsStateHandler) this.second;
        Object result;
        try {
            RedeskGuard redeskGuard = RedeskGuard.INSTANCE;
            context.getClass();
            // A blank APK signature stops the job before any network access, as does a missing
            // token or failed activation check just after.
            String apkSignature = redeskGuard.getApkSignature(context);
            if (StringUtils.isBlank(apkSignature)) {
                throw new IllegalStateException("Установите официальный Redesk с vendor.example/launcher");
            }
            String token = ActivationManager.getToken(context);
            if (StringUtils.isBlank(token) || !ActivationManager.verifyActivation(context)) {
                throw new IllegalStateException("Обмен темами доступен по подписке Nimbo+");
            }
            // The code is appended to the path unchanged, with no encoding or trimming.
            URLConnection openConnection = new URL("https://vendor.example/launcher/theme-share/".concat(str)).openConnection();
            openConnection.getClass();
            HttpURLConnection httpURLConnection = (HttpURLConnection) openConnection;
            if (httpURLConnection instanceof HttpsURLConnection) {
                // The pinned socket factory has to be installed before the request is sent, so it
                // comes ahead of the first call that connects.
                RedeskGuard.applyPinnedSocketFactory((HttpsURLConnection) httpURLConnection);
            }
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.setConnectTimeout(9000);
            httpURLConnection.setReadTimeout(10000);
            httpURLConnection.setRequestProperty("Authorization", "Bearer ".concat(token));
            httpURLConnection.setRequestProperty("Accept", "application/json");
            httpURLConnection.setRequestProperty("X-Redesk-Sig", apkSignature);
            httpURLConnection.setRequestProperty("X-Redesk-Device", RedeskGuard.getDeviceId(context));
            String model = Build.MODEL;
            httpURLConnection.setRequestProperty("User-Agent",
                    "NimboAndroidTV Redesk/" + StringUtils.trim(model == null ? "" : model).toString());
            try {
                // getResponseCode sends the request, so the certificate check runs after the
                // handshake. If the check throws, the inner catch disconnects and the error
                // becomes the posted failure.
                int responseCode = httpURLConnection.getResponseCode();
                if (httpURLConnection instanceof HttpsURLConnection) {
                    redeskGuard.verifyServerCertificates((HttpsURLConnection) httpURLConnection);
                }
                InputStream inputStream;
                // Any status outside 200 to 299 reads the error stream, which may be null. In that
                // case body stays null, the empty string fails to parse, and jSONObject ends up
                // null.
                if (200 <= responseCode && responseCode < 300) {
                    inputStream = httpURLConnection.getInputStream();
                } else {
                    inputStream = httpURLConnection.getErrorStream();
                }
                String body = null;
                if (inputStream != null) {
                    Charset charset = TextCharsets.defaultCharset;
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, charset), 8192);
                    try {
                        body = MathUtils2.readText(bufferedReader);
                    } catch (Throwable th) {
                        CloseableUtils.closeFinally(bufferedReader, th);
                        throw th;
                    }
                    bufferedReader.close();
                }
                Object parsed;
                try {
                    parsed = new JSONObject(body == null ? "" : body);
                } catch (Throwable th) {
                    parsed = new Failure(th);
                }
                JSONObject jSONObject = (JSONObject) (parsed instanceof Failure ? null : parsed);
                // Success needs a 2xx status, a parsed object and ok set to true. For example, a
                // 404 whose body has ok false and no message produces the not-found text naming
                // the requested code.
                if (200 > responseCode || responseCode >= 300 || jSONObject == null
                        || !jSONObject.optBoolean("ok", false)) {
                    String message = jSONObject != null ? jSONObject.optString("message") : null;
                    if (message == null) {
                        message = "";
                    }
                    String error = StringUtils.isBlank(message) ? "Тема " + str + " не найдена" : message;
                    throw new IllegalStateException(error.toString());
                }
                JSONObject optJSONObject = jSONObject.optJSONObject("payload");
                if (optJSONObject == null) {
                    throw new IllegalStateException("Пустые данные темы");
                }
                // A missing payload id is filled with the code lowercased under Locale.ROOT, so
                // code AbC1 gives id abc1 whatever the device locale.
                if (!optJSONObject.has("id")) {
                    Locale locale = Locale.ROOT;
                    locale.getClass();
                    String lowerCase = str.toLowerCase(locale);
                    lowerCase.getClass();
                    optJSONObject.put("id", lowerCase);
                }
                // A missing payload name takes the top-level name field, or the code itself when
                // that field is also absent.
                if (!optJSONObject.has("name")) {
                    optJSONObject.put("name", jSONObject.optString("name", str));
                }
                String payloadJson = optJSONObject.toString();
                payloadJson.getClass();
                CommunityTheme parseTheme = SharedThemes.parseTheme(payloadJson);
                if (parseTheme == null) {
                    throw new IllegalStateException("Не удалось прочитать тему ".concat(str).toString());
                }
                // Falls back to the requested code when the response has no code field, and to a
                // use count of 1 when uses is absent.
                result = new SharedThemeResult(Objects.requireNonNull(jSONObject.optString("code", str)), parseTheme,
                        jSONObject.optInt("uses", 1));
            } catch (Throwable th) {
                // Disconnects on any failure inside the request, then rethrows so the outer catch
                // still reports it.
                httpURLConnection.disconnect();
                throw th;
            }
            httpURLConnection.disconnect();
        } catch (Throwable th) {
            result = new Failure(th);
        }
        // Posts on both the success and the failure path, so the handler always receives exactly
        // one result per job.
        SharedThemes.mainHandler.post(new DispatchTask6(settingsStateHandler, result, (byte) 16));
    }

    /**
     * Starts a package only while an auto-launch is still pending, activationChecked is false and
     * the activity is in the foreground. Reads the package name from first and the display label
     * from second.
     */
    private final void launchAppIfReady() {
        MainActivity mainActivity = (MainActivity) this.third;
        String str = (String) this.first;
        String str2 = (String) this.second;
        if (mainActivity.autoLaunchPending && !mainActivity.activationChecked && mainActivity.isForeground) {
            // The pending launch is cancelled with false before the package starts. A start that
            // fails only shows a toast naming the label.
            mainActivity.cancelPendingLaunch(false);
            if (!StringUtils2.launchPackage(mainActivity, str)) {
                mainActivity.showToast2("Не удалось запустить «" + str2 + "»");
            }
        }
    }

    /**
     * Loads the installed-app list off the main thread and hands the result, or a Failure,
     * to kind 15 on the activity's uiHandler.
     */
    private final void loadAsync() {
        MainActivity mainActivity = (MainActivity) this.first;
        Context context = (Context) this.third;
        ResultCallback2 resultCallback2 = (ResultCallback2) this.second;
        Object obj;
        try {
            context.getClass();
            obj = AppRepository.provider.get(context).loadCachedApps();
        } catch (Throwable th) {
            obj = new Failure(th);
        }
        // The five-argument constructor puts the activity in third, the callback in second and the
        // result in first, which is exactly what case 15 reads.
        mainActivity.uiHandler.post(new BackgroundTask3(mainActivity, resultCallback2, obj, (byte) 15, (byte) 0));
    }

    /**
     * Opens the info dialog only on the home page of a foreground activity whose activationChecked
     * is false, when no dialog is active and gridController is null. Otherwise the update and
     * notes are dropped without retry.
     */
    private final void showIfHome() {
        MainActivity mainActivity = (MainActivity) this.third;
        ApkUpdater apkUpdater = (ApkUpdater) this.first;
        ReleaseNotes releaseNotes = (ReleaseNotes) this.second;
        if (mainActivity.isForeground && !mainActivity.activationChecked && mainActivity.currentPage == HomeScreen.HOME
                && mainActivity.activeDialog == null && mainActivity.gridController == null) {
            mainActivity.showInfoDialog(apkUpdater, releaseNotes);
        }
    }

    /**
     * Builds the queue from first and stores a copy of it in the dispatcher's queueTracker. It
     * then fixes the first, reading and current period ids and refreshes the timeline from the
     * player.
     */
    private final void applySelection() {
        Builder queueBuilder = (Builder) this.first;
        MediaPeriodId periodKey = (MediaPeriodId) this.second;
        Dispatcher dispatcher = (Dispatcher) this.third;
        ImmutableList queue = queueBuilder.build();
        SecureSession session = dispatcher.queueTracker;
        Player player = dispatcher.player;
        player.getClass();
        session.queue = ImmutableList.copyOf(queue);
        // An empty queue leaves firstPeriodId and readingPeriodId as they were. The period key
        // from second is only null-checked and stored when the queue has at least one entry.
        if (!queue.isEmpty()) {
            session.firstPeriodId = (MediaPeriodId) queue.get(0);
            periodKey.getClass();
            session.readingPeriodId = periodKey;
        }
        // The current period is resolved from the player, the new queue and the first id only when
        // none is set yet. An existing current id is kept even if it is no longer in the queue.
        if ((MediaPeriodId) session.currentPeriodId == null) {
            session.currentPeriodId = SecureSession.resolveCurrentPeriod(player, (ImmutableList) session.queue,
                    (MediaPeriodId) session.firstPeriodId, (Period2) session.period);
        }
        // Runs last, so the timeline update sees the queue and ids set above.
        session.updateTimeline(player.getCurrentTimeline());
    }

    /**
     * Streams migration data into the descriptor from first. On both success and failure it clears
     * the provider's exportInProgress flag, so the flag never stays set after this job returns.
     */
    private final void exportMigration() {
        ParcelFileDescriptor parcelFileDescriptor = (ParcelFileDescriptor) this.first;
        AtomicBoolean atomicBoolean = ((MigrationProvider) this.second).exportInProgress;
        Context context = (Context) this.third;
        try {
            // AutoCloseOutputStream also closes the descriptor when it is closed. On success the
            // reading side sees a normal end of data.
            ParcelFileDescriptor.AutoCloseOutputStream autoCloseOutputStream = new ParcelFileDescriptor.AutoCloseOutputStream(parcelFileDescriptor);
            MigrationProvider.writeMigrationData(context, autoCloseOutputStream);
            autoCloseOutputStream.close();
        } catch (Throwable th) {
            try {
                // On failure the descriptor is closed with an error, so the reading side sees a
                // failed transfer rather than a short but valid stream. An error from this close
                // is ignored.
                parcelFileDescriptor.closeWithError("Migration interrupted");
            } catch (Throwable unused) {
            }
            atomicBoolean.set(false);
            return;
        }
        atomicBoolean.set(false);
    }

    /**
     * Fetches wallpapers for the category named in first. A non-empty list goes to the cache and
     * to the BiAction from third as dispatch kind 8; otherwise the Pair2 from second goes to it as
     * kind 9.
     */
    private final void loadWallpaperCategory() {
        String str = (String) this.first;
        BiAction biAction = (BiAction) this.third;
        Pair2 pair = (Pair2) this.second;
        Handler handler = OnlineWallpapers.mainHandler;
        Object obj7;
        try {
            // Each known category maps to a fixed query for the same fetch method, and one
            // category uses a separate fetch with no query. Unknown names give EmptyList, which
            // falls into the kind 9 path below.
            switch (str) {
                case "nature":
                    obj7 = OnlineWallpapers.fetchWallhavenWallpapers("q=mountains+nature&sorting=favorites");
                    break;
                case "top":
                    obj7 = OnlineWallpapers.fetchWallhavenWallpapers("q=landscape+sunset&sorting=favorites");
                    break;
                case "bing":
                    obj7 = OnlineWallpapers.fetchBingWallpapers();
                    break;
                case "neon":
                    obj7 = OnlineWallpapers.fetchWallhavenWallpapers("q=cyberpunk+city&sorting=favorites");
                    break;
                case "space": {
                    List fetchWallhavenWallpapers = OnlineWallpapers.fetchWallhavenWallpapers("q=space+nebula&sorting=favorites");
                    obj7 = fetchWallhavenWallpapers;
                    // The space category falls back to a second source only when the first returns
                    // an empty list. An exception skips the fallback and goes straight to the
                    // catch.
                    if (fetchWallhavenWallpapers.isEmpty()) {
                        obj7 = OnlineWallpapers.fetchNasaWallpapers();
                    }
                    break;
                }
                case "abstract":
                    obj7 = OnlineWallpapers.fetchWallhavenWallpapers("q=abstract+minimalism&sorting=favorites");
                    break;
                default:
                    obj7 = EmptyList.INSTANCE;
                    break;
            }
        } catch (Throwable th) {
            obj7 = new Failure(th);
        }
        // A fetch that throws is treated like an empty result, so callers cannot tell a network
        // failure from a category with no images.
        Collection list = (List) (obj7 instanceof Failure ? null : obj7);
        if (list != null && !list.isEmpty()) {
            ConcurrentHashMap concurrentHashMap = OnlineWallpapers.cacheEntries;
            Long now = System.currentTimeMillis();
            // The cache entry pairs the list with the current time in milliseconds and replaces
            // any earlier entry for the same category.
            concurrentHashMap.put(str, new Pair2(now, list));
            handler.post(new ActivationPostTask(biAction, list, (byte) 8));
        } else {
            handler.post(new ActivationPostTask(biAction, pair, (byte) 9));
        }
    }

    /**
     * Requests the bitmap for the URL in first, but only if the view still shows that URL. A late
     * call for an old URL does nothing. The request handle is kept in pendingRequest.
     */
    private final void refreshResults() {
        ReeloView posterView = (ReeloView) this.third;
        String str = (String) this.first;
        List list = (List) this.second;
        if (!StringUtils2.areEqual(posterView.pendingKey, str)) {
            return;
        }
        Config tvChannelRepository = posterView.repository;
        ActionLambda actionLambda = new ActionLambda(posterView, str, list, (byte) 4);
        tvChannelRepository.getClass();
        posterView.pendingRequest = tvChannelRepository.requestBitmap(str, actionLambda, false);
    }

    /**
     * Prepares a bitmap for display, picks its dominant colour, caches both and posts them to the
     * ReeloView. Reads the URL key from first, the view from second and the bitmap from third.
     */
    private final void cacheBitmap() {
        Bitmap bitmap = (Bitmap) this.third;
        ReeloView posterView = (ReeloView) this.second;
        String str = (String) this.first;
        // A bitmap recycled in the meantime ends the job with nothing posted, so the view gets no
        // callback for this URL.
        if (bitmap.isRecycled()) {
            return;
        }
        Object obj5;
        try {
            obj5 = DialogFactory.preparePreview(bitmap);
        } catch (Throwable th) {
            obj5 = new Failure(th);
        }
        Bitmap bitmap2 = (Bitmap) (obj5 instanceof Failure ? null : obj5);
        Object obj7;
        try {
            obj7 = ReeloView.dominantColor(bitmap);
        } catch (Throwable th2) {
            obj7 = new Failure(th2);
        }
        Integer fallbackColor = -12417548;
        // If the colour cannot be computed, the fixed fallback colour is used, so one failure
        // never blocks the other.
        int intValue = ((Number) (obj7 instanceof Failure ? fallbackColor : obj7)).intValue();
        // Only a successfully prepared bitmap is cached, yet the post below always runs, possibly
        // with a null bitmap and the fallback colour.
        if (bitmap2 != null) {
            posterView.backdropCache.put(str, new Pair2(bitmap2, Integer.valueOf(intValue)));
        }
        posterView.post(new BackgroundTask8(posterView, str, bitmap2, intValue, (byte) 2));
    }

    /**
     * Starts the image request for the key in first using the source list in second. It does
     * nothing beyond clearing scheduledTask when the loader has moved on to another key.
     */
    private final void resolveSource() {
        ImageLoader2 imageLoader2 = (ImageLoader2) this.third;
        String str = (String) this.first;
        List list = (List) this.second;
        // Cleared before the key check, so even a stale run marks the loader as having no
        // scheduled task.
        imageLoader2.scheduledTask = null;
        if (StringUtils2.areEqual(imageLoader2.currentKey, str)) {
            boolean useFirstSource = imageLoader2.useFirstSource;
            Config tvChannelRepository = imageLoader2.repository;
            // In first-source mode the first list entry is fetched with a CoverRetryCallback and no
            // cached flag. Otherwise the key itself is fetched with the flag true and an
            // ActionLambda that receives the whole list.
            if (useFirstSource) {
                String str2 = (String) ListUtils.first(list);
                CoverRetryCallback retryCallback = new CoverRetryCallback(imageLoader2, str);
                tvChannelRepository.getClass();
                str2.getClass();
                imageLoader2.currentRequest = tvChannelRepository.requestBitmap(str2, retryCallback, false);
                return;
            }
            ActionLambda actionLambda = new ActionLambda(imageLoader2, str, list, (byte) 6);
            tvChannelRepository.getClass();
            ListenerRequestHolder requestBitmap = tvChannelRepository.requestBitmap(str, actionLambda, true);
            // The returned holder is kept only when it carries a listener. A holder without one
            // leaves currentRequest unchanged.
            if (requestBitmap.listener != null) {
                imageLoader2.currentRequest = requestBitmap;
            }
        }
    }

    private final void resizeLayout() {
        View frameLayout = (FrameLayout) this.third;
        View view = (View) this.first;
        ApkUpdater apkUpdater = (ApkUpdater) this.second;
        // Skipped while the container has no width yet. Otherwise the bar width is width times
        // progress over 100, so 1920 px at 25 gives 480 px; the height of -1 is MATCH_PARENT.
        if (frameLayout.getWidth() > 0) {
            view.setLayoutParams(new FrameLayout.LayoutParams((int) (frameLayout.getWidth() * apkUpdater.progress / 100.0F), -1));
        }
    }

    /**
     * Fetches the VPN device list and quota for the current token and posts the parsed quota, or a
     * Failure, back as kind 28. The activity goes in second and the SettingsActionTask in
     * third.
     */
    private final void fetchVpnDevices() {
        Context context = (Context) this.third;
        SettingsActivity settingsActivity = (SettingsActivity) this.first;
        SettingsActionTask settingsActionTask = (SettingsActionTask) this.second;
        context.getClass();
        String str = "";
        Object obj6;
        try {
            Context applicationContext = context.getApplicationContext();
            RedeskGuard redeskGuard = RedeskGuard.INSTANCE;
            applicationContext.getClass();
            String apkSignature = redeskGuard.getApkSignature(applicationContext);
            if (StringUtils.isBlank(apkSignature)) {
                throw new IllegalStateException("Установите официальный Redesk с vendor.example/launcher");
            }
            // The token is read straight from the activation preferences, with null treated as
            // empty. The blank check below then rejects it together with a missing subscription.
            String string = applicationContext.getApplicationContext().getSharedPreferences("reelo_activation", 0).getString("token", "");
            if (string == null) {
                string = "";
            }
            if (StringUtils.isBlank(string) || !SyncScheduler.isSubscriptionActive(applicationContext)) {
                throw new IllegalStateException("VPN доступен по подписке Nimbo+");
            }
            String deviceId = RedeskGuard.getDeviceId(applicationContext);
            URLConnection openConnection = new URL("https://vendor.example/launcher/vpn-devices").openConnection();
            openConnection.getClass();
            HttpURLConnection httpURLConnection = (HttpURLConnection) openConnection;
            if (httpURLConnection instanceof HttpsURLConnection) {
                RedeskGuard.applyPinnedSocketFactory((HttpsURLConnection) httpURLConnection);
            }
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.setConnectTimeout(9000);
            httpURLConnection.setReadTimeout(10000);
            // Caching is turned off, so each call reflects the server's current device list.
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setRequestProperty("Authorization", "Bearer ".concat(string));
            httpURLConnection.setRequestProperty("Accept", "application/json");
            httpURLConnection.setRequestProperty("X-Redesk-Sig", apkSignature);
            httpURLConnection.setRequestProperty("X-Redesk-Device", deviceId);
            String str3 = Build.MODEL;
            httpURLConnection.setRequestProperty("User-Agent",
                    "NimboAndroidTV Redesk/" + StringUtils.trim(str3 == null ? "" : str3).toString());
            try {
                int responseCode = httpURLConnection.getResponseCode();
                if (httpURLConnection instanceof HttpsURLConnection) {
                    redeskGuard.verifyServerCertificates((HttpsURLConnection) httpURLConnection);
                }
                InputStream inputStream;
                if (200 <= responseCode && responseCode < 300) {
                    inputStream = httpURLConnection.getInputStream();
                } else {
                    inputStream = httpURLConnection.getErrorStream();
                }
                String body = null;
                if (inputStream != null) {
                    Charset charset = TextCharsets.defaultCharset;
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, charset), 8192);
                    try {
                        body = MathUtils2.readText(bufferedReader);
                    } catch (Throwable th) {
                        CloseableUtils.closeFinally(bufferedReader, th);
                        throw th;
                    }
                    bufferedReader.close();
                }
                Object parsed;
                try {
                    parsed = new JSONObject(body == null ? "" : body);
                } catch (Throwable th) {
                    parsed = new Failure(th);
                }
                JSONObject jSONObject = (JSONObject) (parsed instanceof Failure ? null : parsed);
                if (200 > responseCode || responseCode >= 300 || jSONObject == null
                        || !jSONObject.optBoolean("ok", false)) {
                    String optString = jSONObject != null ? jSONObject.optString("message") : null;
                    if (optString != null) {
                        str = optString;
                    }
                    // Uses the server message when present. Otherwise the text carries the status
                    // code, so a 503 with an empty body reports a server error followed by 503 in
                    // brackets.
                    String error = StringUtils.isBlank(str) ? "Ошибка сервера (" + responseCode + ")" : str;
                    throw new IllegalStateException(error.toString());
                }
                obj6 = SyncScheduler.parseDevices(jSONObject);
            } catch (Throwable th) {
                httpURLConnection.disconnect();
                throw th;
            }
            httpURLConnection.disconnect();
        } catch (Throwable th2) {
            obj6 = new Failure(th2);
        }
        // The four-argument constructor puts the action task in third, the result in first and the
        // activity in second, matching what showVpnDevices casts.
        settingsActivity.mainHandler.post(new BackgroundTask3(settingsActionTask, obj6, settingsActivity, (byte) 28));
    }

    /**
     * Stores and shows a video title only if the activity is alive, the background preference is
     * video, and the saved background video id still equals the id in first. A title that arrives
     * for an older video is dropped.
     */
    private final void updateVideoTitle() {
        SettingsActivity settingsActivity = (SettingsActivity) this.third;
        String str = (String) this.first;
        String str2 = (String) this.second;
        if (!settingsActivity.isDestroyed() && !settingsActivity.isFinishing()) {
            if (Prefs.getString(settingsActivity, "bg").equals("video")) {
                String string = settingsActivity.getPrefs().getString("backgroundVideoId", "");
                if ((string != null ? string : "").equals(str)) {
                    settingsActivity.currentVideoId = str;
                    settingsActivity.lastInput = str2;
                    LauncherView launcherView = settingsActivity.activePreview;
                    if (launcherView != null) {
                        launcherView.setVideoTitle(str2);
                    }
                }
            }
        }
    }

    /**
     * Enables or disables the package named in the PackageToggleRequest through the ADB helper. It
     * then refreshes the launcher list and posts both to the activity as dispatch kind 1.
     */
    private final void checkPackage() {
        Context context = (Context) this.third;
        PackageToggleRequest request = (PackageToggleRequest) this.first;
        SettingsActivity settingsActivity = (SettingsActivity) this.second;
        context.getClass();
        String str = request.packageName;
        boolean z = request.disable;
        // The shell task receives the inverse of disable, so true means enable.
        boolean z2 = !z;
        str.getClass();
        Result result;
        // pairingLock keeps validation and the ADB connection to one toggle at a time. The later
        // sync and launcher lookup run outside it.
        synchronized (AdbHelper.pairingLock) {
            if (!AdbHelper.packageNamePattern.matchesAll(str)) {
                result = new Result(false, "Некорректное имя пакета", -1);
            } else if (z && HomePackages.HOME_PACKAGES.contains(str)) {
                result = new Result(false, "Штатный домашний экран Яндекса нужен для работы ТВ. Отключение недоступно.", -1);
            } else {
                // The pair holds a failure in first and a result in second. A non-null failure
                // replaces the result; otherwise the result must be non-null.
                Pair2 connectWithFallback = AdbHelper.connectWithFallback(context, false, new ShellPermissionTask(str, z2));
                Result failure = (Result) connectWithFallback.first;
                result = (Result) connectWithFallback.second;
                if (failure == null) {
                    result.getClass();
                } else {
                    result = failure;
                }
            }
        }
        ByteKey.refreshService(context);
        Object obj3;
        try {
            obj3 = AdbHelper.findInstalledLaunchers(context);
        } catch (Throwable th2) {
            obj3 = new Failure(th2);
        }
        List items = settingsActivity.items;
        // If the launcher lookup throws, the activity's current items are posted again unchanged,
        // alongside the toggle result.
        List list = (List) (obj3 instanceof Failure ? items : obj3);
        settingsActivity.mainHandler.post(new DispatchTask(settingsActivity, list, result, (byte) 1));
    }

    /**
     * Shows the result of fetchVpnDevices only when the action task from third returns true;
     * otherwise the result is dropped.
     */
    private final void showVpnDevices() {
        SettingsActionTask settingsActionTask = (SettingsActionTask) this.third;
        SettingsActivity settingsActivity = (SettingsActivity) this.second;
        if ((Boolean) settingsActionTask.call()) {
            Object obj = this.first;
            Throwable exceptionOrNull = Result2.exceptionOrNull(obj);
            if (exceptionOrNull != null) {
                String message = exceptionOrNull.getMessage();
                // A failure message is cut to 120 characters for the status line. A failure with
                // no message gets a fixed text.
                settingsActivity.accessStatus = message != null ? StringUtils.take(120, message)
                        : "Не удалось загрузить список устройств VPN";
                settingsActivity.showSection();
            }
            if (!(obj instanceof Failure)) {
                DeviceList deviceQuota = (DeviceList) obj;
                int used = deviceQuota.used;
                // Success first clears the status line. The dialog is then skipped when the cloud
                // dialog is already showing or the activity is finishing or destroyed.
                settingsActivity.accessStatus = "";
                settingsActivity.showSection();
                Dialog dialog = settingsActivity.cloudDialog;
                if ((dialog == null || !dialog.isShowing()) && !settingsActivity.isDestroyed() && !settingsActivity.isFinishing()) {
                    Locale locale = new Locale("ru");
                    DateFormat simpleDateFormat = new SimpleDateFormat("d MMM, HH:mm", locale);
                    int max = deviceQuota.limit;
                    ArrayList devices = deviceQuota.devices;
                    StringBuilder sb = new StringBuilder("Занято мест VPN: " + used + " из " + max + ".\n");
                    sb.append("Лаунчер Redesk можно устанавливать на любое число ТВ — он не занимает места Nimbo+. Ограничение 3 устройства действует только для VPN.");
                    // The daily disconnect counters appear only when at least one device is
                    // listed.
                    if (!devices.isEmpty()) {
                        sb.append("\nОсталось отключений на сегодня: " + deviceQuota.releasesLeft + " из "
                                + deviceQuota.releasesPerDay + ".");
                    }
                    String sb2 = sb.toString();
                    ArrayList arrayList = new ArrayList<>();
                    if (devices.isEmpty()) {
                        arrayList.add(new Pair2("Пока нет подключённых устройств VPN", new UiTaskDispatcher((byte) 10)));
                    } else {
                        int size = devices.size();
                        for (int i = 0; i < size; i++) {
                            DeviceInfo deviceInfo2 = (DeviceInfo) devices.get(i);
                            // A lastSeen of zero or less adds no time. Otherwise the time is
                            // formatted in the Russian locale and joined with a separator.
                            String str = deviceInfo2.lastSeen > 0L
                                    ? TextFormat.concat(" · ", simpleDateFormat.format(new Date(deviceInfo2.lastSeen))) : "";
                            String str2 = deviceInfo2.current ? " (этот ТВ)" : "";
                            // Each device row triggers BackgroundTask7 kind 23 for that device. An
                            // empty list shows a single informational row instead.
                            arrayList.add(new Pair2("Отключить: " + deviceInfo2.displayName + str2 + str,
                                    new BackgroundTask7(settingsActivity, deviceInfo2, (byte) 23)));
                        }
                    }
                    // The close row is always added last, below the device rows or the empty-list
                    // row.
                    arrayList.add(new Pair2("Закрыть", new UiTaskDispatcher((byte) 11)));
                    settingsActivity.showDialog(DialogFactory.createListDialog(settingsActivity,
                            "Устройства VPN (" + used + "/" + max + ")", sb2, arrayList), true);
                }
            }
        }
    }

    @Override
    public final void run() {
        switch (this.kind) {
            // Returns the icon named by first from the shared cache, or decodes it from the app's
            // assets. The bitmap, or null, is always posted to the main looper with dispatch kind
            // 1.
            case 0: {
                Context context = (Context) this.third;
                String str = (String) this.first;
                ResultCallback2 resultCallback2 = (ResultCallback2) this.second;
                context.getClass();
                str.getClass();
                ConcurrentHashMap concurrentHashMap = InputCategories.iconCache;
                Bitmap bitmap = (Bitmap) concurrentHashMap.get(str);
                // A recycled cached bitmap counts as a miss, is decoded again, and the new bitmap
                // overwrites the cache entry.
                if (bitmap != null && bitmap.isRecycled()) {
                    bitmap = null;
                }
                if (bitmap == null) {
                    Object decoded;
                    try {
                        // The asset path is built from the name with a fixed folder and the webp
                        // extension. A missing asset ends in the catch and yields null.
                        InputStream open = context.getApplicationContext().getAssets().open("alvidaa/" + str + ".webp");
                        try {
                            decoded = BitmapFactory.decodeStream(open);
                        } catch (Throwable th) {
                            CloseableUtils.closeFinally(open, th);
                            throw th;
                        }
                        CloseableUtils.closeFinally(open, null);
                    } catch (Throwable th2) {
                        decoded = new Failure(th2);
                    }
                    bitmap = (Bitmap) (decoded instanceof Failure ? null : decoded);
                    if (bitmap != null) {
                        // Only successfully decoded bitmaps are cached, so a failed name is tried
                        // again on the next request.
                        concurrentHashMap.put(str, bitmap);
                    }
                }
                new Handler(Looper.getMainLooper()).post(new DispatchTask6(resultCallback2, bitmap, (byte) 1));
                return;
            }
            case 1: {
                // Loads the bitmap for key first once for all callers waiting on it in
                // pendingLoads, then delivers it to every waiter on the main handler.
                AppIconLoader imageLoader = (AppIconLoader) this.third;
                String str2 = (String) this.first;
                ValueProvider valueProvider = (ValueProvider) this.second;
                synchronized (imageLoader.pendingLoads) {
                    Collection collection = (Collection) imageLoader.pendingLoads.get(str2);
                    // With no waiters left, the entry is removed and nothing is loaded.
                    if (collection == null || collection.isEmpty()) {
                        imageLoader.pendingLoads.remove(str2);
                        return;
                    }
                }
                Object obj;
                try {
                    // Keys in failedKeys are not loaded again and give null. Otherwise the memory
                    // cache is checked before the ValueProvider from second is called.
                    if (!imageLoader.failedKeys.contains(str2)) {
                        Bitmap cached = (Bitmap) imageLoader.bitmapCache.get(str2);
                        if (cached == null) {
                            cached = (Bitmap) valueProvider.get();
                            if (cached != null) {
                                imageLoader.bitmapCache.put(str2, cached);
                            }
                        }
                        obj = cached;
                    } else {
                        obj = null;
                    }
                } catch (Throwable th4) {
                    obj = new Failure(th4);
                }
                Bitmap bitmap4 = (Bitmap) (obj instanceof Failure ? null : obj);
                List list;
                // The waiter list is removed under the same lock used for the check above. Every
                // caller in it gets the same bitmap, possibly null.
                synchronized (imageLoader.pendingLoads) {
                    list = (List) imageLoader.pendingLoads.remove(str2);
                }
                if (list != null) {
                    imageLoader.mainHandler.post(new ImageDeliveryTask(imageLoader, list, bitmap4));
                }
                return;
            }
            case 2: {
                // Accepts HomeKit client sockets on the server socket from first and hands each to
                // the executor from second. It runs until the running flag clears or accept
                // throws, which ends the loop silently.
                Context context2 = (Context) this.third;
                ServerSocket serverSocket = (ServerSocket) this.first;
                ThreadPoolExecutor threadPoolExecutor = (ThreadPoolExecutor) this.second;
                CopyOnWriteArrayList copyOnWriteArrayList = HomeKitServer.sockets;
                HomeKitServer.getDeviceId(context2);
                while (HomeKitServer.running.get()) {
                    Socket socket;
                    try {
                        socket = serverSocket.accept();
                    } catch (Throwable th6) {
                        return;
                    }
                    try {
                        socket.setTcpNoDelay(true);
                        socket.setKeepAlive(true);
                        // Sets a five-minute read timeout, 300000 ms, on each client. Failures
                        // while setting socket options are ignored and the socket is still used.
                        socket.setSoTimeout(300000);
                    } catch (Throwable th7) {
                    }
                    // At most 8 clients are kept; the oldest ones are closed first
                    while (copyOnWriteArrayList.size() >= 8) {
                        // Evicted sockets are removed from the list before closing, and a close
                        // error is ignored.
                        Socket oldest = (Socket) ListUtils.firstOrNull(copyOnWriteArrayList);
                        if (oldest == null) {
                            break;
                        }
                        copyOnWriteArrayList.remove(oldest);
                        try {
                            oldest.close();
                        } catch (Throwable th8) {
                        }
                    }
                    copyOnWriteArrayList.add(socket);
                    Object obj2;
                    try {
                        // If the executor rejects the task, the socket is taken back out of the
                        // list and closed, so the list only holds sockets with a running handler.
                        threadPoolExecutor.execute(new SocketTask(context2, socket, (byte) 0));
                        obj2 = Boolean.TRUE;
                    } catch (Throwable th10) {
                        obj2 = new Failure(th10);
                    }
                    if (obj2 instanceof Failure) {
                        obj2 = Boolean.FALSE;
                    }
                    if (!(Boolean) obj2) {
                        copyOnWriteArrayList.remove(socket);
                        try {
                            socket.close();
                        } catch (Throwable th11) {
                        }
                    }
                }
                return;
            }
            case 3: {
                // Flushes and releases the AudioTrack from third. The finally block still notifies
                // and updates the shared count if the release throws.
                AudioTrack audioTrack = (AudioTrack) this.third;
                Handler handler2 = (Handler) this.first;
                PlaybackHandler playbackHandler = (PlaybackHandler) this.second;
                try {
                    audioTrack.flush();
                    audioTrack.release();
                } finally {
                    // The follow-up is posted to the handler from first only while that handler's
                    // thread is alive, so a finished playback thread gets nothing.
                    if (handler2.getLooper().getThread().isAlive()) {
                        handler2.post(new SessionCloseTask(playbackHandler, (byte) 7));
                    }
                    synchronized (AudioSinkListenerHolder.releaseLock) {
                        // The last pending release shuts down the shared executor and clears it.
                        // Each release job must therefore match one increment of
                        // pendingReleaseCount made elsewhere.
                        if (--AudioSinkListenerHolder.pendingReleaseCount == 0) {
                            ExecutorService executorService = AudioSinkListenerHolder.releaseExecutor;
                            executorService.getClass();
                            executorService.shutdown();
                            AudioSinkListenerHolder.releaseExecutor = null;
                        }
                    }
                }
                return;
            }
            case 4: {
                // Decodes a drawable resource, shrunk by the request's sample size, and posts the
                // bitmap, or null on failure, to the handler from first with dispatch kind 13.
                ImageLoader request = (ImageLoader) this.third;
                Handler handler3 = (Handler) this.first;
                Resources resources = (Resources) this.second;
                Object obj18;
                try {
                    int resId = request.resId;
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // inSampleSize divides each dimension, so a sample size of 2 gives a quarter
                    // of the pixels.
                    options.inSampleSize = request.sampleSize;
                    obj18 = BitmapFactory.decodeResource(resources, resId, options);
                } catch (Throwable th12) {
                    obj18 = new Failure(th12);
                }
                Bitmap bitmap5 = (Bitmap) (obj18 instanceof Failure ? null : obj18);
                handler3.post(new DispatchTask6(request, bitmap5, (byte) 13));
                return;
            }
            case 5: {
                // Downloads the calendar feed at the URL in first, saves the URL and parsed events
                // to preferences, and replaces the in-memory event cache.
                String str3 = (String) this.first;
                Context context3 = (Context) this.third;
                ValueProvider valueProvider = (ValueProvider) this.second;
                try {
                    URLConnection openConnection2 = new URL(str3).openConnection();
                    openConnection2.getClass();
                    HttpURLConnection httpURLConnection = (HttpURLConnection) openConnection2;
                    httpURLConnection.setConnectTimeout(8000);
                    httpURLConnection.setReadTimeout(15000);
                    httpURLConnection.setRequestProperty("User-Agent", "Redesk-Launcher/1.0");
                    JSONArray jSONArray;
                    try {
                        // Any status other than exactly 200, including other 2xx codes, is treated
                        // as a failure and leaves the cache untouched.
                        if (httpURLConnection.getResponseCode() != 200) {
                            throw new IllegalStateException("HTTP " + httpURLConnection.getResponseCode());
                        }
                        InputStream inputStream = httpURLConnection.getInputStream();
                        BufferedReader bufferedReader = new BufferedReader(
                                new InputStreamReader(inputStream, StandardCharsets.UTF_8), 16384);
                        try {
                            jSONArray = CalendarSync.parseCalendarEvents(bufferedReader, System.currentTimeMillis());
                        } catch (Throwable th17) {
                            CloseableUtils.closeFinally(bufferedReader, th17);
                            throw th17;
                        }
                        bufferedReader.close();
                    } catch (Throwable th18) {
                        httpURLConnection.disconnect();
                        throw th18;
                    }
                    httpURLConnection.disconnect();
                    // Preferences are written before the event list is built, so the stored JSON
                    // holds every parsed entry, including those skipped below.
                    context3.getSharedPreferences("calendar", 0).edit().putString("url", str3)
                            .putString("events", jSONArray.toString()).apply();
                    IntRange indexRange = MathUtils2.range(0, jSONArray.length());
                    ArrayList arrayList2 = new ArrayList<>();
                    Iterator iterator = indexRange.iterator();
                    while (((IntIterator) iterator).hasNext) {
                        JSONObject optJSONObject2 = jSONArray.optJSONObject(((IntIterator) iterator).nextInt());
                        CalendarEvent calendarEvent = null;
                        if (optJSONObject2 != null) {
                            // Entries that are not objects or have a blank title are skipped.
                            // start and allDay default to 0 and false when missing.
                            String str4 = optJSONObject2.optString("title");
                            str4.getClass();
                            if (!StringUtils.isBlank(str4)) {
                                long optLong = optJSONObject2.optLong("start");
                                boolean optBoolean = optJSONObject2.optBoolean("allDay");
                                calendarEvent = new CalendarEvent(optLong, str4, optBoolean);
                            }
                        }
                        if (calendarEvent != null) {
                            arrayList2.add(calendarEvent);
                        }
                    }
                    CalendarSync.cachedUrl = str3;
                    long currentTimeMillis = System.currentTimeMillis();
                    // Stores the local day number: time plus the zone offset, divided by the
                    // milliseconds in a day. Two days after the epoch plus one hour at a UTC
                    // offset of minus two hours gives day 1.
                    CalendarSync.lastRefreshMs = (currentTimeMillis + TimeZone.getDefault().getOffset(currentTimeMillis)) / 86400000L;
                    CalendarSync.cachedEvents = arrayList2;
                } catch (Exception ignored) {
                    // Failed downloads and parses leave the cached events as they were
                } finally {
                    // refreshing is cleared and the optional callback from second runs on both
                    // success and failure.
                    CalendarSync.refreshing = false;
                    if (valueProvider != null) {
                        valueProvider.get();
                    }
                }
                return;
            }
            case 6: {
                // Uploads the current theme, built from the id in first and the trimmed profile
                // name, as a share. It posts a ThemeShareResult or Failure with dispatch
                // kind 15.
                Context context4 = (Context) this.third;
                String str5 = (String) this.first;
                SettingsStateHandler settingsStateHandler2 = (SettingsStateHandler) this.second;
                String str6 = "";
                Object result;
                try {
                    RedeskGuard redeskGuard2 = RedeskGuard.INSTANCE;
                    context4.getClass();
                    String apkSignature2 = redeskGuard2.getApkSignature(context4);
                    if (StringUtils.isBlank(apkSignature2)) {
                        throw new IllegalStateException("Установите официальный Redesk с vendor.example/launcher");
                    }
                    String token2 = ActivationManager.getToken(context4);
                    if (StringUtils.isBlank(token2) || !ActivationManager.verifyActivation(context4)) {
                        throw new IllegalStateException("Обмен темами доступен по подписке Nimbo+");
                    }
                    String profileName = StringUtils.trim(Prefs.getString(context4, "profileName")).toString();
                    JSONObject buildShareJson = SharedThemes.buildShareJson(context4, str5, profileName);
                    // The request wraps the built theme as payload, with its name, or a default
                    // name, and the profile name as author.
                    String requestBody = new JSONObject()
                            .put("name", buildShareJson.optString("name", "Моя тема"))
                            .put("author", profileName).put("payload", buildShareJson).toString();
                    requestBody.getClass();
                    URLConnection openConnection3 = new URL("https://vendor.example/launcher/theme-share").openConnection();
                    openConnection3.getClass();
                    HttpURLConnection httpURLConnection4 = (HttpURLConnection) openConnection3;
                    if (httpURLConnection4 instanceof HttpsURLConnection) {
                        RedeskGuard.applyPinnedSocketFactory((HttpsURLConnection) httpURLConnection4);
                    }
                    httpURLConnection4.setRequestMethod("POST");
                    // setDoOutput must be set before getOutputStream; the body is written and
                    // closed before getResponseCode sends it.
                    httpURLConnection4.setDoOutput(true);
                    httpURLConnection4.setConnectTimeout(9000);
                    httpURLConnection4.setReadTimeout(10000);
                    httpURLConnection4.setRequestProperty("Authorization", "Bearer ".concat(token2));
                    httpURLConnection4.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    httpURLConnection4.setRequestProperty("Accept", "application/json");
                    httpURLConnection4.setRequestProperty("X-Redesk-Sig", apkSignature2);
                    httpURLConnection4.setRequestProperty("X-Redesk-Device", RedeskGuard.getDeviceId(context4));
                    String str9 = Build.MODEL;
                    httpURLConnection4.setRequestProperty("User-Agent",
                            "NimboAndroidTV Redesk/" + StringUtils.trim(str9 == null ? "" : str9).toString());
                    try {
                        OutputStream outputStream = httpURLConnection4.getOutputStream();
                        Charset charset = TextCharsets.defaultCharset;
                        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream, charset);
                        try {
                            outputStreamWriter.write(requestBody);
                        } catch (Throwable th) {
                            CloseableUtils.closeFinally(outputStreamWriter, th);
                            throw th;
                        }
                        outputStreamWriter.close();
                        int responseCode3 = httpURLConnection4.getResponseCode();
                        if (httpURLConnection4 instanceof HttpsURLConnection) {
                            redeskGuard2.verifyServerCertificates((HttpsURLConnection) httpURLConnection4);
                        }
                        InputStream inputStream;
                        if (200 <= responseCode3 && responseCode3 < 300) {
                            inputStream = httpURLConnection4.getInputStream();
                        } else {
                            inputStream = httpURLConnection4.getErrorStream();
                        }
                        String responseBody = null;
                        if (inputStream != null) {
                            BufferedReader bufferedReader2 = new BufferedReader(new InputStreamReader(inputStream, charset), 8192);
                            try {
                                responseBody = MathUtils2.readText(bufferedReader2);
                            } catch (Throwable th) {
                                CloseableUtils.closeFinally(bufferedReader2, th);
                                throw th;
                            }
                            bufferedReader2.close();
                        }
                        Object parsed;
                        try {
                            parsed = new JSONObject(responseBody == null ? "" : responseBody);
                        } catch (Throwable th) {
                            parsed = new Failure(th);
                        }
                        JSONObject response = (JSONObject) (parsed instanceof Failure ? null : parsed);
                        // Uses the same success rule as the theme download. With no server
                        // message, the error text includes the status code.
                        if (200 > responseCode3 || responseCode3 >= 300 || response == null
                                || !response.optBoolean("ok", false)) {
                            String message = response != null ? response.optString("message") : null;
                            if (message != null) {
                                str6 = message;
                            }
                            String error = (StringUtils.isBlank(str6) ? "Ошибка сервера (" + responseCode3 + ")" : str6).toString();
                            throw new IllegalStateException(error);
                        }
                        String optString3 = response.optString("code");
                        optString3.getClass();
                        String code = StringUtils.trim(optString3).toString();
                        String optString4 = response.optString("shortCode");
                        optString4.getClass();
                        String shortCode = StringUtils.trim(optString4).toString();
                        // A missing shortCode is derived from code by dropping its fixed prefix. A
                        // code without that prefix is used as it is.
                        if (StringUtils.isBlank(shortCode)) {
                            shortCode = StringUtils.removePrefix(code, "REDESK-");
                        }
                        String optString5 = response.optString("name");
                        optString5.getClass();
                        String name = StringUtils.trim(optString5).toString();
                        if (StringUtils.isBlank(name)) {
                            name = buildShareJson.optString("name", "Моя тема");
                        }
                        // The new code is remembered as the last shared code only after the
                        // response passed every check.
                        context4.getSharedPreferences("community_themes", 0).edit()
                                .putString("last_shared_code", code).apply();
                        name.getClass();
                        result = new ThemeShareResult(code, shortCode, name);
                    } catch (Throwable th) {
                        httpURLConnection4.disconnect();
                        throw th;
                    }
                    httpURLConnection4.disconnect();
                } catch (Throwable th) {
                    result = new Failure(th);
                }
                SharedThemes.mainHandler.post(new DispatchTask6(settingsStateHandler2, result, (byte) 15));
                return;
            }
            case 7:
                fetchSharedTheme();
                return;
            case 8: {
                // Frees memory by cleaning background apps off the main thread, then posts kind 9
                // on the overlay's main handler. The new task gets the provider in third, the
                // command in first and the model in second.
                Context context5 = (Context) this.third;
                ValueProvider valueProvider2 = (ValueProvider) this.first;
                Command command = (Command) this.second;
                CleanResult cleanBackgroundApps = LauncherModelProvider.cleanBackgroundApps(context5);
                Navigator.mainHandler.post(new BackgroundTask3(valueProvider2, command, cleanBackgroundApps, (byte) 9));
                return;
            }
            case 9: {
                ValueProvider valueProvider3 = (ValueProvider) this.third;
                Command command2 = (Command) this.first;
                CleanResult launcherModel = (CleanResult) this.second;
                // The provider works as a still-wanted check. When it returns false, the freed
                // memory is not reported.
                if ((Boolean) valueProvider3.get()) {
                    ResultCallback2 callback = command2.valueText;
                    int freed = launcherModel.freedMb;
                    int free = launcherModel.freeMb;
                    // When memory was freed, the text shows the freed amount with a plus and the
                    // free amount, for example 120 and 850. Otherwise it shows only the free
                    // megabytes with a free suffix.
                    callback.deliver(freed > 0 ? "+" + freed + " МБ · " + free + " МБ"
                            : TextFormat.concat(free, " МБ свободно"));
                }
                return;
            }
            case 10: {
                String str13 = (String) this.first;
                CountDownLatch countDownLatch = (CountDownLatch) this.third;
                File file = (File) this.second;
                try {
                    // The report file is deleted only when posting returns true. Any failure keeps
                    // the file for a later attempt.
                    if (CrashReporter.postCrashReport(str13)) {
                        file.delete();
                    }
                } catch (Throwable unused) {
                }
                // Counted down on every path, so a thread waiting on the latch is never left
                // blocked by a failed report.
                countDownLatch.countDown();
                return;
            }
            case 11: {
                StateFetcher stateFetcher = (StateFetcher) this.first;
                Context context6 = (Context) this.third;
                Doorbell doorbell = (Doorbell) this.second;
                // Shows the doorbell overlay only when this fetcher is still the active
                // controller, doorbells are allowed, and the doorbell equals what is stored for
                // its slot now.
                if (DoorbellHelper.controller == stateFetcher && DoorbellHelper.isDoorbellAllowed(context6)
                        && doorbell.equals(DoorbellHelper.loadDoorbellSlot(doorbell.slot, context6))) {
                    long elapsedRealtime = SystemClock.elapsedRealtime();
                    LinkedHashMap linkedHashMap = DoorbellHelper.pendingDoorbells;
                    Long l = (Long) linkedHashMap.get(doorbell.bell);
                    // Rings of the same bell within 4000 ms are dropped. A ring at 12500 ms
                    // after one at 10000 ms is skipped; with no earlier entry, -10000 lets the
                    // first ring through.
                    if (elapsedRealtime - (l != null ? l.longValue() : -10000L) >= 4000L) {
                        linkedHashMap.put(doorbell.bell, elapsedRealtime);
                        Activity activity = (Activity) DoorbellHelper.activityRef.get();
                        ContextWrapper wrapper = activity;
                        // A finishing or destroyed activity counts as absent. The overlay then
                        // goes over the connected service, but only if the doorbell allows showing
                        // over it.
                        if (activity != null && (activity.isFinishing() || activity.isDestroyed())) {
                            wrapper = null;
                        }
                        if (wrapper == null) {
                            wrapper = HomeButtonService.connectedService;
                            if (wrapper == null || !doorbell.outside) {
                                return;
                            }
                        }
                        if (!Prefs.shouldSuppressOverlay(wrapper)) {
                            // Any overlay already on screen is dismissed first, and the new one is
                            // stored as current before show is called.
                            CallOverlay callOverlay = CallOverlay.current;
                            if (callOverlay != null) {
                                callOverlay.dismiss();
                            }
                            CallOverlay callOverlay2 = new CallOverlay(wrapper, doorbell, false);
                            CallOverlay.current = callOverlay2;
                            Object root;
                            try {
                                callOverlay2.show();
                                root = callOverlay2.root;
                            } catch (Throwable th27) {
                                root = new Failure(th27);
                            }
                            // If show throws, the new overlay is dismissed, while current still
                            // refers to it.
                            if (Result2.exceptionOrNull(root) != null) {
                                callOverlay2.dismiss();
                            }
                        }
                    }
                }
                return;
            }
            case 12: {
                // Checks whether the package in first is a game and posts the answer to the
                // service's handler. Any lookup failure, such as an unknown package, counts as not
                // a game.
                HomeButtonService homeButtonService4 = (HomeButtonService) this.third;
                PackageManager packageManager = (PackageManager) this.second;
                String str14 = (String) this.first;
                Object obj2;
                try {
                    ApplicationInfo applicationInfo = packageManager.getApplicationInfo(str14, 0);
                    applicationInfo.getClass();
                    // Tests the application flag bit and category that the platform uses to mark
                    // games. Either one being set is enough.
                    boolean z2 = (applicationInfo.flags & 0x2000000) != 0;
                    boolean z3 = applicationInfo.category == 0;
                    obj2 = z2 || z3;
                } catch (Throwable th28) {
                    obj2 = new Failure(th28);
                }
                boolean booleanValue = (Boolean) (obj2 instanceof Failure ? Boolean.FALSE : obj2);
                homeButtonService4.handler.post(new GameCheckResultTask(homeButtonService4, str14, booleanValue));
                return;
            }
            case 13:
                launchAppIfReady();
                return;
            case 14:
                loadAsync();
                return;
            case 15: {
                // Delivers the loaded app list while activationChecked is false. A failed load
                // delivers the activity's current appList instead, and nothing is delivered
                // otherwise.
                MainActivity mainActivity = (MainActivity) this.third;
                ResultCallback2 resultCallback22 = (ResultCallback2) this.second;
                Object obj60 = this.first;
                if (!mainActivity.activationChecked) {
                    List list4 = mainActivity.appList;
                    resultCallback22.deliver(obj60 instanceof Failure ? list4 : obj60);
                }
                return;
            }
            case 16:
                showIfHome();
                return;
            case 17:
                applySelection();
                return;
            case 18:
                exportMigration();
                return;
            case 19:
                loadWallpaperCategory();
                return;
            case 20:
                // Hands the holder, owner and callback straight to HubCache.finishRefresh. The
                // slot order, third then first then second, matches its parameters.
                HubCache.finishRefresh((BooleanHolder) this.third, (AudioSinkOwner) this.first, (ResultCallback2) this.second);
                return;
            case 21:
                refreshResults();
                return;
            case 22:
                cacheBitmap();
                return;
            case 23:
                resolveSource();
                return;
            case 24:
                resizeLayout();
                return;
            case 25:
                fetchVpnDevices();
                return;
            case 26:
                updateVideoTitle();
                return;
            case 27:
                checkPackage();
                return;
            case 28:
                showVpnDevices();
                return;
            default: {
                // Runs for every kind not matched above. It activates the code in first against
                // the context in third and posts the IconSet with the code to the activity from
                // second as dispatch kind 2.
                Context context9 = (Context) this.third;
                String str15 = (String) this.first;
                SettingsActivity settingsActivity3 = (SettingsActivity) this.second;
                context9.getClass();
                IconSet activate = ActivationManager.activate(context9, str15);
                settingsActivity3.mainHandler.post(new DispatchTask(settingsActivity3, activate, str15, (byte) 2));
                return;
            }
        }
    }

    /**
     * Slot order here is third, first, second. Kinds 9 and 28 are created with this constructor
     * inside this class.
     */
    public BackgroundTask3(Object obj, Object obj2, Object obj3, byte b) {
        this.kind = b;
        this.third = obj;
        this.first = obj2;
        this.second = obj3;
    }

    /**
     * Slot order here is third, second, first. Kind 15 is created with it, and the last byte is
     * only used to pick this overload.
     */
    public BackgroundTask3(Object obj, Object obj2, Object obj3, byte b, byte b2) {
        this.kind = b;
        this.third = obj;
        this.second = obj2;
        this.first = obj3;
    }

    /**
     * Slot order here is first, third, second. The boolean is only used to pick this overload and
     * is not stored.
     */
    public BackgroundTask3(Object obj, Object obj2, Object obj3, byte b, boolean flag) {
        this.kind = b;
        this.first = obj;
        this.third = obj2;
        this.second = obj3;
    }
}
