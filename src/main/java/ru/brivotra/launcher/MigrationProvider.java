/*
 * Exposes a content provider through which one verified caller package can pull an export of this
 * launcher's preferences and files, or ask it to give up the home role. Every entry point first
 * runs getVerifiedContext, which throws SecurityException unless all caller checks pass. openFile
 * returns the read end of a reliable pipe and queues BackgroundTask3 on the IO executor with the
 * write end, this provider and the context, while exportInProgress lets only one export run at a
 * time. writeMigrationData snapshots every preference section under the ProfileStore lock, swaps
 * in unsealed and decrypted tokens, collects eligible files and streams everything through
 * PrefsBackup.writeBackup. The query, insert, update and delete methods do nothing beyond a null
 * check.
 */
package ru.brivotra.launcher;

import android.accessibilityservice.AccessibilityService;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import app.core.BackgroundTask3;
import app.core.BackgroundTask5;
import app.core.CollectionUtils;
import app.core.CompanionServer;
import app.core.CloudClient;
import app.core.DialogFactory;
import app.core.HomeKitServer;
import app.core.LauncherMigration;
import app.core.MapUtils;
import app.core.MathUtils;
import app.core.Prefs;
import app.core.PrefsBackup;
import app.core.ProfileStore;
import app.core.ShoreExecutors;
import app.core.StringUtils;
import app.core.StringUtils2;

public final class MigrationProvider extends ContentProvider {
   /**
    * Guards against concurrent exports: openFile sets it with compareAndSet, so a second open
    * while it is true fails with FileNotFoundException; in this class it is cleared only when
    * setting up the pipe throws.
    */
   public final AtomicBoolean exportInProgress = new AtomicBoolean();

   /**
    * Works in three steps: a locked snapshot of every section in PrefsBackup.SECTIONS, token
    * rewriting on that snapshot, then file collection. Throws IllegalStateException when migration
    * or restore is locked, when the stored access token changed after the snapshot, or when an
    * exported directory is linked or unreadable.
    */
   public static void writeMigrationData(Context context, ParcelFileDescriptor.AutoCloseOutputStream stream) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
      Map sections;
      // Holding the ProfileStore lock keeps the lock flags and all sections consistent with each
      // other while they are read; the remaining work runs on the private copy after the lock is
      // released.
      synchronized(ProfileStore.instance) {
         if (StringUtils2.migrationLocked || StringUtils2.restoreLocked) {
            throw new IllegalStateException("Check failed.");
         }

         Iterable sectionNames = PrefsBackup.SECTIONS;
         // Sizes the outer map for the number of sections, never below 16.
         int capacity = MathUtils.mapCapacity(CollectionUtils.collectionSize(sectionNames));
         Map snapshot = new LinkedHashMap(capacity < 16 ? 16 : capacity);
         Iterator sectionIterator = sectionNames.iterator();

         while(sectionIterator.hasNext()) {
            Object sectionName = sectionIterator.next();
            // Each section is the SharedPreferences file of that name, read with getAll and copied
            // entry by entry into an insertion-ordered map.
            Map<String, ?> all = context.getSharedPreferences((String)sectionName, 0).getAll();
            all.getClass();
            int entryCapacity = MathUtils.mapCapacity(all.size());
            Map values = new LinkedHashMap(entryCapacity);
            Iterator entryIterator = all.entrySet().iterator();

            while(entryIterator.hasNext()) {
               Map.Entry entry = (Map.Entry)entryIterator.next();
               Object key = entry.getKey();
               Object value = entry.getValue();
               // A null value aborts the whole export rather than writing a partial section.
               if (value == null) {
                  throw new IllegalArgumentException("Required value was null.");
               }

               values.put(key, value);
            }

            snapshot.put(sectionName, values);
         }

         sections = new LinkedHashMap(snapshot);
      }

      SharedPreferences alicePrefs = context.getSharedPreferences("alice", 0);
      // MapUtils.getValue is used for sections that must exist; a sealed token is unsealed on a
      // copy of the smarthome section, so the export carries the unsealed form while the map as
      // read stays untouched.
      Map smartHome = (Map)MapUtils.getValue(sections, "smarthome");
      if (smartHome.containsKey("sealedToken")) {
         Map unsealed = new LinkedHashMap(smartHome);
         DialogFactory.tokenCodec.unseal(unsealed);
         sections.put("smarthome", unsealed);
      }

