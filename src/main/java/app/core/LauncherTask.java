/*
 * Runs one of six jobs, chosen by the kind byte, and passes the result to a main-thread Handler.
 * The five untyped argument slots mean different things for each kind. Kinds 0, 2, 3 and 4 do
 * blocking work: translating a lyrics list, fetching and caching a hub snapshot, posting a device
 * revoke request, and preparing a bitmap. Kind 1 starts an installer intent and reports a failure
 * to the companion server. Kind 4 posts a new kind-5 task that applies its bitmap on the given
 * handler. Each constructor fills the slots in the order its kind casts them, so a kind paired
 * with the wrong constructor fails with a ClassCastException.
 */
package app.core;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.widget.ImageView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

import ru.brivotra.launcher.PhoneCompanion;
import ru.brivotra.launcher.RedeskGuard;
import ru.brivotra.launcher.SettingsActivity;

public final class LauncherTask implements Runnable {

    // Selects which of the bundled tasks run() performs
    public final byte kind;
    /**
     * Slot order differs per constructor. For example, the install constructor puts the intent in
     * fourthArg and the APK path in firstArg, so run() must always read slots according to kind.
     */
    public final Object firstArg;
    public final Object secondArg;
    public final Object thirdArg;
    public final Object fourthArg;
    public final Object fifthArg;

    /**
     * Builds the kind-5 follow-up that kind 4 posts back to its handler. The slots line up with
     * the casts in run()'s default branch.
     */
    public LauncherTask(Dialog dialog, Holder holder, Bitmap sourceBitmap, ImageView imageView, Bitmap preparedBitmap) {
        kind = 5;
        firstArg = dialog;
        secondArg = holder;
        thirdArg = sourceBitmap;
        fourthArg = imageView;
        fifthArg = preparedBitmap;
    }

