package ru.brivotra.launcher;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.util.LruCache;

import java.io.File;
import java.util.Iterator;

import app.core.ActivationPostTask;
import app.core.AppStyle;
import app.core.CrashReporter;
import app.core.DialogFactory;
import app.core.FileUtils;
import app.core.IconHelper;
import app.core.InputCategories;
import app.core.LauncherMigration;
import app.core.NowPlayingHolder;
import app.core.OnlineWallpapers;
import app.core.PatternWrapper;
import app.core.Result2;
import app.core.ShoreExecutors;
import app.core.StringUtils;
import app.core.StringUtils2;
import app.core.WallpaperLoader;

public final class RedeskApp extends Application {
   public volatile boolean isMainProcess = true;

   public static void clearLightCaches() {
      try {
         DialogFactory.trimCaches();
      } catch (Throwable e) {
      }

      try {
         OnlineWallpapers.clearBitmapCache();
      } catch (Throwable e) {
      }

      try {
         WallpaperLoader.bitmapCache.evictAll();
      } catch (Throwable e) {
      }

      try {
         NowPlayingHolder.clearNowPlayingCaches();
      } catch (Throwable e) {
      }
   }

   public static void clearMemoryCaches() {
      clearLightCaches();

      try {
         IconHelper.bitmapCache.evictAll();
         IconHelper.dominantColors.clear();
      } catch (Throwable e) {
      }

      try {
         InputCategories.iconCache.clear();
      } catch (Throwable e) {
      }

      try {
         DialogFactory.releaseCaches();
      } catch (Throwable e) {
      }

      try {
         LruCache cache = AppStyle.typefaceCache;
         if (cache.size() > 36) {
            cache.trimToSize(36);
         }
      } catch (Throwable e) {
      }

   }

   public final void setUpHttpCache() {
      if (!StringUtils2.isCacheDisabled()) {
         final Context appContext = this.getApplicationContext();
         final File cacheDir = new File(this.getCacheDir(), "http_cache");
         ShoreExecutors.ioExecutor.execute(new ActivationPostTask(this, cacheDir, appContext));
      }

   }

   @Override
   public final void onCreate() {
      super.onCreate();
      String processName;
      if (Build.VERSION.SDK_INT >= 28) {
         processName = Application.getProcessName();
      } else {
         // Older releases have no API for it, so read the process name from /proc
         Object cmdline;
         try {
            cmdline = StringUtils.trim(StringUtils.substringBefore(FileUtils.readText(new File("/proc/self/cmdline")), '\u0000')).toString();
         } catch (Throwable e) {
            cmdline = StringUtils2.createFailure(e);
         }

         processName = (String)(Result2.isFailure(cmdline) ? null : cmdline);
         if (processName == null || processName.length() == 0) {
            int pid = android.os.Process.myPid();
            Object found;
            try {
               found = null;
               ActivityManager activityManager = this.getSystemService(ActivityManager.class);
               if (activityManager != null) {
                  Iterable processes = activityManager.getRunningAppProcesses();
                  if (processes != null) {
                     Iterator iterator = processes.iterator();
                     ActivityManager.RunningAppProcessInfo match = null;
                     while(iterator.hasNext()) {
                        ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo)iterator.next();
                        if (info.pid == pid) {
                           match = info;
                           break;
                        }
                     }

                     if (match != null) {
                        found = match.processName;
                     }
                  }
               }
            } catch (Throwable e) {
               found = StringUtils2.createFailure(e);
            }

            processName = (String)(Result2.isFailure(found) ? null : found);
         }
      }

      this.isMainProcess = processName == null || StringUtils2.areEqual(processName, this.getPackageName());
      String processTag;
      if (!this.isMainProcess && processName != null) {
         processTag = StringUtils.substringAfter(processName, ':');
         PatternWrapper unsafeChars = new PatternWrapper("[^a-zA-Z0-9_-]");
         processTag = unsafeChars.replaceMatches(processTag, "_");
         if (StringUtils.isBlank(processTag)) {
            processTag = "sub";
         }
      } else {
         processTag = "main";
      }

      CrashReporter.install(this, processTag, this.isMainProcess);
      if (this.isMainProcess && StringUtils2.isLauncherReady(this)) {
         if (!LauncherMigration.INSTANCE.needsMigration(this)) {
            this.setUpHttpCache();
         }
      }

   }

   @Override
   public final void onLowMemory() {
      super.onLowMemory();
      if (this.isMainProcess) {
         clearMemoryCaches();
      }
   }

   @Override
   public final void onTrimMemory(int level) {
      super.onTrimMemory(level);
      if (this.isMainProcess) {
         if (level != 15 && level != 10 && level < 40) {
            if (level == 20 || level == 5) {
               clearLightCaches();
            }
         } else {
            clearMemoryCaches();
         }

      }
   }
}
