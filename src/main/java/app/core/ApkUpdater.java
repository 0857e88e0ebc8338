/*
 * Checks for, downloads, verifies and installs APK updates for one of two launcher packages,
 * chosen by a bridge-mode flag at construction. Update metadata lives in a per-target
 * SharedPreferences file under keys such as latestCode, latestUrl, latestSha256 and latestSize,
 * and most methods read their inputs from there. downloadApk streams the APK into a ".part" file,
 * checks its length and SHA-256 against the stored values, then renames it. verifyApk checks
 * package name, version code and signing certificate against the installed app, and installApk
 * hands the file to PackageInstaller, whose result comes back as a broadcast. Status, progress and
 * detail are volatile fields written through setStatus, which also notifies an optional listener,
 * and work on the shared I/O executor is gated by the inProgress flag.
 */
package app.core;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageInstaller;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.brivotra.launcher.RedeskGuard;
import ru.brivotra.launcher.SettingsActivity;
import ru.brivotra.launcher.Updater$Status;

public final class ApkUpdater {

    public static ApkUpdater instance;
    public static volatile ApkUpdater cachedInstance;
    public static final UpdaterCompanion companion = new UpdaterCompanion((byte) 17);
    /**
     * One-shot error callback: dispatchError clears it before invoking it, so each error reaches a
     * given callback at most once.
     */
    public ResultCallback2 callback;
    public WeakReference hostRef;
    /**
     * Read once per setStatus call into a local, so a concurrent reassignment cannot cause a null
     * dereference between the check and the call.
     */
    public volatile KeyCallback statusListener;
    /**
     * Held weakly so a pending install does not keep a finished Activity alive.
     */
    public volatile WeakReference activityRef;
    public volatile long lastCheckTime;
    public volatile int progress;
    /**
     * Lazily filled by getCurrentVersion; null means not yet read.
     */
    public volatile String cachedVersion;
    public final Context context;
    public final boolean bridgeMode;
    public final String targetPackage;
    public final String manifestUrl;
    public final SharedPreferences prefs;
    /**
     * The same object as prefs when the target package is this app, otherwise a separate file
     * named after the target, so each target keeps its own update state.
     */
    public final SharedPreferences updatePrefs;
    /**
     * Per-target subdirectory of the cache dir, so APKs for the two targets never share a path and
     * clearUpdateDir only empties the current target's folder.
     */
    public final File updateDir;
    public final ThreadPoolExecutor executor;
    public final Handler mainHandler;
    public final UpdateTask refreshTask;
    /**
     * One of "idle", "current", "checking", "available", "downloading", "ready", "installing" or
     * "error" as used in this class; getStatusText and isReadyToInstall switch on these exact
     * strings.
     */
    public volatile String status;
    public volatile String statusDetail;
    /**
     * -1 means not loaded yet; getInstalledVersionCode only trusts values above zero.
     */
    public volatile long cachedVersionCode;
    public volatile String ignoredVersion;
    /**
     * Set by compareAndSet before queueing a download or install task, so a second tap while one
     * runs is ignored.
     */
    public final AtomicBoolean inProgress;

    public ApkUpdater(Context context, boolean bridgeMode) {
        this.context = context;
        this.bridgeMode = bridgeMode;
        // Bridge mode selects the other launcher package and its own manifest, so one class serves
        // both self-update and cross-package install.
        this.targetPackage = bridgeMode ? "ru.brivotra.launcher" : "ru.redesk.launcher";
        this.manifestUrl = bridgeMode ? "https://updates.example/launcher/manifest.json" : "https://updates.example/launcher/redesk-release-manifest.json";
        SharedPreferences preferences = this.prefs = context.getSharedPreferences("updates", 0);
        // Comparing with the running package decides whether update state is shared with the
        // general "updates" file or kept separately for another package.
        this.updatePrefs = !this.targetPackage.equals(context.getPackageName())
                ? context.getSharedPreferences("updates_to_".concat(this.targetPackage), 0)
                : preferences;
        this.updateDir = new File(context.getCacheDir(), "update/".concat(this.targetPackage));
        this.executor = BackgroundExecutors.ioExecutor;
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.refreshTask = new UpdateTask(this, (byte) 1);
        this.status = "idle";
        this.statusDetail = "";
        this.cachedVersionCode = -1L;
        this.ignoredVersion = "";

        // A nonzero "checked" value means some earlier check finished, so the updater starts in
        // "current" rather than "idle".
        if (this.updatePrefs.getLong("checked", 0L) > 0L) {
            this.status = "current";
        }

        // Background work variant 2 is queued right away; inProgress is assigned only after this
        // call.
        this.executor.execute(new UpdateTask(this, (byte) 2));
        this.inProgress = new AtomicBoolean(false);
    }

