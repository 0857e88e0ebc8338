/*
 * Runs one step of the APK update flow on a shared ApkUpdater, and the mode byte given at
 * construction picks the step. The check step fetches and validates the remote manifest and stores
 * the chosen APK's details in the updater's preferences. It then posts a mode-4 task to the main
 * handler, which reports the outcome to the activity held in the updater's delegate. The install
 * step reads those stored details back, so it needs an earlier successful check. Both long steps
 * clear the shared inProgress flag however they end.
 */
package app.core;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;

import java.io.File;
import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.brivotra.launcher.RedeskGuard;
import ru.brivotra.launcher.SettingsActivity;

public final class UpdateTask implements Runnable {

    /**
     * Fixed at construction, so each step needs its own instance.
     */
    public final byte mode;
    public final ApkUpdater manager;

    public UpdateTask(ApkUpdater updater, byte b) {
        this.mode = b;
        this.manager = updater;
    }

    @Override
    public final void run() {
        // Modes 0 to 3 map to install, install timeout, status refresh and check; any other value,
        // such as the 4 posted after a check, delivers the check result.
        switch (this.mode) {
            case 0:
                this.installDownloaded();
                return;
            case 1:
                this.checkInstallTimeout();
                return;
            case 2:
                this.refreshStatus();
                return;
            case 3:
                this.checkForUpdate();
                return;
            default:
                this.resumePendingInstall();
                return;
        }
    }

