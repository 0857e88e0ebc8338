/*
 * Packs several unrelated jobs into one ValueProvider: the kind byte picks the job, and first,
 * second and third are untyped arguments that each branch casts to the types it expects. Kind 0
 * loads an app's TV banner through a disk cache, kinds 1 to 6 act on MainActivity or
 * SettingsActivity, and any other kind cancels a pending runnable and an animator. Every
 * throwable, checked ones included, leaves execute unchecked through sneakyThrow.
 */
package app.core;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import ru.brivotra.launcher.MainActivity;
import ru.brivotra.launcher.SettingsActivity;

public final class BackgroundTask implements ValueProvider {
   /**
    * Selects the branch in execute; any value not matched by cases 0 to 6 falls to the cancel
    * branch.
    */
   public final byte kind;
   public final Object first, second, third;

   public BackgroundTask(Object first, Object second, Object third, byte kind) {
      this.kind = kind;
      this.first = first;
      this.second = second;
      this.third = third;
   }

   /**
    * Overload with a different parameter order; the String still lands in third, which branches
    * such as case 1 read as a String.
    */
   public BackgroundTask(Object first, String third, Object second, byte kind) {
      this.kind = kind;
      this.first = first;
      this.third = third;
      this.second = second;
   }

   @Override
   public final Object getValue() {
      try {
         Bitmap bitmap = null;
         switch(this.kind) {
            case 0:
               AppIconLoader loader = (AppIconLoader) this.first;
               AppEntry appEntry = (AppEntry) this.second;
               String key = (String) this.third;
               byte[] marker = AppIconLoader.marker;

               // The cache key includes the version code and the last update time, so after a
               // package update the old entry is no longer looked up.
               VersionInfo packageVersion = loader.getPackageVersion(appEntry.getPackageName());

               ConcurrentHashMap.KeySetView failedKeys = loader.failedKeys;
               PackageManager packageManager = loader.packageManager;

               String cacheKey = "bn1:" + appEntry.id + ":" + packageVersion.versionCode + ":" + packageVersion.lastUpdateTime;
               DiskLruCache diskLruCache = loader.labelCache;

               // A cached file is checked for the no-banner marker first. If that check fails, or
               // the file is not the marker, the file is decoded as an image.
               File file = diskLruCache.getFile(cacheKey);
               if (file != null) {
                  // A 4-byte entry is the marker for an app that has no banner
                  if (file.length() == 4) {
                     Object matches;
                     try {
                        // A read error becomes a Failure, which skips the marker check and falls
                        // through to decoding.
                        matches = Arrays.equals(FileUtils.readBytes(file), marker);
                     } catch (Throwable th) {
                        matches = new Failure(th);
                     }
                     if (!(matches instanceof Failure)) {
                        if ((Boolean) matches) {
                           failedKeys.getClass();
                           failedKeys.add(key);
                           // bitmap is still null here, so the caller gets null and the key stays
                           // in failedKeys.
                           return bitmap;
                        }
                     }
                  }

                  Object result;
                  try {
                     String path = file.getPath();
                     BitmapFactory.Options opts = new BitmapFactory.Options();
                     opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
                     result = BitmapFactory.decodeFile(path, opts);
                  } catch (Throwable th) {
                     result = new Failure(th);
                  }
                  Bitmap decoded = (Bitmap) (result instanceof Failure ? null : result);
                  if (decoded != null) return decoded;
                  // When a cached file cannot be decoded it is deleted, and the banner is rebuilt
                  // below from the package.
                  diskLruCache.removeFile(cacheKey);
               }

               // If the component no longer exists, getActivityInfo throws
               // PackageManager.NameNotFoundException, which propagates unchecked.
               ActivityInfo activityInfo = packageManager.getActivityInfo(appEntry.componentName, 0);
               activityInfo.getClass();

               Drawable banner = activityInfo.loadBanner(packageManager);
               if (banner == null) {
                  // Falls back to the application-level banner when the activity declares none.
                  banner = activityInfo.applicationInfo.loadBanner(packageManager);
               }
               if (banner != null) {
                  // The banner is drawn into a fixed 320x180 ARGB bitmap, whatever the drawable's
                  // own size.
                  bitmap = Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888);
                  Canvas canvas = new Canvas(bitmap);
                  banner.setBounds(0, 0, 320, 180);
                  banner.draw(canvas);
                  try {
                     ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(20480);
                     // WEBP_LOSSY exists only from API 30, where plain WEBP is deprecated. Quality
                     // 90 is used, and the stream starts at 20480 bytes and grows as needed.
                     if (bitmap.compress(Build.VERSION.SDK_INT >= 30 ? Bitmap.CompressFormat.WEBP_LOSSY : Bitmap.CompressFormat.WEBP, 90, byteArrayOutputStream)) {
                        byte[] byteArray = byteArrayOutputStream.toByteArray();
                        byteArray.getClass();
                        diskLruCache.putBytes(cacheKey, byteArray);
                     }
                  } catch (Throwable th2) {
                  }
               } else {
                  // Writing the marker lets later calls return early without asking the package
                  // manager again.
                  diskLruCache.putBytes(cacheKey, marker);
                  failedKeys.getClass();
                  failedKeys.add(key);
               }
               return bitmap;

            case 1:
               MainActivity mainActivity = (MainActivity) this.first;
               String message = (String) this.third,
                     target = (String) this.second;

               // Shows the action dialog; the CallbackTask of kind 1 gets the target string. The
               // dialog is kept in activeDialog so the activity can reach it later.
               Dialog dialog = DialogFactory.showActionDialog(DialogFactory.INSTANCE, mainActivity, "Продлить на 30 мин", message, ImagePlaceholder.DEFAULT, new CallbackTask((byte) 1, target, mainActivity), 40);
               mainActivity.activeDialog = dialog;

               // A DismissListener of kind 8 is attached, which receives both the activity and
               // this dialog.
               dialog.setOnDismissListener(new DismissListener(mainActivity, dialog, (byte) 8));
               return Unit.INSTANCE;

            case 2:
               MainActivity mainActivity3 = (MainActivity) this.first;
               AppEntry entry = (AppEntry) this.second;

               AppFolder appFolder = (AppFolder) this.third;

               LibraryStore library = mainActivity3.library;
               // Library must be initialized before this task runs; otherwise throwUninitialized
               // is called, and if it returns, throw null raises a NullPointerException.
               if (library == null) {
                  StringUtils2.throwUninitialized("library");
                  throw null;
               }
               library.addAppToFolder(entry.id, appFolder.id);

               mainActivity3.refreshScreens();
               return Unit.INSTANCE;

            case 3:
               SettingsActivity settingsActivity = (SettingsActivity) this.first;
               SettingsActionTask settingsActionTask = (SettingsActionTask) this.second;
               NewsPreset news = (NewsPreset) this.third;

               // The actual work is posted to the UI thread, so this branch itself may run on any
               // thread.
               settingsActivity.runOnUiThread(new DispatchTask(settingsActionTask, settingsActivity, news, (byte) 0));
               return Unit.INSTANCE;

            case 4:
               Set hiddenRails = (Set) this.first;
               String railId = (String) this.third;

               SettingsActivity settingsActivity2 = (SettingsActivity) this.second;

               // Toggles membership: add returns false when the rail is already hidden, and then
               // it is removed instead.
               if (!hiddenRails.add(railId)) {
                  hiddenRails.remove(railId);
               }
               // The same set object is written back, then the settings UI is refreshed and the
               // current section redrawn.
               settingsActivity2.getPrefs().edit().putStringSet("hiddenRails", hiddenRails).apply();

               settingsActivity2.refreshUi();
               settingsActivity2.showSection();
               return Unit.INSTANCE;

            case 5:
               SettingsActivity settingsActivity4 = (SettingsActivity) this.first;
               CommunityTheme communityTheme = (CommunityTheme) this.second;
               SharedThemeResult sharedThemeResult = (SharedThemeResult) this.third;

               SharedThemes.applyTheme(settingsActivity4, communityTheme);
               settingsActivity4.refreshUi();

               LauncherView launcherView = settingsActivity4.activePreview;
               // The preview override is cleared so that the preview follows the theme just
               // applied.
               if (launcherView != null) launcherView.setPreviewThemeOverride(null);

               settingsActivity4.applyBackground(true);
               settingsActivity4.accessStatus = "Применена тема «" + communityTheme.themeName + "» (" + sharedThemeResult.code + ")";
               // The section is redrawn only while the activity is alive and the top of navStack
               // is the themes screen; otherwise only the status text is updated.
               if (settingsActivity4.isDestroyed() || !StringUtils2.areEqual(ListUtils.lastOrNull(settingsActivity4.navStack), "themes")) return Unit.INSTANCE;
               settingsActivity4.showSection();
               return Unit.INSTANCE;

            case 6:
               SettingsActivity settingsActivity3 = (SettingsActivity) this.first;
               TaggedValue2 backupResult = (TaggedValue2) this.second;
               ValueProvider valueProvider = (ValueProvider) this.third;

               // The provider runs only when the cloud section is showing, no PIN is pending and
               // ActivationCache confirms the link; in every other case this is a no-op.
               if (settingsActivity3.isCloudSection() && !settingsActivity3.pinRequired) {
                  if (ActivationCache.isLinkedToBackup(settingsActivity3, backupResult)) valueProvider.execute();
               }
               return Unit.INSTANCE;

            default:
               Holder holder = (Holder) this.first;
               ValueAnimator valueAnimator = (ValueAnimator) this.second;

               View view = (ImageView) this.third;

               // Holder carries the pending Runnable. It is removed from the view's queue and then
               // cleared, so a second cancel does nothing.
               Runnable runnable = (Runnable) holder.value;
               if (runnable != null) {
                  view.removeCallbacks(runnable);
                  holder.value = null;
               }
               // The animator is optional; null means there is nothing to stop.
               if (valueAnimator != null) valueAnimator.cancel();
               return Unit.INSTANCE;
         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   // Rethrows checked exceptions without declaring them
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to T is erased, so the original throwable is thrown unchanged. T is inferred as
      // RuntimeException at the call site, which lets execute write throw sneakyThrow(...) without
      // declaring checked exceptions.
      throw (T) thrown;
   }
}
