/*
 * Moves a previous launcher's backed-up preferences and files into this app and records progress
 * as text in a state file in the no-backup directory. needsMigration and getStatusForState read
 * that state through readState, which keeps it in cachedState. migrate first vets the peer package
 * and its provider with resolveMigrationStatus and writes "pending". It then unpacks the
 * provider's backup stream into a staging directory, moves the files, rewrites the preferences,
 * and stores the final status name through writeState. readState and writeState are synchronized
 * on the shared instance, so state reads and writes never interleave.
 */
package app.core;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Инструменты для миграции данных из прежнего лаунчера.
 */
@SuppressLint("ApplySharedPref")
public final class LauncherMigration {
    /**
     * Shared instance; the synchronized methods lock on it.
     */
    public static final LauncherMigration INSTANCE = new LauncherMigration();
    /**
     * Lazily built once; migrate casts its value to the Uri whose read-only stream supplies the
     * backup.
     */
    public static final SynchronizedLazy migrationUri = new SynchronizedLazy(new ProviderFactory2((byte) 18));
    /**
     * Last state read or written; null means readState must go to disk, and volatile makes a value
     * set under the lock visible to every thread.
     */
    public static volatile String cachedState = null;
    /** Callbacks waiting for the outcome of the running migration; SessionCloseTask hands them the status. */
    public static final ArrayList pendingTasks = new ArrayList();
    /** Handler on which migration outcomes are delivered. */
    public static final SynchronizedLazy authorityLazy = new SynchronizedLazy(new ProviderFactory2((byte) 19));

    /**
     * True only when running as the legacy launcher package, its legacy_handoff preferences have
     * released set, and the signing check against the newer launcher package passes.
     */
    public static boolean isLegacyHandoffDone(Context context) {
        // Throws NullPointerException early on a null context.
        context.getClass();
        if (!StringUtils2.areEqual(context.getPackageName(), "ru.brivotra.launcher"))
            return false;

        SharedPreferences sharedPreferences = context.getSharedPreferences("legacy_handoff", 0);

        return sharedPreferences.getBoolean("released", false) &&
                ApkUpdater.companion.updateInstance(context).isSignedBy("ru.redesk.launcher");
    }

    /**
     * Outside the newer launcher package this always answers fresh; otherwise the cache wins, then
     * the file, then whether the legacy package is installed. Example: with no file and no legacy
     * package, fresh is written and cached. With the legacy package present, pending is returned
     * without being written or cached, so the next call checks again.
     */
    public final synchronized String readState(Context context) {
        if (!StringUtils2.areEqual(context.getPackageName(), "ru.redesk.launcher")) {
            return "fresh";
        }

        String result = cachedState;
        if (result != null) return result;

        File file = new File(context.getNoBackupFilesDir(), "migration-v1");
        if (file.exists()) {
            // v1 format.
            Charset charset = Charsets.UTF_8;
            Object readString;
            try {
                // The whole file is returned verbatim, with no trimming, so it must equal exactly
                // one of the names compared in needsMigration.
                readString = FileUtils.readText(file, charset);
            } catch (Throwable throwable) {
                readString = new Failure(throwable);
            }

            if (readString instanceof Failure) {
                // Failed to read - treat the migration as pending.
                readString = "pending";
            }

            // A read failure is cached as pending, so the file is not read again until writeState
            // replaces the value.
            cachedState = (String) readString;
            return (String) readString;
        }

        // No state file yet: check whether the legacy launcher is installed.
        try {
            // Only NameNotFoundException counts as absence; the result itself is ignored.
            context.getPackageManager().getApplicationInfo("ru.brivotra.launcher", 512);
            // Legacy launcher is installed.
            return "pending";
        } catch (PackageManager.NameNotFoundException e) {
            // Not installed - mark as fresh.
            Object answer;
            try {
                // Once fresh is persisted, later calls read the file and never query the package
                // manager again, even if the legacy launcher is installed afterwards.
                writeState(context, "fresh");
                answer = "fresh";
            } catch (Throwable th) {
                answer = new Failure(th);
            }
            // A failed write turns into pending instead of propagating.
            return (String) (answer instanceof Failure ? "pending" : answer);
        } catch (Exception e2) {
            // Something else went wrong - assume the app is present.
            return "pending";
        }
    }