    /**
     * Builds a pipe-separated string of twelve manifest fields so two manifests can be compared as
     * strings. URLs are trimmed, SHA-256 values are trimmed and lowercased, and sizes are kept
     * only when positive; a missing APK object turns into three empty fields. A primary size of 0
     * and a missing size both give "", and "ABC…" and "abc…" hashes give the same fingerprint.
     */
    public static String manifestFingerprint(String name, long code, String first, String second, String third,
            long count, JSONObject primaryApk, JSONObject secondaryApk) {
        String primaryUrl;
        if (primaryApk != null) {
            primaryUrl = primaryApk.optString("apkUrl");
        } else {
            primaryUrl = null;
        }
        primaryUrl = TextUtils2.trim(primaryUrl == null ? "" : primaryUrl).toString();

        String primarySha;
        if (primaryApk != null) {
            primarySha = primaryApk.optString("sha256");
        } else {
            primarySha = null;
        }
        Locale locale = Locale.ROOT;
        // Lowercasing with Locale.ROOT keeps the result stable on devices with locale-specific
        // case rules, and it matches isSha256Hex, which accepts only lowercase digits.
        primarySha = TextUtils2.trim(primarySha == null ? "" : primarySha).toString().toLowerCase(locale);

        String primarySize = null;
        if (primaryApk != null) {
            long size = primaryApk.optLong("size", 0L);
            if (size > 0L) {
                primarySize = Long.toString(size);
            }
        }
        if (primarySize == null) {
            primarySize = "";
        }

        String secondaryUrl;
        if (secondaryApk != null) {
            secondaryUrl = secondaryApk.optString("apkUrl");
        } else {
            secondaryUrl = null;
        }
        secondaryUrl = TextUtils2.trim(secondaryUrl == null ? "" : secondaryUrl).toString();

        String secondarySha;
        if (secondaryApk != null) {
            secondarySha = secondaryApk.optString("sha256");
        } else {
            secondarySha = null;
        }
        secondarySha = TextUtils2.trim(secondarySha == null ? "" : secondarySha).toString().toLowerCase(locale);

        String secondarySize = null;
        if (secondaryApk != null) {
            long size = secondaryApk.optLong("size", 0L);
            if (size > 0L) {
                secondarySize = Long.toString(size);
            }
        }
        if (secondarySize == null) {
            secondarySize = "";
        }

        StringBuilder builder = new StringBuilder("");
        builder.append(name);
        builder.append("|");
        builder.append(code);
        Strings.appendAll(builder, "|", first, "|", second);
        builder.append("|");
        builder.append(third);
        builder.append("|");
        builder.append(count);
        builder.append("|");
        builder.append(primaryUrl);
        Strings.appendAll(builder, "|", primarySha, "|", primarySize);
        Strings.appendAll(builder, "|", secondaryUrl, "|", secondarySha);
        return Strings.appendAndBuild(builder, "|", secondarySize);
    }