      String accessToken = (String)((Map)MapUtils.getValue(sections, "alice")).get("access");
      // Compares the snapshot's access token with the live preference; if another writer changed
      // it after the lock was released, the export stops instead of sending a stale value.
      if (!StringUtils2.areEqual(alicePrefs.getString("access", (String)null), accessToken)) {
         throw new IllegalStateException("Check failed.");
      } else {
         boolean tokenDropped = false;
         if (accessToken != null) {
            // The value from CloudClient.decryptToken replaces the stored one under the same
            // key; when it is null or blank the key is left out and tokenDropped is set, e.g. a
            // result of "  " gives an alice section without access and tokenDropped true.
            String decrypted = CloudClient.decryptToken(accessToken);
            Map alice = (Map)MapUtils.getValue(sections, "alice");
            alice.getClass();
            LinkedHashMap aliceCopy = new LinkedHashMap(alice);
            aliceCopy.remove("access");
            if (decrypted == null || StringUtils.isBlank(decrypted)) {
               tokenDropped = true;
            }

            if (!tokenDropped) {
               aliceCopy.put("access", decrypted);
            }

            sections.put("alice", aliceCopy);
         }

         LinkedHashMap files = new LinkedHashMap();
         // Canonical form of the files directory, so the later equality checks against
         // getCanonicalFile compare like with like.
         File filesDir = context.getFilesDir().getCanonicalFile();

         // Only regular files that are not reached through links are exported
         for (String name : (Set<String>)PrefsBackup.EXCLUDED_FILES) {
            // Names in EXCLUDED_FILES are looked up directly in the files directory and keyed by
            // their bare name; missing ones are simply absent from the map.
            File file = new File(filesDir, name);
            if (file.isFile() && file.equals(file.getCanonicalFile())) {
               files.put(name, file);
            }
         }

         for (String dirName : (List<String>)PrefsBackup.FILE_DIRS) {
            // Only background-photos is resolved under the cache directory; every other entry of
            // FILE_DIRS lives under the files directory.
            File baseDir = StringUtils2.areEqual(dirName, "background-photos") ? context.getCacheDir().getCanonicalFile() : filesDir;
            File dir = new File(baseDir, dirName);
            if (!dir.exists()) {
               continue;
            }

            // Unlike single files, which are skipped, a linked directory aborts the export.
            if (!dir.equals(dir.getCanonicalFile())) {
               throw new IllegalStateException("Check failed.");
            }

            File[] children = dir.listFiles();
            // listFiles returns null when the directory cannot be read, which also aborts.
            if (children == null) {
               throw new IllegalStateException("Required value was null.");
            }

            for (File child : children) {
               // Only direct children are taken, keyed as dirName/childName, e.g.
               // background-photos/a.jpg; subdirectories fail isFile, and
               // PrefsBackup.isAllowedFile can reject a name first.
               String relativePath = dirName + "/" + child.getName();
               if (PrefsBackup.isAllowedFile(relativePath) && child.isFile() && child.equals(child.getCanonicalFile())) {
                  files.put(relativePath, child);
               }
            }
         }

         // BackgroundTask5 receives the rewritten snapshot together with the alice prefs, the
         // original access token, the smarthome map as read, and the context.
         PrefsBackup.writeBackup(stream, sections, files, tokenDropped, new BackgroundTask5(sections, alicePrefs, accessToken, smartHome, context, (byte)0));
      }
   }

   /**
    * Returns the application context only when neither lock flag is set, this app has the expected
    * package name, the caller holds the migration permission and its uid maps to exactly one
    * package; any exception, including checked ones from getApplicationInfo, is rethrown unchanged
    * through sneakyThrow.
    */
   public final Context getVerifiedContext() {
      try {
         Context context = this.getContext();
         if (context == null) {
            throw new IllegalStateException("Required value was null.");
         } else {
            Context appContext = context.getApplicationContext();
            int callingUid = Binder.getCallingUid();
            PackageManager packageManager = appContext.getPackageManager();
            if (!StringUtils2.migrationLocked && !StringUtils2.restoreLocked && StringUtils2.areEqual(appContext.getPackageName(), "ru.brivotra.launcher") && appContext.checkCallingPermission("ru.brivotra.launcher.permission.MIGRATION") == 0) {
               String[] packages = packageManager.getPackagesForUid(callingUid);
               String callerPackage;
               // A uid shared by several packages yields null here, so it can never pass the
               // package check.
               if (packages != null && packages.length == 1) {
                  callerPackage = packages[0];
               } else {
                  callerPackage = null;
               }

               // The caller must be the single legacy launcher package signed with the same key
               if (StringUtils2.areEqual(callerPackage, "ru.redesk.launcher") && packageManager.getApplicationInfo("ru.redesk.launcher", 0).uid == callingUid && packageManager.checkSignatures(appContext.getApplicationInfo().uid, callingUid) == 0) {
                  return appContext;
               }
            }

            throw new SecurityException();
         }
      } catch (Throwable e) {
         throw sneakyThrow(e);
      }
   }

   /**
    * Accepts only releaseHome with no argument and no extras; anything else throws
    * SecurityException. The work runs under this app's own identity, restored in finally, and is
    * refused while Prefs.isHomeLocked reports true.
    */
   @Override
   public final Bundle call(String method, String arg, Bundle extras) {
      method.getClass();
      Context context = this.getVerifiedContext();
      if (method.equals("releaseHome") && arg == null && extras == null) {
         long identity = Binder.clearCallingIdentity();

         Bundle result;
         try {
            if (Prefs.isHomeLocked(context)) {
               throw new SecurityException();
            }

            // Clears this package's preferred activities so it stops being the chosen home, then
            // records released in legacy_handoff with commit, so the flag is written before
            // success is reported; a failed commit throws.
            context.getPackageManager().clearPackagePreferredActivities(context.getPackageName());
            boolean committed = context.getSharedPreferences("legacy_handoff", 0).edit().putBoolean("released", true).commit();
            if (!committed) {
               throw new IllegalStateException("Check failed.");
            }

            // Disables the connected accessibility service if one is attached.
            AccessibilityService service = HomeButtonService.connectedService;
            if (service != null) {
               service.disableSelf();
            }

            // When the boot receiver's enabled setting is 1 or yaos mode is on, its setting is
            // reset and the home service stopped.
            if (context.getPackageManager().getComponentEnabledSetting(new ComponentName(context, YaosBootReceiver.class)) == 1 || DialogFactory.yaosHomeActive) {
               PackageManager packageManager = context.getPackageManager();
               ComponentName receiver = new ComponentName(context, YaosBootReceiver.class);
               packageManager.setComponentEnabledSetting(receiver, 0, 1);
               Intent homeService = new Intent(context, YaosHomeService.class);
               context.stopService(homeService);
            }

            // The servers stop last; the returned bundle carries released true.
            CompanionServer.INSTANCE.stopServer();
            HomeKitServer.stop();
            result = new Bundle();
            result.putBoolean("released", true);
         } finally {
            Binder.restoreCallingIdentity(identity);
         }

         return result;
      } else {
         throw new SecurityException();
      }
   }

   /**
    * Deleting is not supported; after the null check it always reports zero rows.
    */
   @Override
   public final int delete(Uri uri, String selection, String[] selectionArgs) {
      uri.getClass();
      return 0;
   }

   @Override
   public final String getType(Uri uri) {
      uri.getClass();
      return null;
   }

   @Override
   public final Uri insert(Uri uri, ContentValues values) {
      uri.getClass();
      return null;
   }

   @Override
   public final boolean onCreate() {
      return true;
   }

   /**
    * Serves only LauncherMigration.migrationUri in mode r; any other URI or mode throws
    * SecurityException, and a request while an export is running throws FileNotFoundException.
    */
   @Override
   public final ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
      uri.getClass();
      mode.getClass();
      Context context = this.getVerifiedContext();
      Uri migrationUri = (Uri)LauncherMigration.migrationUri.getValue();
      migrationUri.getClass();
      if (uri.equals(migrationUri) && mode.equals("r")) {
         if (!this.exportInProgress.compareAndSet(false, true)) {
            throw new FileNotFoundException();
         } else {
            try {
               // The caller gets pipe[0] at once while BackgroundTask3 fills pipe[1] on the IO
               // executor, so data is read as it is produced; a reliable pipe also lets the reader
               // learn whether the writer closed with an error.
               ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createReliablePipe();
               pipe.getClass();
               ParcelFileDescriptor readSide = pipe[0];
               ParcelFileDescriptor writeSide = pipe[1];
               ShoreExecutors.ioExecutor.execute(new BackgroundTask3(writeSide, this, context));
               readSide.getClass();
               return readSide;
            } catch (Throwable e) {
               // Only a setup failure clears the flag here; on success it stays set.
               this.exportInProgress.set(false);
               throw sneakyThrow(e);
            }
         }
      } else {
         throw new SecurityException();
      }
   }

   @Override
   public final Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
      uri.getClass();
      return null;
   }

   @Override
   public final int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
      uri.getClass();
      return 0;
   }

   // Rethrows any throwable, checked or not, without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T)thrown;
   }
}