    /**
     * Нужна ли миграция.
     */
    public final boolean needsMigration(Context context) {
        context.getClass();
        Context applicationContext = context.getApplicationContext();
        applicationContext.getClass();

        // The application context makes the package-name check in readState see the app's own
        // package.
        String state = readState(applicationContext);
        // Only these terminal states stop migration; pending, any other status name, or unexpected
        // file text asks for it again.
        switch (state) {
            case "complete":
            case "fresh":
            case "SUCCESS":
            case "RECONNECT_ALICE":
                return false;
            default:
                return true;
        }
    }

    /**
     * Returns a non-null rejection status early, or the final status after a full restore; any
     * exception leaves the state at pending, so needsMigration keeps asking.
     */
    public final MigrationStatus migrate(Context context) throws PackageManager.NameNotFoundException, IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        MigrationStatus resolved = resolveMigrationStatus(context);
        if (resolved != null) return resolved;

        // Written before anything is touched, so an interrupted run is retried.
        writeState(context, "pending");
        // Staging is wiped and recreated so leftovers from an earlier run cannot mix in; the
        // finally block removes it on every exit path.
        File parentDir = new File(context.getNoBackupFilesDir(), "migration-stage");
        if (parentDir.exists()) {
            if (!FileUtils.deleteRecursively(parentDir)) {
                Logger2.throwIllegalState("Check failed.");
                return null;
            }
        }

        if (!parentDir.mkdir()) {
            Logger2.throwIllegalState("Check failed.");
            return null;
        }