    /**
     * Accepts exactly 64 characters, each in 0–9 or a–f. ':' and 'g' are the characters just after
     * '9' and 'f', so the range checks are half-open. Uppercase hex is rejected, which is why
     * callers lowercase first.
     */
    public static boolean isSha256Hex(String value) {
        if (value.length() == 64) {
            for (int index = 0; index < value.length(); index++) {
                char ch = value.charAt(index);
                if (('0' > ch || ch >= ':') && ('a' > ch || ch >= 'g')) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Hashes the file in 64 KiB chunks, closing the stream on both paths before the digest is
     * formatted. A read of 0 or -1 ends the loop.
     */
    public static String sha256Hex(File file) throws IOException, NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        FileInputStream stream = new FileInputStream(file);
        try {
            byte[] buffer = new byte[65536];
            while (true) {
                int read = stream.read(buffer);
                if (read <= 0) {
                    break;
                }
                digest.update(buffer, 0, read);
            }
        } catch (Throwable e) {
            CloseUtils.closeFinally(stream, e);
            throw e;
        }
        stream.close();

        byte[] hash = digest.digest();
        StringBuilder builder = new StringBuilder();
        builder.append("");
        int count = 0;
        for (byte b : hash) {
            if (++count > 1) {
                builder.append("");
            }
            builder.append(String.format("", b));
        }
        builder.append("");
        return builder.toString();
    }

    /**
     * Returns the signer set of a package, preferring the newest API that has data. On API 28 and
     * later it tries the APK content signers first. On API 33 and later it returns an empty array
     * if those are missing. On API 28–32 it then tries the signing certificate history and finally
     * the legacy signatures field. Null never comes back, so callers can test length alone.
     */
    public static Signature[] getSignatures(PackageInfo info) {
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= 28) {
            SigningInfo signingInfo = info.signingInfo;
            Signature[] signers;
            if (signingInfo != null) {
                signers = signingInfo.getApkContentsSigners();
            } else {
                signers = null;
            }

            if (signers != null && signers.length != 0) {
                return signers;
            }

            if (sdk >= 33) {
                return new Signature[0];
            }

            signingInfo = info.signingInfo;
            if (signingInfo != null) {
                signers = signingInfo.getSigningCertificateHistory();
            } else {
                signers = null;
            }

            if (signers != null && signers.length != 0) {
                return signers;
            }
        }

        return info.signatures == null
                ? new Signature[0]
                : info.signatures;
    }

    /**
     * Rejects a downloaded APK unless it parses, names the target package, carries the expected
     * version code and is signed like the installed app. The version must be at least 111, equal
     * to the stored latestCode and above the installed code. With latestCode 120 and installed
     * 118, an APK with code 120 passes, while 119 or 121 fails. A rejection goes through
     * Logger2.throwIllegalState.
     */
    public final void verifyApk(File file) throws PackageManager.NameNotFoundException, NoSuchAlgorithmException {
        Context context = this.context;
        PackageManager packageManager = context.getPackageManager();
        int sdk = Build.VERSION.SDK_INT;
        int flags;
        // API 28 and later use a different flag set when reading package info; the legacy value 64
        // is used again below when the first query yields no signers.
        if (sdk >= 28) {
            flags = 134217792;
        } else {
            flags = 64;
        }

        PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(file.getPath(), flags);
        if (archiveInfo == null) {
            Logger2.throwIllegalState("Повреждённый APK");
            return;
        }

        String targetPackage = this.targetPackage;
        if (!StringUtils.areEqual(archiveInfo.packageName, targetPackage)) {
            Logger2.throwIllegalState("Загружен неверный установщик Redesk");
            return;
        }

        long versionCode;
        if (sdk >= 28) {
            versionCode = archiveInfo.getLongVersionCode();
        } else {
            versionCode = archiveInfo.versionCode;
        }

        if (versionCode < 111L || versionCode != this.updatePrefs.getLong("latestCode", 0L)
                || versionCode <= this.getInstalledVersionCode()) {
            Logger2.throwIllegalState("Версия APK не соответствует обновлению");
            return;
        }

        PackageInfo installedInfo;
        // In bridge mode the installed target must share a signature with this app before its
        // certificates are used as the reference. Otherwise the reference is this app's own
        // installed package.
        if (this.bridgeMode) {
            if (!this.isSignedBy(targetPackage)) {
                Logger2.throwIllegalState("Не удалось проверить прежнюю версию Redesk");
                return;
            }
            installedInfo = packageManager.getPackageInfo(targetPackage, flags);
        } else {
            installedInfo = packageManager.getPackageInfo(context.getPackageName(), flags);
        }

        Signature[] apkSigners = getSignatures(archiveInfo);
        // The fallback is limited to API 28–32, which matches getSignatures returning empty on 33
        // and later when content signers are absent.
        if (apkSigners.length == 0 && 28 <= sdk && sdk < 33) {
            // Older platforms may only report signatures through the legacy flag
            PackageInfo legacyInfo = packageManager.getPackageArchiveInfo(file.getPath(), 64);
            if (legacyInfo != null) {
                apkSigners = getSignatures(legacyInfo);
            }
        }

        Signature[] installedSigners = getSignatures(installedInfo);
        // Without signer data on either side, no comparison can be made, so the APK is refused
        // rather than accepted.
        if (apkSigners.length == 0 || installedSigners.length == 0) {
            Logger2.throwIllegalState("Не удалось проверить подпись APK");
            return;
        }

        Signature[] history = null;
        // The signing history is read only on API 33 and later and only for the non-bridge target
        // package, so rotation can be accepted only in that case.
        if (sdk >= 33 && targetPackage.equals("ru.redesk.launcher")) {
            SigningInfo signingInfo = archiveInfo.signingInfo;
            if (signingInfo != null) {
                history = signingInfo.getSigningCertificateHistory();
            }
        }

        if (installedSigners.length != 0 && apkSigners.length != 0) {
            // Arrays.equals compares the signer arrays element by element in order, so the same
            // certificates in another order count as different.
            if (Arrays.equals(installedSigners, apkSigners)) {
                return;
            }

            // Accept a single rotation from the installed certificate to the new one
            if (sdk >= 33 && installedSigners.length == 1 && apkSigners.length == 1 && history != null
                    && history.length == 2 && StringUtils.areEqual(history[0], installedSigners[0])
                    && StringUtils.areEqual(history[1], apkSigners[0])) {
                // Beyond the history match, each certificate's SHA-256 digest is checked as well,
                // and only when both checks pass is the rotated APK accepted.
                Signature oldSignature = installedSigners[0];
                byte[] oldDigest = MessageDigest.getInstance("SHA-256").digest(oldSignature.toByteArray());
                if (ArrayUtils.joinToString(oldDigest, "", new TypedValueConverter((byte) 28)).equals("")) {
                    Signature newSignature = apkSigners[0];
                    byte[] newDigest = MessageDigest.getInstance("SHA-256").digest(newSignature.toByteArray());
                    if (ArrayUtils.joinToString(newDigest, "", new TypedValueConverter((byte) 28)).equals("")) {
                        return;
                    }
                }
            }
        }

        Logger2.throwIllegalState("Подпись APK отличается от установленной версии. Сохраните прежний Redesk и обратитесь в поддержку.");
    }

    /**
     * Chooses the local file name for the pending APK. The label is latestCode when positive,
     * otherwise latestName, otherwise "latest". For example, latestCode 0 and latestName "1.4"
     * give label "1.4". The ABI comes from latestAbi, with "universal" used when it is missing or
     * blank, and is sanitized before use in the name.
     */
    public final File getApkFile() {
        SharedPreferences updatePrefs = this.updatePrefs;
        long latestCode = updatePrefs.getLong("latestCode", 0L);
        Long code = latestCode > 0L ? Long.valueOf(latestCode) : null;

        String label;
        if (code == null || (label = code.toString()) == null) {
            label = this.getLatestName();
            if (label.length() == 0) {
                label = "latest";
            }
        }

        String abi = updatePrefs.getString("latestAbi", "universal");
        if (abi == null) {
            abi = "";
        }
        String safeAbi = !TextUtils2.isBlank(abi) ? abi : "universal";

        Pattern pattern = Pattern.compile("");
        String sanitizedAbi = pattern.matcher(safeAbi).replaceAll("_");
        return new File(this.updateDir, "redesk-" + label + "-" + sanitizedAbi + ".apk");
    }

    public final void startDownload() {
        // Only the caller that flips inProgress from false to true queues the task; concurrent
        // callers return at once.
        if (!this.inProgress.compareAndSet(false, true)) {
            return;
        }
        this.executor.execute(new UpdateTask(this, (byte) 3));
    }

    /**
     * Reads versionName once and caches it. A null name becomes "", and a failed lookup falls back
     * to "0.9.2", so callers never see null.
     */
    public final String getCurrentVersion() {
        String version = this.cachedVersion;
        if (version == null) {
            Object result;
            try {
                result = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).versionName;
                if (result == null) {
                    result = "";
                }
            } catch (Throwable e) {
                result = new Failure(e);
            }
            version = (String) (result instanceof Failure ? "0.9.2" : result);
            this.cachedVersion = version;
        }
        return version;
    }

