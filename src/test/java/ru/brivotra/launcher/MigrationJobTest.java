/*
 * Checks the round trip of a settings export: a value is written to the "home" preferences,
 * exported to a zip in the cache directory, then overwritten, and MigrationActivity must restore
 * it. The static export field is the shared state: the test sets it before anything reads through
 * the provider, and LegacyProvider.openFile serves that file. Between export and import the
 * package manager is rearranged so the migration authority belongs to a legacy package that shares
 * this app's signature and guards the provider with a permission. The test then polls the main
 * looper until the activity starts its next screen, and checks the state, the restored value and
 * that screen.
 */
package ru.brivotra.launcher;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

import app.core.LauncherMigration;

/**
 * The legacy launcher's export (MigrationProvider.writeMigrationData) is read back by
 * MigrationActivity (LauncherMigration.migrate) through the legacy provider, once its package, signature and
 * provider permissions check out; the settings return to what was exported.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MigrationJobTest {
    /**
     * Set by the test before the provider is built, and read by openFile, so it must point at the
     * finished export before any read; being static, it outlives a single test in the same JVM.
     */
    static File export;

    /** The legacy app's provider, serving the export it made. */
    public static class LegacyProvider extends ContentProvider {
        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Every URI and mode gets the same file, opened read-only; if the file is absent the
            // open throws FileNotFoundException back to the reader.
            return ParcelFileDescriptor.open(export, ParcelFileDescriptor.MODE_READ_ONLY);
        }
        /**
         * Returning true lets the provider be created; the remaining operations are stubs because
         * the import path here only opens the file.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void legacyExportIsImported() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // grid is exported and list replaces it afterwards, so reading grid at the end can only
        // come from the import.
        app.getSharedPreferences("home", 0).edit().putString("layout", "grid").commit();
        export = new File(app.getCacheDir(), "export.zip");
        // MODE_TRUNCATE empties a file left by an earlier run, and try-with-resources closes the
        // descriptor so the whole zip is on disk before the provider serves it.
        try (ParcelFileDescriptor.AutoCloseOutputStream out = new ParcelFileDescriptor.AutoCloseOutputStream(ParcelFileDescriptor.open(export,
                ParcelFileDescriptor.MODE_WRITE_ONLY | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE))) {
            MigrationProvider.writeMigrationData(app, out);
        }
        app.getSharedPreferences("home", 0).edit().putString("layout", "list").commit();

        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // The same Signature is put on this app and on the legacy package, so a check comparing
        // their signing sets finds them equal.
        Signature signature = new Signature("30820122300d06092a");
        pm.getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{signature};
        PackageInfo legacy = new PackageInfo();
        legacy.packageName = "ru.brivotra.launcher";
        legacy.signatures = new Signature[]{signature};
        legacy.applicationInfo = new ApplicationInfo();
        legacy.applicationInfo.packageName = legacy.packageName;
        legacy.applicationInfo.uid = 10123;
        pm.installPackage(legacy);
        // Maps the uid to the package so a lookup of the package behind uid 10123 resolves to the
        // legacy package.
        pm.setPackagesForUid(10123, legacy.packageName);
        ProviderInfo provider = new ProviderInfo();
        provider.authority = "ru.brivotra.launcher.migration";
        provider.packageName = legacy.packageName;
        provider.name = LegacyProvider.class.getName();
        provider.applicationInfo = legacy.applicationInfo;
        // One permission guards both reads and writes, matching the permission check the import is
        // expected to pass.
        provider.readPermission = provider.writePermission = "ru.brivotra.launcher.permission.MIGRATION";
        provider.exported = true;
        pm.removeProvider(new ComponentName(app, MigrationProvider.class)); // the authority is the legacy app's
        pm.addOrUpdateProvider(provider);
        // Creating the provider with this ProviderInfo registers it under the authority, so
        // opening a file on that authority reaches LegacyProvider.openFile.
        Robolectric.buildContentProvider(LegacyProvider.class).create(provider);

        LauncherMigration.cachedState = null; // a state cached by an earlier test in this JVM
        // With the cache cleared, readState reads the stored value, which must still be pending
        // before the activity runs.
        assertEquals("pending", LauncherMigration.INSTANCE.readState(app));
        MigrationActivity activity = Robolectric.buildActivity(MigrationActivity.class).setup().get();
        android.content.Intent next = null;
        // Polls up to 100 rounds of 50 ms, about five seconds, idling the main looper each round
        // so work posted back by the import runs; it stops once an activity start is recorded,
        // otherwise next stays null.
        for (int i = 0; i < 100 && (next = shadowOf(activity).getNextStartedActivity()) == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The state must have moved from pending to SUCCESS by the time the next screen was
        // started.
        assertEquals("SUCCESS", LauncherMigration.INSTANCE.readState(app));
        assertEquals("grid", app.getSharedPreferences("home", 0).getString("layout", null));
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