        try {
            ContentResolver contentResolver = context.getContentResolver();
            Uri uri = (Uri) migrationUri.getValue();
            ParcelFileDescriptor openFileDescriptor = contentResolver.openFileDescriptor(uri, "r");
            if (openFileDescriptor != null) {
                ParcelFileDescriptor.AutoCloseInputStream autoCloseInputStream = new ParcelFileDescriptor.AutoCloseInputStream(openFileDescriptor);
                MediaCodecFactory f;
                try {
                    // Unpacks the stream into staging; the result carries the status flag
                    // (asyncEnabled), per-file preference maps (callbackThreadSupplier), and
                    // extracted files keyed by relative path (threadSupplier).
                    f = PrefsBackup.readBackup(autoCloseInputStream, parentDir, true);
                } catch (Throwable throwable) {
                    // The close failure is attached to the original throwable, which is then
                    // rethrown.
                    CloseableUtils.closeFinally(autoCloseInputStream, throwable);
                    throw throwable;
                }
                boolean invertOrientation = (boolean) f.asyncEnabled;
                Map files = (LinkedHashMap) f.callbackThreadSupplier;
                autoCloseInputStream.close();
                // The peer is vetted a second time after the whole backup has been read.
                MigrationStatus resolveMigrationStatus = resolveMigrationStatus(context);
                if (resolveMigrationStatus != null) {
                    return resolveMigrationStatus;
                }

                Map alice = (Map) MapUtils.getValue(files, "alice");
                Map map = alice;
                Object access = map.get("access");
                // A non-string access value is treated as no token.
                final String s = access instanceof String ? (String) access : null;
                if (s != null) {
                    // A blank token, or a token together with the set flag, aborts the run before
                    // any file or preference is touched.
                    if (StringUtils.isBlank(s) || invertOrientation) {
                        throw new IllegalArgumentException("Failed requirement.");
                    }

                    // Re-encrypt the access token for this app before restoring preferences.
                    map.put("access", CloudClient.encryptToken(s, false));
                }

                Map backupFiles = (LinkedHashMap) f.threadSupplier;
                for (Map.Entry entry : (Set<Map.Entry>) backupFiles.entrySet()) {
                    String str = (String) entry.getKey();
                    File file = (File) entry.getValue();
                    // Relative paths decide the root: background-photos/a.jpg goes to
                    // cacheDir/background-photos/a.jpg, and every other path goes under filesDir.
                    File baseDir = StringUtils3.startsWith(str, "background-photos/", false) ? context.getCacheDir() : context.getFilesDir();

                    File destination = new File(baseDir, str);
                    File parentFile = destination.getParentFile();
                    if (parentFile == null) {
                        throw new IllegalStateException("Required value was null.");
                    }

                    if (!parentFile.isDirectory() && !parentFile.mkdirs()) {
                        throw new IllegalStateException("Check failed.");
                    }

                    // A failed rename throws, and files moved by earlier iterations stay where
                    // they were moved.
                    if (!file.renameTo(destination)) {
                        throw new IllegalStateException("Check failed.");
                    }
                }

                for (Map.Entry entry : (Set<Map.Entry>) files.entrySet()) {
                    String key2 = (String) entry.getKey();
                    Map map2 = (Map) entry.getValue();
                    // clear() makes each restored preferences file replace its old contents
                    // instead of merging; files absent from the backup are left alone.
                    SharedPreferences.Editor editor = context.getSharedPreferences(key2, 0).edit().clear();
                    for (Map.Entry entry3 : (Set<Map.Entry>) map2.entrySet()) {
                        key2 = (String) entry3.getKey();
                        Object value = entry3.getValue();
                        editor.getClass();
                        // An unsupported value type throws before commit, so that file's edits are
                        // dropped while earlier files stay committed.
                        putPreference(editor, key2, value);
                    }

                    // commit is synchronous, so a failed write surfaces here rather than later.
                    if (!editor.commit()) {
                        throw new IllegalStateException("Check failed.");
                    }
                }

                // The restored token must read back as the original one.
                if (s != null) {
                    String str = CloudClient.getAccessToken(context);
                    if (!str.equals(s)) {
                        throw new IllegalStateException("Check failed.");
                    }
                }

                // The flag picks the reconnect status over SUCCESS; storing the enum name makes
                // needsMigration return false afterwards.
                MigrationStatus info = invertOrientation ? MigrationStatus.RECONNECT_ALICE : MigrationStatus.SUCCESS;
                writeState(context, info.name());
                return info;
            } else {
                throw new IllegalStateException("Required value was null.");
            }
        } finally {
            FileUtils.deleteRecursively(parentDir);
        }
    }

    /**
     * Writes to a sibling .new file, syncs, closes, then renames it over migration-v1, so readers
     * see either the old or the new text, never a partial write. The cache changes only after the
     * rename succeeds.
     */
    public final synchronized void writeState(Context context, String state) throws IOException {

        File parentDir = new File(context.getNoBackupFilesDir(), "migration-v1");
        File state2 = new File(parentDir.getParentFile(), "migration-v1.new");

        FileOutputStream fileOutputStream = new FileOutputStream(state2);
        try {
            Charset charset = Charsets.UTF_8;
            fileOutputStream.write(state.getBytes(charset));
            // Forces the bytes to storage before the rename publishes them.
            fileOutputStream.getFD().sync();
        } catch (Throwable throwable) {
            CloseableUtils.closeFinally(fileOutputStream, throwable);
            throw throwable;
        }
        fileOutputStream.close();

        if (!state2.renameTo(parentDir)) {
            throw new IllegalStateException("Check failed.");
        }

        cachedState = state;
    }

    /**
     * Получить статус миграции для её текущего состояния.
     *
     */
    public final MigrationStatus getStatusForState(Context context) {
        // Scans the entries in order for a name equal to the stored text and returns null when
        // none matches.
        context = context.getApplicationContext();
        context.getClass();

        String state = readState(context);
        MigrationStatus status = null;
        EntryList iterable = MigrationStatus.entries;
        iterable.getClass();
        Iterator iterator = iterable.iterator();
        while (true) {
            if (iterator.hasNext()) {
                Object next = iterator.next();
                if (StringUtils2.areEqual(((MigrationStatus) next).name(), state)) {
                    status = (MigrationStatus) next;
                    break;
                }
            } else {
                break;
            }
        }
        return status;
    }

    /**
     * Maps each boxed type to its typed putter. A Set is copied element by element as strings, so
     * a null element throws NullPointerException and a non-string element throws
     * ClassCastException. Any other type, such as Double, reaches the invalid-type error.
     */
    public static void putPreference(SharedPreferences.Editor editor, String str, Object obj) {
        if (obj instanceof Boolean) {
            editor.putBoolean(str, (Boolean) obj);
        } else if (obj instanceof Integer) {
            editor.putInt(str, ((Number) obj).intValue());
        } else if (obj instanceof Long) {
            editor.putLong(str, ((Number) obj).longValue());
        } else if (obj instanceof Float) {
            editor.putFloat(str, ((Number) obj).floatValue());
        } else if (obj instanceof String) {
            editor.putString(str, (String) obj);
        } else if (obj instanceof Set) {
            Iterable iterable = (Iterable) obj;
            ArrayList list = new ArrayList(CollectionUtils.sizeOrDefault(iterable));
            for (Object item : iterable) {
                item.getClass();
                list.add((String) item);
            }
            editor.putStringSet(str, ListUtils.toSet(list));
        } else {
            Logger2.throwIllegalState("Invalid preference type");
        }
    }

    /**
     * Null means the migration may proceed. A missing provider yields UPDATE_LEGACY; every other
     * failed check yields SIGNATURE_MISMATCH. A missing legacy package throws
     * NameNotFoundException to the caller.
     */
    public static MigrationStatus resolveMigrationStatus(Context context) throws PackageManager.NameNotFoundException {
        if (StringUtils2.areEqual(context.getPackageName(), "ru.redesk.launcher")) {
            if (ApkUpdater.companion.updateInstance(context).isSignedBy("ru.brivotra.launcher")) {
                PackageManager packageManager = context.getPackageManager();
                ProviderInfo resolveContentProvider = packageManager.resolveContentProvider("ru.brivotra.launcher.migration", 0);
                if (resolveContentProvider == null) return MigrationStatus.UPDATE_LEGACY;

                // The migration provider must belong to the legacy launcher alone and be protected by its permission.
                int uid = packageManager.getApplicationInfo("ru.brivotra.launcher", 0).uid;
                if (StringUtils2.areEqual(resolveContentProvider.authority, "ru.brivotra.launcher.migration") && StringUtils2.areEqual(resolveContentProvider.packageName, "ru.brivotra.launcher") && resolveContentProvider.applicationInfo.uid == uid) {
                    String[] packagesForUid = packageManager.getPackagesForUid(uid);
                    // The uid must map to exactly one package, which excludes shared-uid packages.
                    // Both permissions must be the migration permission, the provider must be
                    // exported, and it must not grant URI permissions.
                    boolean matches = StringUtils2.areEqual(packagesForUid != null && packagesForUid.length == 1 ? packagesForUid[0] : null, "ru.brivotra.launcher") && StringUtils2.areEqual(resolveContentProvider.readPermission, "ru.brivotra.launcher.permission.MIGRATION") && StringUtils2.areEqual(resolveContentProvider.writePermission, "ru.brivotra.launcher.permission.MIGRATION") && resolveContentProvider.exported && !resolveContentProvider.grantUriPermissions;
                    if (matches) return null;
                }

                return MigrationStatus.SIGNATURE_MISMATCH;
            }
        }

        return MigrationStatus.SIGNATURE_MISMATCH;
    }
}