    // Shows the outcome of the last check to the activity that asked for it.
    private void resumePendingInstall() {
        ApkUpdater updater = this.manager;
        // The delegate is cleared before use, so each request gets at most one result even if this
        // task runs twice.
        Reference delegate = updater.hostRef;
        if (delegate != null) {
            updater.hostRef = null;
            Activity activity = (Activity) delegate.get();
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                // A stored error wins over readiness; only a ready update with a live activity
                // starts the update.
                if (StringUtils.equals(updater.status, "error")) {
                    updater.dispatchError(updater.statusDetail);
                } else if (!updater.isReadyToInstall()) {
                    updater.dispatchError("Нет доступного обновления для переноса");
                } else {
                    updater.requestInstall(activity);
                }
            } else {
                // The requesting activity is gone or finishing, so the user is asked to start the
                // transfer again.
                updater.dispatchError("Запустите перенос ещё раз");
            }
        }
    }

    // Loads and verifies the update manifest, picks the APK for this device and stores the result.
    private void checkForUpdate() {
        ApkUpdater updater = this.manager;
        Handler handler = updater.mainHandler;
        AtomicBoolean inProgress = updater.inProgress;
        SharedPreferences prefs = updater.updatePrefs;
        try {
            // The status is set before the network fetch so observers see the check in progress.
            updater.setStatus(0, "checking", "");
            Object result;
            try {
                String feedUrl = updater.manifestUrl;
                // Any failure from here on, network or parsing, is caught below and becomes an
                // error status.
                JSONObject manifest = new JSONObject(updater.fetchText(feedUrl));
                String applicationId = TextUtils2.trim(manifest.optString("applicationId")).toString();
                if (!StringUtils.equals(applicationId, updater.targetPackage)) {
                    throw new IllegalStateException("Не удалось подтвердить версию Redesk");
                }
                long versionCode = manifest.optLong("versionCode", 0L);
                // A missing versionCode reads as 0 and is rejected here together with anything
                // below 111.
                if (versionCode < 111L) {
                    throw new IllegalStateException("Обновление с переносом настроек пока недоступно");
                }
                // A leading "v" is stripped, so "v2.3" is stored as "2.3".
                String versionName = TextUtils2.removePrefix(TextUtils2.trim(manifest.optString("versionName")).toString(), "v");
                String apkUrl = TextUtils2.trim(manifest.optString("apkUrl")).toString();
                String sha256 = TextUtils2.trim(manifest.optString("sha256")).toString().toLowerCase(Locale.ROOT);
                long size = manifest.optLong("size", 0L);
                if (versionName.length() == 0 || apkUrl.length() == 0) {
                    throw new IllegalStateException("Пустой манифест обновления");
                }
                if (!StringUtilsKt.startsWith(apkUrl, "https://updates.example/launcher/releases/", false)
                        || !StringUtilsKt.endsWith(apkUrl, ".apk", false)) {
                    throw new IllegalStateException("Неразрешённый адрес APK");
                }
                JSONObject abis = manifest.optJSONObject("abis");
                JSONObject arm64 = abis != null ? abis.optJSONObject("arm64-v8a") : null;
                JSONObject armv7 = abis != null ? abis.optJSONObject("armeabi-v7a") : null;
                // Only a manifest newer than the installed build counts as an update.
                boolean newer = versionCode > updater.getInstalledVersionCode();
                String signature = TextUtils2.trim(manifest.optString("sig")).toString();
                // The signature is checked whenever the manifest is newer or carries one, so an
                // older manifest with no signature skips the check. The fingerprint is built from
                // the top-level fields and both ABI objects.
                if (newer || signature.length() > 0) {
                    String fingerprint = ApkUpdater.manifestFingerprint(applicationId, versionCode, versionName, apkUrl, sha256, size, arm64, armv7);
                    if (!RedeskGuard.INSTANCE.verifyOtaManifest(updater.context, fingerprint, signature)) {
                        throw new IllegalStateException("Подпись манифеста обновления недействительна");
                    }
                    long lastSignedCode = prefs.getLong("lastSignedRemoteCode", 0L);
                    // Rollback guard: with 120 recorded and a manifest of 115 the check fails. A
                    // zero on either side means there is nothing to compare.
                    if (versionCode > 0L && lastSignedCode > 0L && versionCode < lastSignedCode) {
                        throw new IllegalStateException("Обнаружена попытка отката версии обновления");
                    }
                }
                // Without a usable per-ABI entry the universal APK is used.
                String abi = "universal";
                String selectedUrl = apkUrl;
                String selectedSha256 = sha256;
                long selectedSize = size;
                if (abis != null) {
                    // SUPPORTED_ABIS is in the device's order of preference. Only the two ARM ABIs
                    // are tried, and the first entry with an allowed URL, a valid SHA-256 and a
                    // positive size wins. If arm64-v8a has size 0, armeabi-v7a is tried next.
                    for (String candidate : Build.SUPPORTED_ABIS) {
                        if (!StringUtils.equals(candidate, "arm64-v8a") && !StringUtils.equals(candidate, "armeabi-v7a")) {
                            continue;
                        }
                        JSONObject abiEntry = abis.optJSONObject(candidate);
                        if (abiEntry == null) {
                            continue;
                        }
                        String abiUrl = TextUtils2.trim(abiEntry.optString("apkUrl")).toString();
                        String abiSha256 = TextUtils2.trim(abiEntry.optString("sha256")).toString().toLowerCase(Locale.ROOT);
                        long abiSize = abiEntry.optLong("size", 0L);
                        if (StringUtilsKt.startsWith(abiUrl, "https://updates.example/launcher/releases/", false)
                                && StringUtilsKt.endsWith(abiUrl, ".apk", false)
                                && ApkUpdater.isSha256Hex(abiSha256) && abiSize > 0L) {
                            abi = candidate;
                            selectedUrl = abiUrl;
                            selectedSha256 = abiSha256;
                            selectedSize = abiSize;
                            break;
                        }
                    }
                }
                // A checksum is required only when an update will be offered; a manifest for the
                // current version may lack one.
                if (newer && !ApkUpdater.isSha256Hex(selectedSha256)) {
                    throw new IllegalStateException("В манифесте обновления отсутствует контрольная сумма SHA-256");
                }
                String latestAbi = prefs.getString("latestAbi", "");
                if (latestAbi == null) {
                    latestAbi = "";
                }
                // If the version code, the name or the ABI changed since the last stored check,
                // the cached download is dropped so an APK for another build is never reused.
                if (versionCode != prefs.getLong("latestCode", 0L)
                        || !versionName.equals(updater.getLatestName())
                        || !StringUtils.equals(abi, latestAbi)) {
                    updater.clearUpdateDir();
                }
                String title = TextUtils2.trim(manifest.optString("title")).toString();
                if (TextUtils2.isBlank(title)) {
                    title = "Redesk " + versionName;
                }
                JSONArray notes = manifest.optJSONArray("notes");
                if (notes == null) {
                    // Notes may also come as plain text, one item per line.
                    notes = new JSONArray();
                    String notesText = TextUtils2.trim(manifest.optString("notes")).toString();
                    if (notesText.length() > 0) {
                        // Example: "- Fix\n\n* New" yields the items "Fix" and "New", since each
                        // line is trimmed, stripped of one "- " and then one "* ", and empty lines
                        // are dropped.
                        Iterable<String> lines = TextUtils2.split(notesText, new String[]{"\n"});
                        ArrayList<String> cleaned = new ArrayList<>(CollectionUtils.sizeHint(lines));
                        for (String line : lines) {
                            cleaned.add(TextUtils2.removePrefix(TextUtils2.removePrefix(TextUtils2.trim(line).toString(), "- "), "* "));
                        }
                        ArrayList<String> nonEmpty = new ArrayList<>();
                        for (String item : cleaned) {
                            if (item.length() > 0) {
                                nonEmpty.add(item);
                            }
                        }
                        for (String item : nonEmpty) {
                            notes.put(item);
                        }
                    }
                }
                SharedPreferences.Editor editor = prefs.edit()
                        .putLong("latestCode", versionCode).putString("latestName", versionName)
                        .putString("latestTitle", title).putString("latestUrl", selectedUrl)
                        .putString("latestSha256", selectedSha256)
                        .putLong("latestSize", selectedSize).putString("latestAbi", abi)
                        .putString("latestNotesJson", notes.toString())
                        .putString("checkedFeed", feedUrl)
                        .putLong("checked", System.currentTimeMillis());
                // The recorded code only grows and is only updated from signed manifests. The
                // rollback guard above read the previous value before this write.
                if (signature.length() > 0 && versionCode > prefs.getLong("lastSignedRemoteCode", 0L)) {
                    editor.putLong("lastSignedRemoteCode", versionCode);
                }
                // Notes are kept for display when the manifest matches the running version or is
                // newer, and only if there are any.
                if ((versionName.equals(updater.getCurrentVersion()) || newer) && notes.length() > 0) {
                    JSONObject notesJson = new JSONObject().put("title", title).put("items", notes);
                    editor.putString("notesFor", versionName).putString("notesJson", notesJson.toString());
                }
                editor.apply();
                // A newer version counts as "ready" when its APK is already on disk and
                // "available" otherwise; anything else is "current".
                String status = newer ? updater.getApkFile().isFile() ? "ready" : "available" : "current";
                updater.setStatus(0, status, "");
                result = Unit.INSTANCE;
            } catch (Throwable th) {
                result = new Failure(th);
            }
            Throwable error = Result2.exceptionOrNull(result);
            if (error != null) {
                String message = error.getMessage();
                if (message == null) {
                    message = "";
                }
                // The message is cut to 120 characters, and a blank one is replaced by a generic
                // connection failure.
                updater.setStatus(0, "error", !TextUtils2.isBlank(message) ? TextUtils2.truncate(120, message) : "Не удалось подключиться к updates.example");
            }
        } finally {
            // The flag is reset before the result task is posted, so a new check can start as soon
            // as the result is shown.
            inProgress.set(false);
            handler.post(new UpdateTask(updater, (byte) 4));
        }
    }

    // Updates the status from the stored check result and notifies the settings screen.
    private void refreshStatus() {
        ApkUpdater updater = this.manager;
        if (updater.isUpdateNewer()) {
            // The status is set directly from the stored check data without calling setStatus.
            updater.status = updater.getApkFile().isFile() ? "ready" : "available";
            KeyCallback listener = updater.statusListener;
            if (listener != null) {
                SettingsActivity activity = listener.activity;
                // The settings screen is notified on its own UI thread.
                activity.runOnUiThread(new DelayedAction(activity, (byte) 13));
            }
        } else {
            // Nothing newer is stored, so any downloaded APK is removed.
            updater.clearUpdateDir();
        }
    }

    // Downloads the APK if needed, verifies it and starts the installation.
    private void installDownloaded() {
        ApkUpdater updater = this.manager;
        try {
            Object result;
            try {
                String storedSha256 = updater.updatePrefs.getString("latestSha256", "");
                // The stored checksum is trimmed and lowercased, as it was when the manifest was
                // read.
                String sha256 = TextUtils2.trim(storedSha256 == null ? "" : storedSha256).toString().toLowerCase(Locale.ROOT);
                if (!ApkUpdater.isSha256Hex(sha256)) {
                    throw new IllegalStateException("Отсутствует контрольная сумма SHA-256 обновления");
                }
                File file = updater.getApkFile();
                // An existing file is reused only if its hash matches; otherwise it is deleted and
                // downloaded again.
                if (file.isFile()) {
                    if (!ApkUpdater.sha256Hex(file).equals(sha256)) {
                        file.delete();
                        updater.downloadApk(file);
                    }
                } else {
                    updater.downloadApk(file);
                }
                // The file is verified whether it was reused or freshly downloaded.
                updater.verifyApk(file);
                updater.lastCheckTime = SystemClock.uptimeMillis();
                updater.setStatus(100, "installing", "");
                updater.mainHandler.removeCallbacks(updater.refreshTask);
                // Removing first keeps only one pending checkRunnable. It waits 120 s in
                // bridgeMode and 10 s otherwise.
                updater.mainHandler.postDelayed(updater.refreshTask, updater.bridgeMode ? 120000L : 10000L);
                // Notes are saved only when the update targets this app's own package.
                if (updater.targetPackage.equals(updater.context.getPackageName())) {
                    updater.saveNotes();
                }
                updater.installApk(file);
                result = Unit.INSTANCE;
            } catch (Throwable th) {
                result = new Failure(th);
            }
            Throwable error = Result2.exceptionOrNull(result);
            if (error != null) {
                // On failure the pending timeout is cancelled and the download folder cleared, so
                // the next attempt starts clean. The message is cut to 160 characters.
                updater.mainHandler.removeCallbacks(updater.refreshTask);
                updater.clearUpdateDir();
                String message = error.getMessage();
                updater.setStatus(0, "error", message != null ? TextUtils2.truncate(160, message) : "Ошибка загрузки обновления");
            }
        } finally {
            // Reset in all cases so a later install or check can run.
            updater.inProgress.set(false);
        }
    }

    // Falls back to "ready" when the installer did not report back in time.
    private void checkInstallTimeout() {
        ApkUpdater updater = this.manager;
        // If the installer already moved the status on, this does nothing; otherwise the status
        // falls back to "ready" and the user is asked to retry.
        if (StringUtils.equals(updater.status, "installing")) {
            updater.setStatus(0, "ready", "");
            updater.dispatchError("Проверьте установку прежней версии и повторите перенос");
        }
    }
}