    /**
     * Deletes only the direct children of the update directory, without recursion, and ignores
     * each delete result. listFiles returns null when the directory does not exist, so nothing
     * happens then.
     */
    public final void clearUpdateDir() {
        File[] files = this.updateDir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /**
     * Downloads the APK at latestUrl into file. It fails early if the URL lacks the expected
     * release prefix or the stored SHA-256 is not valid lowercase hex. Bytes are hashed as they
     * are written to a ".part" sibling. The final name appears only after both the length and the
     * hash match.
     */
    public final void downloadApk(File file) throws IOException, NoSuchAlgorithmException {
        this.setStatus(0, "downloading", "");
        File parentFile = file.getParentFile();
        if (parentFile != null) {
            parentFile.mkdirs();
        }

        // Writing to a separate ".part" path means file only ever holds a complete, hash-checked
        // APK, because renameTo is the last step.
        File partFile = new File(file.getPath() + ".part");
        SharedPreferences updatePrefs = this.updatePrefs;
        String url = updatePrefs.getString("latestUrl", "");
        if (url == null) {
            url = "";
        }

        if (!StringUtils3.startsWith(url, "https://updates.example/launcher/releases/", false)) {
            Logger2.throwIllegalState("Некорректный адрес обновления");
            return;
        }

        String storedSha = updatePrefs.getString("latestSha256", "");
        String expectedSha = TextUtils2.trim(storedSha == null ? "" : storedSha).toString().toLowerCase(Locale.ROOT);
        if (!isSha256Hex(expectedSha)) {
            Logger2.throwIllegalState("Отсутствует контрольная сумма SHA-256 обновления");
            return;
        }

        HttpURLConnection connection = this.openConnection3(url);
        // Asking for an identity encoding keeps the body uncompressed, so the reported content
        // length counts the same bytes that are written and hashed.
        connection.setRequestProperty("Accept-Encoding", "identity");
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        updatePrefs.getLong("latestSize", 0L);

        long totalSize;
        long downloaded = 0L;
        try {
            if (connection.getResponseCode() != 200) {
                throw new IllegalStateException("updates.example HTTP " + connection.getResponseCode());
            }

            if (connection instanceof HttpsURLConnection) {
                // Certificate verification runs after getResponseCode, once the TLS handshake has
                // taken place, and before any body bytes are read.
                RedeskGuard.INSTANCE.verifyServerCertificates((HttpsURLConnection) connection);
            }

            // A missing or unknown content length is reported as -1, so the stored manifest size
            // is used instead; if that is also 0, the size check below is skipped.
            long contentLength = connection.getContentLengthLong();
            if (contentLength > 0L) {
                totalSize = contentLength;
            } else {
                totalSize = updatePrefs.getLong("latestSize", 0L);
            }

            InputStream inputStream = connection.getInputStream();
            try {
                BufferedOutputStream stream = new BufferedOutputStream(new FileOutputStream(partFile), 262144);
                try {
                    byte[] buffer = new byte[131072];
                    int lastPercent = -1;
                    long lastUpdate = 0L;
                    while (true) {
                        int read = inputStream.read(buffer);
                        if (read <= 0) {
                            break;
                        }
                        stream.write(buffer, 0, read);
                        digest.update(buffer, 0, read);
                        downloaded += read;
                        if (totalSize > 0L) {
                            // Integer percentage clamped to 0–100 so a server sending more bytes
                            // than expected cannot push progress past 100. For example, 5,000,000
                            // of 20,000,000 bytes gives 25.
                            int percent = MathUtils.clamp((int) (100L * downloaded / totalSize), 0, 100);
                            long now = SystemClock.uptimeMillis();
                            // Throttle progress updates
                            if (percent != lastPercent && (percent == 100 || percent - lastPercent >= 2 || now - lastUpdate >= 200L)) {
                                this.setStatus(percent, "downloading", "");
                                lastPercent = percent;
                                lastUpdate = now;
                            }
                        }
                    }
                    stream.flush();
                } catch (Throwable e) {
                    CloseUtils.closeFinally(stream, e);
                    throw e;
                }
                stream.close();
            } catch (Throwable e) {
                CloseUtils.closeFinally(inputStream, e);
                throw e;
            }
            inputStream.close();
        } finally {
            connection.disconnect();
        }

        // A known size that does not match the received byte count means a truncated or oversized
        // body; the partial file is removed before failing.
        if (totalSize > 0L && downloaded != totalSize) {
            partFile.delete();
            Logger2.throwIllegalState("Загрузка прервалась, попробуйте ещё раз");
            return;
        }

        byte[] hash = digest.digest();
        StringBuilder builder = new StringBuilder();
        builder.append("");
        int count = 0;
        for (byte b : hash) {
            count++;
            if (count > 1) {
                builder.append("");
            }
            builder.append(String.format("", b));
        }
        builder.append("");

        // On a hash mismatch the partial file is deleted. If the rename fails, the verified
        // ".part" file is left in place.
        if (builder.toString().equals(expectedSha)) {
            if (partFile.renameTo(file)) {
                return;
            }
            Logger2.throwIllegalState("Не удалось сохранить APK");
            return;
        }

        partFile.delete();
        Logger2.throwIllegalState("Контрольная сумма APK не совпала");
    }

    /**
     * Clears the callback before invoking it, so a callback that reports another error does not
     * receive it a second time.
     */
    public final void dispatchError(String message) {
        ResultCallback2 callback = this.callback;
        if (callback == null) {
            return;
        }
        this.callback = null;
        callback.invoke(message);
    }

    /**
     * True when the stored latestCode exceeds the installed code. With no code stored (0) but a
     * name present, the version names are compared numerically part by part. Each part keeps only
     * its leading digits, so "2rc" gives 2 and a part with no leading digit gives 0. Missing parts
     * count as 0: [1,10] against [1,9] is newer, while [1,2] against [1,2,0] is equal and returns
     * false. A positive code that is not higher returns false without looking at names.
     */
    public final boolean isUpdateNewer() {
        long latestCode = this.updatePrefs.getLong("latestCode", 0L);
        if (latestCode > this.getInstalledVersionCode()) {
            return true;
        }

        String latestName = this.getLatestName();
        if (latestCode == 0L && latestName.length() > 0) {
            // Compare dotted version names numerically, part by part
            String currentVersion = this.getCurrentVersion();
            Integer zero = 0;

            Iterable latestParts = TextUtils2.split(latestName, new char[]{});
            ArrayList<Integer> latestNumbers = new ArrayList<>(CollectionUtils.collectionSizeOrDefault(latestParts));
            for (String part : (Iterable<String>) latestParts) {
                String digits = part;
                int length = part.length();
                for (int index = 0; index < length; index++) {
                    if (!Character.isDigit(part.charAt(index))) {
                        digits = part.substring(0, index);
                        break;
                    }
                }
                Integer number = SafeParser.parseIntRadix(10, digits);
                latestNumbers.add(Integer.valueOf(number != null ? number.intValue() : 0));
            }

            Iterable currentParts = TextUtils2.split(currentVersion, new char[]{});
            ArrayList<Integer> currentNumbers = new ArrayList<>(CollectionUtils.collectionSizeOrDefault(currentParts));
            for (String part : (Iterable<String>) currentParts) {
                String digits = part;
                int length = part.length();
                for (int index = 0; index < length; index++) {
                    if (!Character.isDigit(part.charAt(index))) {
                        digits = part.substring(0, index);
                        break;
                    }
                }
                Integer number = SafeParser.parseIntRadix(10, digits);
                currentNumbers.add(Integer.valueOf(number != null ? number.intValue() : 0));
            }

            int max = Math.max(latestNumbers.size(), currentNumbers.size());
            int difference = 0;
            // The loop stops at the first unequal part, so its sign alone decides the result.
            for (int index = 0; index < max; index++) {
                difference = ((Number) (index < latestNumbers.size() ? latestNumbers.get(index) : zero)).intValue()
                        - ((Number) (index < currentNumbers.size() ? currentNumbers.get(index) : zero)).intValue();
                if (difference != 0) {
                    break;
                }
            }
            return difference > 0;
        }
        return false;
    }

    /**
     * Both conditions are needed: the status says an update was found or downloaded, and the
     * stored version is still above the installed one.
     */
    public final boolean isReadyToInstall() {
        return SetUtils.setOf(new String[]{"available", "ready"}).contains(this.status) && this.isUpdateNewer();
    }

    /**
     * GETs url and returns the whole body decoded with TextCharsets.DEFAULT. A non-200 status
     * throws IllegalStateException with the code in the message. The connection is disconnected in
     * finally on every path.
     */
    public final String fetchText(String url) throws IOException {
        HttpURLConnection connection = this.openConnection3(url);
        try {
            if (connection.getResponseCode() != 200) {
                throw new IllegalStateException("updates.example HTTP " + connection.getResponseCode());
            }

            if (connection instanceof HttpsURLConnection) {
                RedeskGuard.INSTANCE.verifyServerCertificates((HttpsURLConnection) connection);
            }

            InputStream inputStream = connection.getInputStream();
            Charset charset = TextCharsets.DEFAULT;
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, charset), 8192);

            String text;
            try {
                text = MathUtils.readText(reader);
            } catch (Throwable e) {
                CloseUtils.closeFinally(reader, e);
                throw e;
            }
            reader.close();
            return text;
        } finally {
            connection.disconnect();
        }
    }

    public final void requestInstall(Activity activity) {
        // The extra checks apply only when installing a package other than this app. In bridge
        // mode the target must already carry a matching signature, and outside bridge mode
        // LauncherState may abort silently.
        if (!this.targetPackage.equals(this.context.getPackageName())) {
            if (this.bridgeMode && !this.isSignedBy(this.targetPackage)) {
                this.dispatchError("Не удалось проверить прежнюю версию Redesk");
                return;
            }
            if (!this.bridgeMode && LauncherState.shouldSkipInstall(this.context)) {
                return;
            }
        }

        this.activityRef = new WeakReference<>(activity);
        // With no newer version on record, control goes to startDownload instead of an install.
        if (!this.isUpdateNewer()) {
            this.startDownload();
            return;
        }

        // Without the install-unknown-apps permission, the user is sent to settings and the
        // request ends with an error status. They must retry once the permission is granted.
        boolean canRequestPackageInstalls = this.context.getPackageManager().canRequestPackageInstalls();
        if (!canRequestPackageInstalls) {
            // Try the settings screens from most to least specific
            Iterator iterator = ListUtils.listOf(new Intent[]{
                    new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES",
                            Uri.parse("package:" + this.context.getPackageName())),
                    new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES"),
                    new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                            Uri.parse("package:" + this.context.getPackageName()))}).iterator();
            boolean opened = false;
            while (iterator.hasNext()) {
                Intent intent = (Intent) iterator.next();
                Object result;
                try {
                    activity.startActivity(intent);
                    result = Boolean.TRUE;
                } catch (Throwable e) {
                    result = new Failure(e);
                }
                // A failed startActivity is turned into false, so the loop moves on to the next,
                // less specific settings screen.
                if (result instanceof Failure) {
                    result = Boolean.FALSE;
                }
                if ((Boolean) result) {
                    opened = true;
                    break;
                }
            }
            // The message differs depending on whether any settings screen opened, so the user
            // gets either a retry hint or a manual path.
            this.setStatus(0, "error",
                    opened
                            ? "Разрешите Redesk «Установку неизвестных приложений» и нажмите «Установить» ещё раз"
                            : "Разрешите Redesk установку приложений: Настройки ТВ → Приложения → Специальный доступ → Установка неизвестных приложений");
            return;
        }

        // Shares the inProgress gate with startDownload, so an install never overlaps a download.
        if (this.inProgress.compareAndSet(false, true)) {
            this.executor.execute(new UpdateTask(this, (byte) 0));
        }
    }

    /**
     * Streams file into a new PackageInstaller session for the target package and commits it. The
     * outcome is delivered later as a broadcast to Updater$Status with a mode-specific action. The
     * session id doubles as the PendingIntent request code, so each session gets its own
     * PendingIntent. On any failure the session is closed, then abandoned, and the original
     * exception is rethrown.
     */
    public final void installApk(File file) throws IOException {
        Context context = this.context;
        PackageInstaller packageInstaller = context.getPackageManager().getPackageInstaller();
        PackageInstaller.SessionParams params = new PackageInstaller.SessionParams(1);
        params.setAppPackageName(this.targetPackage);
        params.setSize(file.length());
        int sessionId = packageInstaller.createSession(params);

        PackageInstaller.Session session;
        try {
            session = packageInstaller.openSession(sessionId);
            try {
                OutputStream stream = session.openWrite("retv.apk", 0L, file.length());
                try {
                    FileInputStream input = new FileInputStream(file);
                    try {
                        StringUtils.copyTo(input, stream, 8192);
                    } catch (Throwable e) {
                        CloseUtils.closeFinally(input, e);
                        throw e;
                    }
                    input.close();
                    // fsync flushes the written bytes to storage before the stream closes and the
                    // session commits.
                    session.fsync(stream);
                } catch (Throwable e) {
                    CloseUtils.closeFinally(stream, e);
                    throw e;
                }
                stream.close();
                Intent intent = new Intent(context, Updater$Status.class)
                        .setAction(this.bridgeMode ? "ru.redesk.launcher.BRIDGE_STATUS"
                                : "ru.redesk.launcher.UPDATE_STATUS");
                session.commit(PendingIntent.getBroadcast(context, sessionId, intent,
                        (Build.VERSION.SDK_INT >= 31 ? 33554432 : 0) | 0x8000000).getIntentSender());
            } catch (Throwable e) {
                CloseUtils.closeFinally(session, e);
                throw e;
            }
        } catch (Throwable e) {
            try {
                packageInstaller.abandonSession(sessionId);
            } catch (Throwable ignored) {
            }
            throw e;
        }
        session.close();
    }

    /**
     * For this app's own package, the result is cached in cachedVersionCode, and a failed lookup
     * gives 1 rather than 0. For another package, a NameNotFoundException gives 0, meaning not
     * installed.
     */
    public final long getInstalledVersionCode() {
        Context context = this.context;
        if (this.targetPackage.equals(context.getPackageName())) {
            long cached = this.cachedVersionCode;
            if (cached > 0L) {
                return cached;
            }

            Object result;
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                result = Build.VERSION.SDK_INT >= 28 ? packageInfo.getLongVersionCode() : (long) packageInfo.versionCode;
            } catch (Throwable e) {
                result = new Failure(e);
            }
            Number number = (Number) (result instanceof Failure ? Long.valueOf(1L) : result);
            this.cachedVersionCode = number.longValue();
            return number.longValue();
        }

        int versionCode;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(this.targetPackage, 0);
            if (Build.VERSION.SDK_INT >= 28) {
                return packageInfo.getLongVersionCode();
            }
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0L;
        }
        return versionCode;
    }

    public final String getLatestName() {
        String name = this.updatePrefs.getString("latestName", "");
        if (name == null) {
            return "";
        }
        return name;
    }

    /**
     * Parses latestNotesJson as a JSON array of strings and drops blank entries. An empty
     * preference or unparsable JSON gives the shared empty list instead of an error.
     */
    public final List getLatestNotes() {
        String json = this.updatePrefs.getString("latestNotesJson", "");
        if (json == null) {
            json = "";
        }

        EmptyList empty = EmptyList.INSTANCE;
        if (json.length() == 0) {
            return empty;
        }

        Object result;
        try {
            JSONArray array = new JSONArray(json);
            int length = array.length();
            ArrayList<String> items = new ArrayList<>(length);
            for (int index = 0; index < length; index++) {
                items.add(array.optString(index));
            }

            ArrayList<String> nonBlank = new ArrayList<>();
            for (String item : items) {
                if (!TextUtils2.isBlank(item)) {
                    nonBlank.add(item);
                }
            }
            result = nonBlank;
        } catch (Throwable e) {
            result = new Failure(e);
        }
        return (List) (!(result instanceof Failure) ? result : empty);
    }

    public final void markVersionSeen() {
        this.updatePrefs.edit().putString("seenVersion", this.getCurrentVersion()).apply();
    }

    /**
     * True only when the running version differs from the last seen one, no changelog can be shown
     * for it, and that version is not ignoredVersion. On a first run with nothing seen and no
     * check done, the current version is stored as seen, so a fresh install does not count as a
     * change.
     */
    public final boolean hasUnseenChange() {
        String currentVersion = this.getCurrentVersion();
        SharedPreferences updatePrefs = this.updatePrefs;
        CharSequence seenVersion = "";
        CharSequence stored = updatePrefs.getString("seenVersion", "");
        if (stored != null) {
            seenVersion = stored;
        }

        if (seenVersion.length() == 0 && updatePrefs.getLong("checked", 0L) == 0L) {
            updatePrefs.edit().putString("seenVersion", currentVersion).apply();
            seenVersion = currentVersion;
        }

        if (seenVersion.equals(currentVersion)) {
            return false;
        }
        if (this.getChangelog() != null) {
            return false;
        }
        return !StringUtils.areEqual(this.ignoredVersion, currentVersion);
    }

    /**
     * Configures every update request the same way: pinned socket factory for HTTPS, 10 s connect
     * and 60 s read timeouts, redirects followed, and a User-Agent carrying the current version.
     * The connection is returned unopened, so callers can still add headers.
     */
    public final HttpURLConnection openConnection3(String url) throws IOException {
        URLConnection connection = new URL(url).openConnection();
        HttpURLConnection httpConnection = (HttpURLConnection) connection;
        if (httpConnection instanceof HttpsURLConnection) {
            RedeskGuard.applyPinnedSocketFactory((HttpsURLConnection) httpConnection);
        }

        httpConnection.setConnectTimeout(10000);
        httpConnection.setReadTimeout(60000);
        httpConnection.setInstanceFollowRedirects(true);
        httpConnection.setRequestProperty("User-Agent", "Redesk/".concat(this.getCurrentVersion()));
        httpConnection.setRequestProperty("Accept", "application/json, */*");
        return httpConnection;
    }

    /**
     * Returns release notes for the running version once, until markVersionSeen records it. It
     * applies the same first-run seeding as hasUnseenChange. Notes saved by saveNotes for this
     * exact version are tried first, and the latest manifest notes are used when latestName equals
     * the running version. Null means nothing to show, including when both sources have no title
     * and no items.
     */
    public final ReleaseNotes getChangelog() {
        String currentVersion = this.getCurrentVersion();
        SharedPreferences updatePrefs = this.updatePrefs;
        String title = "";
        String seenVersion = updatePrefs.getString("seenVersion", "");
        if (seenVersion == null) {
            seenVersion = "";
        }

        if (seenVersion.length() == 0 && updatePrefs.getLong("checked", 0L) == 0L) {
            updatePrefs.edit().putString("seenVersion", currentVersion).apply();
            seenVersion = currentVersion;
        }

        if (!seenVersion.equals(currentVersion)) {
            if (StringUtils.areEqual(updatePrefs.getString("notesFor", ""), currentVersion)) {
                String notesJson = updatePrefs.getString("notesJson", "");
                if (notesJson == null) {
                    notesJson = "";
                }

                if (notesJson.length() > 0) {
                    Object result;
                    try {
                        JSONObject object = new JSONObject(notesJson);
                        JSONArray array = object.optJSONArray("items");
                        int length;
                        // A missing "items" array counts as zero items, so a title alone can still
                        // produce notes.
                        if (array != null) {
                            length = array.length();
                        } else {
                            length = 0;
                        }

                        ArrayList<String> items = new ArrayList<>(length);
                        for (int index = 0; index < length; index++) {
                            items.add(array.optString(index));
                        }

                        ArrayList<String> nonBlank = new ArrayList<>();
                        for (String item : items) {
                            if (!TextUtils2.isBlank(item)) {
                                nonBlank.add(item);
                            }
                        }
                        result = new ReleaseNotes(currentVersion, object.optString("title"), nonBlank);
                    } catch (Throwable e) {
                        result = new Failure(e);
                    }

                    // Parse errors are turned into null here, so corrupt saved notes fall through
                    // to the manifest notes instead of failing.
                    ReleaseNotes notes = (ReleaseNotes) (result instanceof Failure ? null : result);
                    if (notes != null && (!notes.items.isEmpty() || notes.title.length() > 0)) {
                        return notes;
                    }
                }
            }

            if (this.getLatestName().equals(currentVersion)) {
                List latestNotes = this.getLatestNotes();
                String latestTitle = updatePrefs.getString("latestTitle", "");
                if (latestTitle != null) {
                    title = latestTitle;
                }

                if (!latestNotes.isEmpty() || title.length() > 0) {
                    return new ReleaseNotes(currentVersion, title, latestNotes);
                }
            }
        }
        return null;
    }

    /**
     * Stores the latest notes under notesFor, keyed by latestName, so getChangelog can show them
     * after the update installs and the manifest values change. Nothing is saved without a name
     * and at least one note, and a blank title is replaced by one built from the version name.
     * commit writes synchronously, so the notes are on disk before an install replaces the
     * process.
     */
    public final void saveNotes() throws JSONException {
        String latestName = this.getLatestName();
        List latestNotes = this.getLatestNotes();
        if (latestName.length() == 0 || latestNotes.isEmpty()) {
            return;
        }

        JSONObject object = new JSONObject();
        SharedPreferences updatePrefs = this.updatePrefs;
        String title = "";
        String storedTitle = updatePrefs.getString("latestTitle", "");
        if (storedTitle != null) {
            title = storedTitle;
        }

        JSONObject payload = object.put("title",
                        TextUtils2.isBlank(title) ? "Обновление ".concat(latestName) : title)
                .put("items", new JSONArray(latestNotes));
        updatePrefs.edit().putString("notesFor", latestName).putString("notesJson", payload.toString()).commit();
    }

    /**
     * Maps status to a user-facing line, with progress shown while downloading. Statuses not
     * listed, such as "idle" and "current", fall through to the current-version text.
     */
    public final String getStatusText() {
        String status = this.status;
        switch (status) {
            case "downloading":
                return Strings.format(this.progress, "Загрузка ", "%");
            case "available":
                return "Доступно обновление ".concat(this.getLatestName());
            case "error":
                return "Не удалось проверить";
            case "ready":
                return "Доступно обновление ".concat(this.getLatestName());
            case "installing":
                return "";
            case "checking":
                return "";
            default:
                break;
        }
        return "Версия ".concat(this.getCurrentVersion());
    }

    /**
     * Accepts only the two known launcher package names and returns false for anything else.
     * checkSignatures returning 0 means the signatures match, and any exception, such as a missing
     * package, counts as not signed.
     */
    public final boolean isSignedBy(String packageName) {
        Context context = this.context;
        if (!packageName.equals("ru.brivotra.launcher") && !packageName.equals("ru.redesk.launcher")) {
            return false;
        }

        Object result;
        try {
            result = context.getPackageManager().checkSignatures(context.getPackageName(), packageName) == 0;
        } catch (Throwable e) {
            result = new Failure(e);
        }
        return (Boolean) (result instanceof Failure ? Boolean.FALSE : result);
    }

    /**
     * Updates status, detail and progress as three separate volatile writes, so a reader on
     * another thread may briefly see a mix of old and new values. In bridge mode an error's detail
     * is also posted to the main thread. The listener runs on the calling thread, often the I/O
     * executor.
     */
    public final void setStatus(int progress, String status, String detail) {
        this.status = status;
        this.statusDetail = detail;
        this.progress = progress;
        if (this.bridgeMode && status.equals("error")) {
            this.mainHandler.post(new MessageTask(this, detail, (byte) 5));
        }

        KeyCallback listener = this.statusListener;
        if (listener != null) {
            SettingsActivity activity = listener.activity;
            listener.onChanged();
        }
    }
}