    @Override
    public final void run() {
        // Any kind other than 0 to 4 falls into the default branch, which expects the kind-5 slot
        // layout.
        switch (kind) {
            case 0: {
                String firstText = (String) firstArg;
                String secondText = (String) secondArg;
                LoadResult result = (LoadResult) fourthArg;
                String cacheKey = (String) thirdArg;
                ResultCallback2 callback = (ResultCallback2) fifthArg;
                ThreadPoolExecutor executor = LyricsFetcher.executor;
                Object obj;
                try {
                    // Any throwable from translation is wrapped in a Failure and treated as an
                    // empty list, so a failed translation neither fills the cache nor reaches the
                    // callback.
                    obj = LyricsFetcher.translateLyrics(result.lines.size(), firstText, secondText);
                } catch (Throwable error) {
                    obj = new Failure(error);
                }
                List list = (List) (obj instanceof Failure ? EmptyList.INSTANCE : obj);
                if (!list.isEmpty()) {
                    HashMap cache = LyricsFetcher.lyricsCache;
                    // Other threads share this map, so the write holds its monitor. The list is
                    // stored under cacheKey before delivery so a later lookup can reuse it.
                    synchronized (cache) {
                        cache.put(cacheKey, list);
                    }

                    // Delivery goes through the main handler, so the callback receives the load
                    // result and translated list on that handler's thread.
                    LyricsFetcher.mainHandler.post(new CachedResultTask(callback, result, list, (byte) 0));
                    return;
                }
                return;
            }
            case 1: {
                Intent intent = (Intent) fourthArg;
                String apkPath = (String) firstArg;
                String apkId = (String) secondArg;
                String apkLabel = (String) thirdArg;
                Context context = (Context) fifthArg;
                intent.addFlags(268435456);
                Object obj;
                try {
                    // obj is set to TRUE before the call, so it stays TRUE only if startActivity
                    // returns normally. Any throwable replaces it with a Failure, which the check
                    // below reads as false.
                    obj = Boolean.TRUE;
                    context.startActivity(intent);
                } catch (Throwable error) {
                    obj = new Failure(error);
                }
                if (!(Boolean) (obj instanceof Failure ? Boolean.FALSE : obj)) {
                    // An empty path means there is no file to remove. Delete errors are swallowed
                    // so the error status is still reported.
                    if (apkPath.length() > 0) {
                        try {
                            File file = new File(apkPath);
                            file.delete();
                        } catch (Throwable ignored) {
                        }
                    }
                    CompanionServer server = CompanionServer.INSTANCE;
                    // Reports the install as failed, with a message telling the user to open the
                    // app on the TV and retry. The report is tagged with the APK id and label. On
                    // success nothing is reported here.
                    CompanionServer.setApkStatus(
                        "error",
                        "ТВ заблокировал открытие установщика. Откройте Redesk на экране ТВ и повторите.",
                        apkId, apkLabel);
                    return;
                }
                return;
            }
            case 2: {
                Context context = (Context) secondArg;
                String token = (String) firstArg;
                AudioSinkOwner owner = (AudioSinkOwner) thirdArg;
                SharedPreferences sharedPreferences = (SharedPreferences) fourthArg;
                ResultCallback2 callback = (ResultCallback2) fifthArg;
                // Starts as false and records whether anything visible changed. The finally block
                // posts it to the callback on every exit path, including the early returns.
                BooleanHolder holder = new BooleanHolder(0);
                try {
                    String apkSignature = RedeskGuard.INSTANCE.getApkSignature(context);
                    // Without a nonblank signature no request is made, but the finally block still
                    // clears loading and posts the callback.
                    if (StringUtils.isBlank(apkSignature)) {
                        return;
                    }

                    URLConnection connection = new URL("https://tevvo.example/launcher/tevvo-hub").openConnection();
                    HttpURLConnection httpConnection = (HttpURLConnection) connection;
                    // Socket pinning here and the certificate check after connecting both apply
                    // only when the connection is HTTPS.
                    if (httpConnection instanceof HttpsURLConnection) {
                        RedeskGuard.applyPinnedSocketFactory((HttpsURLConnection) httpConnection);
                    }
                    httpConnection.setRequestMethod("GET");
                    httpConnection.setConnectTimeout(8000);
                    httpConnection.setReadTimeout(10000);
                    httpConnection.setRequestProperty("Authorization", "Bearer ".concat(token));
                    httpConnection.setRequestProperty("Accept", "application/json");
                    httpConnection.setRequestProperty("X-Redesk-Sig", apkSignature);
                    httpConnection.setRequestProperty("X-Redesk-Device", RedeskGuard.getDeviceId(context));
                    String model = Build.MODEL;
                    // The User-Agent ends with the trimmed device model. When Build.MODEL is null,
                    // nothing follows the slash.
                    httpConnection.setRequestProperty("User-Agent", "TevvoAndroidTV Redesk/" + StringUtils.trim(model == null ? "" : model).toString());
                    String json;
                    try {
                        // Certificate verification runs after getResponseCode has completed the
                        // handshake and before the body is read. If it throws, the outer catch
                        // ends the task without caching anything.
                        int responseCode = httpConnection.getResponseCode();
                        if (httpConnection instanceof HttpsURLConnection) {
                            RedeskGuard.INSTANCE.verifyServerCertificates((HttpsURLConnection) httpConnection);
                        }
                        // Any status other than 200 ends quietly, and the existing cached snapshot
                        // stays in place.
                        if (responseCode != 200) {
                            return;
                        }
                        InputStream inputStream = httpConnection.getInputStream();
                        try {
                            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                            byte[] buffer = new byte[8192];
                            // Reads the body in 8 KiB chunks, checking the total before each
                            // write. For example, with 520,000 bytes buffered, a further
                            // 8,192-byte read gives 528,192, which exceeds 524,288. json then
                            // becomes null and the whole response is dropped.
                            while (true) {
                                int read = inputStream.read(buffer);
                                if (read < 0) {
                                    Charset charset = StandardCharsets.UTF_8;
                                    json = new String(byteArrayOutputStream.toByteArray(), charset);
                                    break;
                                }
                                // Give up on responses larger than 512 KiB
                                if (byteArrayOutputStream.size() + read > 524288) {
                                    json = null;
                                    break;
                                }
                                byteArrayOutputStream.write(buffer, 0, read);
                            }
                        } catch (Throwable error) {
                            // On a read error the stream is closed through closeSuppressed and the
                            // original throwable is rethrown to the outer catch.
                            CloseableUtils.closeSuppressed(inputStream, error);
                            throw error;
                        }
                        inputStream.close();
                    } finally {
                        // The connection is released on every path, including a non-200 status and
                        // a read failure.
                        httpConnection.disconnect();
                    }
                    if (json == null) {
                        return;
                    }

                    // A null snapshot means the JSON could not be used, and no shared state has
                    // been touched yet.
                    CloudData snapshot = HubCache.parseSnapshot(context, json);
                    if (snapshot == null) {
                        return;
                    }

                    MediaMetadata2 metadata = snapshot.profile;
                    File cachedAvatarFile = new File(context.getApplicationContext().getCacheDir(), "reelo-avatar.img");
                    boolean downloadAvatar = false;
                    // All shared hub state changes under HubCache.lock. If owner is no longer the
                    // current generation, this task's result is discarded instead of overwriting
                    // newer data.
                    synchronized (HubCache.lock) {
                        if (owner != HubCache.generation) {
                            return;
                        }
                        // changed compares the raw JSON with the stored copy. The file is
                        // rewritten when they differ or when the snapshot file is missing.
                        boolean changed = !json.equals(HubCache.readCachedJson(context));
                        if (changed || !HubCache.snapshotFile(context).isFile()) {
                            HubCache.writeCachedJson(context, json);
                        }
                        // The check time is recorded even when nothing changed, and any raw_json
                        // preference is removed, leaving the cached file as the only stored copy.
                        sharedPreferences.edit().putLong("checked_at", System.currentTimeMillis()).remove("raw_json").apply();
                        HubCache.snapshot = snapshot;
                        holder.enabled = changed;
                        if (metadata != null && HubCache.isProfileSyncEnabled(context)) {
                            // A cloud profile name is applied only when the local name is blank,
                            // passed through truncate with 24. A name the user has already set is
                            // left alone.
                            if (!StringUtils.isBlank(metadata.name) && StringUtils.isBlank(Prefs.getString(context, "profileName"))) {
                                Prefs.putString(context, "profileName", StringUtils.truncate(24, metadata.name));
                                ProfileStore.instance.syncActiveProfile(context);
                                holder.enabled = true;
                            }
                            // With no server avatar, the cached file, stored digest and in-memory
                            // bitmap are all cleared, and avatarLoaded is set with a null avatar.
                            if (!metadata.hasAvatar) {
                                try {
                                    cachedAvatarFile.delete();
                                } catch (Throwable ignored) {
                                }
                                sharedPreferences.edit().remove("avatar_digest").apply();
                                HubCache.avatar = null;
                                HubCache.avatarLoaded = true;
                            } else {
                                String digest = metadata.avatarDigest;
                                String cachedDigest = sharedPreferences.getString("avatar_digest", "");
                                // A download is needed when the server digest differs from the
                                // stored one, the cached file is missing, or it is shorter than 64
                                // bytes. Only a flag is set here, so the network call happens
                                // outside the lock.
                                if (!StringUtils2.sameText(digest, cachedDigest == null ? "" : cachedDigest)
                                        || !cachedAvatarFile.isFile()
                                        || cachedAvatarFile.length() < 64L) {
                                    downloadAvatar = true;
                                }
                            }
                        }
                    }

                    if (downloadAvatar && metadata != null) {
                        // Downloads into a temp file so a failed or partial download never
                        // replaces the cached avatar. The finally delete removes the temp file
                        // whenever the rename did not happen.
                        File tempAvatarFile = File.createTempFile("tevvo-avatar-", ".tmp", context.getCacheDir());
                        try {
                            if (!HubCache.downloadAvatar(context, token, apkSignature, tempAvatarFile)) {
                                return;
                            }
                            Bitmap userAvatar = HubCache.decodeSampledBitmap(tempAvatarFile);
                            if (userAvatar == null) {
                                return;
                            }
                            synchronized (HubCache.lock) {
                                // Both the generation and the sync setting are checked again,
                                // because either may have changed during the unlocked download.
                                if (owner != HubCache.generation || !HubCache.isProfileSyncEnabled(context)) {
                                    return;
                                }
                                // If the rename fails, the old file and digest stay as they were.
                                if (!tempAvatarFile.renameTo(cachedAvatarFile)) {
                                    return;
                                }
                                // The digest is saved only after the new file is in place, so the
                                // digest and file stay consistent.
                                sharedPreferences.edit().putString("avatar_digest", metadata.avatarDigest).apply();
                                HubCache.avatar = userAvatar;
                                HubCache.avatarLoaded = true;
                                holder.enabled = true;
                            }
                        } finally {
                            tempAvatarFile.delete();
                        }
                    }
                } catch (Throwable ignored) {
                    // Any throwable, including network, certificate and file errors, ends the task
                    // silently, and the finally block still reports it.
                    return;
                } finally {
                    ((AtomicBoolean) owner.loading).set(false);
                    // owner.loading is cleared on every exit path. The callback is then posted to
                    // the main thread with the holder's changed flag and the owner.
                    HubCache.mainHandler.post(new BackgroundTask3(holder, owner, callback, (byte) 20));
                }
                return;
            }
            case 3: {
                Context context = (Context) secondArg;
                String targetId = (String) firstArg;
                SettingsActivity activity = (SettingsActivity) thirdArg;
                SettingsActionTask task = (SettingsActionTask) fourthArg;
                DeviceInfo device = (DeviceInfo) fifthArg;
                Set<String> set = SettingsActivity.mainSectionKeys;
                Handler handler = SyncScheduler.mainHandler;
                // Stays empty unless the server sends a message, which then replaces the generic
                // error text.
                String message = "";
                Object obj;
                try {
                    Context applicationContext = context.getApplicationContext();
                    RedeskGuard redeskGuard = RedeskGuard.INSTANCE;
                    String apkSignature = redeskGuard.getApkSignature(applicationContext);
                    // A missing signature, token or subscription throws at once. The throwable
                    // becomes a Failure and reaches the activity like any other error.
                    if (StringUtils.isBlank(apkSignature)) {
                        throw new IllegalStateException("Установите официальный Redesk с tevvo.example/launcher");
                    }
                    String token = applicationContext.getApplicationContext().getSharedPreferences("reelo_activation", 0).getString("token", "");
                    if (token == null) {
                        token = "";
                    }
                    if (StringUtils.isBlank(token) || !SyncScheduler.isSubscriptionActive(applicationContext)) {
                        throw new IllegalStateException("VPN доступен по подписке Tevvo+");
                    }
                    String deviceId = RedeskGuard.getDeviceId(applicationContext);
                    // The body is a single JSON object holding targetId.
                    String requestBody = new JSONObject().put("targetId", targetId).toString();
                    URLConnection urlConnection = new URL("https://tevvo.example/launcher/vpn-devices/revoke").openConnection();
                    HttpURLConnection httpURLConnection = (HttpURLConnection) urlConnection;
                    if (httpURLConnection instanceof HttpsURLConnection) {
                        RedeskGuard.applyPinnedSocketFactory((HttpsURLConnection) httpURLConnection);
                    }
                    httpURLConnection.setRequestMethod("POST");
                    httpURLConnection.setDoOutput(true);
                    httpURLConnection.setConnectTimeout(9000);
                    httpURLConnection.setReadTimeout(12000);
                    httpURLConnection.setUseCaches(false);
                    httpURLConnection.setRequestProperty("Authorization", "Bearer ".concat(token));
                    httpURLConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    httpURLConnection.setRequestProperty("Accept", "application/json");
                    httpURLConnection.setRequestProperty("X-Redesk-Sig", apkSignature);
                    httpURLConnection.setRequestProperty("X-Redesk-Device", deviceId);
                    String model = Build.MODEL;
                    if (model == null) {
                        model = "";
                    }
                    httpURLConnection.setRequestProperty("User-Agent", "TevvoAndroidTV Redesk/" + StringUtils.trim(model).toString());
                    try {
                        // The writer is closed before getResponseCode, so the whole body is
                        // written first. A write error closes the writer and rethrows.
                        OutputStreamWriter outputStreamWriter = new OutputStreamWriter(httpURLConnection.getOutputStream(), Charsets.UTF_8);
                        try {
                            outputStreamWriter.write(requestBody);
                        } catch (Throwable error) {
                            CloseableUtils.closeSuppressed(outputStreamWriter, error);
                            throw error;
                        }
                        outputStreamWriter.close();
                        int responseCode = httpURLConnection.getResponseCode();
                        if (httpURLConnection instanceof HttpsURLConnection) {
                            redeskGuard.verifyServerCertificates((HttpsURLConnection) httpURLConnection);
                        }
                        // Non-2xx responses are read from the error stream, which may be null.
                        // Text then stays null and is parsed as an empty string, which fails and
                        // leaves parsed null.
                        InputStream inputStream = (200 <= responseCode && responseCode < 300) ? httpURLConnection.getInputStream() : httpURLConnection.getErrorStream();
                        String text = null;
                        if (inputStream != null) {
                            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, Charsets.UTF_8);
                            BufferedReader bufferedReader = new BufferedReader(inputStreamReader, 8192);
                            try {
                                text = MathUtils2.readAll(bufferedReader);
                            } catch (Throwable error) {
                                CloseableUtils.closeSuppressed(bufferedReader, error);
                                throw error;
                            }
                            bufferedReader.close();
                        }
                        Object parseResult;
                        try {
                            parseResult = new JSONObject(text == null ? "" : text);
                        } catch (Throwable error) {
                            parseResult = new Failure(error);
                        }
                        JSONObject parsed = (JSONObject) (parseResult instanceof Failure ? null : parseResult);
                        // Success needs a 2xx code, a parsed object and ok set to true. Otherwise
                        // the server's message is used if it is nonblank; if not, a fallback
                        // naming the code is used. For example, a 403 with no body gives a
                        // fallback ending in (403).
                        if (200 > responseCode || responseCode >= 300 || parsed == null || !parsed.optBoolean("ok", false)) {
                            String serverMessage = parsed != null ? parsed.optString("message") : null;
                            if (serverMessage != null) {
                                message = serverMessage;
                            }
                            throw new IllegalStateException((StringUtils.isBlank(message) ? "Не удалось отключить устройство (" + responseCode + ")" : message).toString());
                        }
                        // Revoking the current device, passed as "self", also triggers a reconnect
                        // check.
                        if (targetId.equals("self")) {
                            SyncScheduler.reconnectIfNeeded(applicationContext);
                        }
                        // The device quota parsed from the response becomes the success value.
                        obj = SyncScheduler.parseDevices(parsed);
                    } finally {
                        httpURLConnection.disconnect();
                    }
                } catch (Throwable error) {
                    obj = new Failure(error);
                }
                // Either the quota or a Failure is posted to the activity's UI handler, along with
                // the task and device.
                activity.uiHandler.post(new TaskRunnable(task, obj, activity, device, (byte) 3));
                return;
            }
            case 4: {
                Handler handler = (Handler) firstArg;
                Bitmap bitmap = (Bitmap) secondArg;
                Dialog dialog = (Dialog) thirdArg;
                Holder holder = (Holder) fourthArg;
                ImageView imageView = (ImageView) fifthArg;
                Object obj;
                try {
                    // A throwable from preparePreview is treated as null, and then nothing is
                    // posted.
                    obj = DialogFactory.preparePreview(bitmap);
                } catch (Throwable error) {
                    obj = new Failure(error);
                }
                Bitmap preparedBitmap = (Bitmap) (obj instanceof Failure ? null : obj);
                if (preparedBitmap != null) {
                    // The original bitmap travels with the task so the follow-up can check it is
                    // still the current one.
                    handler.post(new LauncherTask(dialog, holder, bitmap, imageView, preparedBitmap));
                    return;
                }
                return;
            }
            default: {
                Dialog dialog = (Dialog) firstArg;
                Holder holder = (Holder) secondArg;
                Bitmap sourceBitmap = (Bitmap) thirdArg;
                ImageView imageView = (ImageView) fourthArg;
                Bitmap preparedBitmap = (Bitmap) fifthArg;
                // Applies the bitmap only while the dialog is showing and the holder still
                // references the same source bitmap. Otherwise the prepared copy is never
                // displayed and is recycled at once.
                if (dialog.isShowing() && holder.value == sourceBitmap) {
                    imageView.setImageBitmap(preparedBitmap);
                    return;
                } else {
                    preparedBitmap.recycle();
                    return;
                }
            }
        }
    }

    /**
     * Generic constructor for kinds whose first two slots are a text and a Context, such as kind 2
     * (token and context) and kind 3 (target id and context). The caller supplies kind.
     */
    public LauncherTask(Context context, String text, Object third, Object fourth, Object fifth, byte kind) {
        this.kind = kind;
        this.secondArg = context;
        this.firstArg = text;
        this.thirdArg = third;
        this.fourthArg = fourth;
        this.fifthArg = fifth;
    }

    /**
     * The receiver argument is not stored.
     */
    public LauncherTask(Intent intent, PhoneCompanion.InstallReceiver receiver, String apkPath, String apkId, String apkLabel, Context context) {
        this.kind = 1;
        this.fourthArg = intent;
        this.firstArg = apkPath;
        this.secondArg = apkId;
        this.thirdArg = apkLabel;
        this.fifthArg = context;
    }

    /**
     * cacheKey goes in thirdArg and the load result in fourthArg, matching the casts in case 0.
     */
    public LauncherTask(String firstText, String secondText, LoadResult loadResult, String cacheKey, ResultCallback2 callback) {
        this.kind = 0;
        this.firstArg = firstText;
        this.secondArg = secondText;
        this.fourthArg = loadResult;
        this.thirdArg = cacheKey;
        this.fifthArg = callback;
    }

    /**
     * dialogFactory (whose preparePreview kind 4 calls) is not stored. The handler passed here is the one that later receives the kind-5
     * follow-up.
     */
    public LauncherTask(DialogFactory dialogFactory, Handler handler, Bitmap bitmap, Dialog dialog, Holder holder, ImageView imageView) {
        this.kind = 4;
        this.firstArg = handler;
        this.secondArg = bitmap;
        this.thirdArg = dialog;
        this.fourthArg = holder;
        this.fifthArg = imageView;
    }
}
