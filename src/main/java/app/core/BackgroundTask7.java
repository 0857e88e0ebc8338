/*
 * One Function0 implementation whose invoke() switches on taskType to run one of many unrelated jobs. These
 * jobs build an icon-pack component map, load and disk-cache app icons, restore and prepare
 * settings backups, download wallpapers into a cache, and run small callbacks for MainActivity and
 * SettingsActivity. context and payload are untyped, and each case casts them to the types it
 * expects, so a mismatched pair fails with ClassCastException only when invoke() runs. Callback cases
 * return Unit.INSTANCE; data cases return a map, Bitmap or File, or null when the work fails.
 */
package app.core;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.PathInterpolator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import ru.brivotra.launcher.MainActivity;
import ru.brivotra.launcher.SettingsActivity;

public final class BackgroundTask7 implements Function0 {
    /**
     * Selects the branch in invoke(). Values 0 to 28 have their own case; any other value runs the
     * default carousel-stop branch.
     */
    public final byte taskType;
    /**
     * Its meaning depends on taskType. In case 1, for example, context holds the AppEntry and
     * payload holds the loader, so the field names don't describe the role in every case.
     */
    public final Object payload;
    public final Object context;

    @Override
    public final Object invoke() {
        byte type = this.taskType;
        // Used as the category loop counter in case 0, and reused as the left drawing offset in
        // case 1.
        int i = 0;
        Object result = null;
        switch (type) {
            case 0: {
                Context context = (Context) this.context;
                String packageName = (String) this.payload;
                Handler handler = IconHelper.mainHandler;
                // Filled in place by parseAppFilter. Both the normal path and the catch return
                // this same map, so a parse that fails partway still returns the entries read
                // before the failure.
                HashMap hashMap = new HashMap();
                PackageManager packageManager = context.getPackageManager();
                packageManager.getClass();
                // Maps each package name to the first launcher activity found for it. The leanback
                // category is queried first, so a package with both a TV and a regular launcher
                // activity keeps its TV one.
                HashMap launchActivities = new HashMap();
                String[] categories = {"android.intent.category.LEANBACK_LAUNCHER", "android.intent.category.LAUNCHER"};
                while (i < 2) {
                    String category = categories[i];
                    try {
                        result = packageManager.queryIntentActivities(new Intent("android.intent.action.MAIN").addCategory(category), 0);
                    } catch (Throwable th) {
                        // A failed query is captured instead of thrown and then treated as null
                        // just below, so one failing category is skipped and the other is still
                        // queried.
                        result = new Failure(th);
                    }
                    if (result instanceof Failure) {
                        result = null;
                    }
                    List list = (List) result;
                    if (list == null) {
                        list = EmptyList.INSTANCE;
                    }
                    Iterator it = list.iterator();
                    while (it.hasNext()) {
                        ActivityInfo activityInfo = ((ResolveInfo) it.next()).activityInfo;
                        // Keeps the first entry for a package, so later categories never overwrite
                        // it.
                        if (!launchActivities.containsKey(activityInfo.packageName)) {
                            launchActivities.put(activityInfo.packageName, activityInfo.name);
                        }
                    }
                    i++;
                }
                try {
                    // Throws if no package named packageName is installed. The outer catch then
                    // returns the still-empty map.
                    Resources resourcesForApplication = context.getPackageManager().getResourcesForApplication(packageName);
                    resourcesForApplication.getClass();
                    int identifier = resourcesForApplication.getIdentifier("appfilter", "xml", packageName);
                    // getIdentifier returns 0 when the package has no such XML resource. The code
                    // then falls back to an appfilter.xml file in the package's assets.
                    if (identifier != 0) {
                        XmlResourceParser xml = resourcesForApplication.getXml(identifier);
                        try {
                            xml.getClass();
                            IconHelper.parseAppFilter(xml, hashMap, launchActivities);
                        } catch (Throwable th) {
                            AutoCloseableKt.closeFinally(xml, th);
                            throw th;
                        }
                        AutoCloseableKt.closeFinally(xml, null);
                    } else {
                        XmlPullParser newPullParser = XmlPullParserFactory.newInstance().newPullParser();
                        // If the asset is also missing, open throws and the outer catch returns
                        // the empty map.
                        InputStream open = resourcesForApplication.getAssets().open("appfilter.xml");
                        try {
                            newPullParser.setInput(open, null);
                            IconHelper.parseAppFilter(newPullParser, hashMap, launchActivities);
                        } catch (Throwable th) {
                            AutoCloseableKt.closeFinally(open, th);
                            throw th;
                        }
                        AutoCloseableKt.closeFinally(open, null);
                    }
                    return hashMap;
                } catch (Throwable unused) {
                    return hashMap;
                }
            }
            case 1: {
                AppEntry appEntry = (AppEntry) this.context;
                AppIconLoader appIconLoader = (AppIconLoader) this.payload;
                String key = appEntry.key;
                ComponentName componentName = appEntry.component;
                VersionInfo packageVersion = appIconLoader.getPackageVersion(appEntry.getPackageName());
                DiskLruCache diskLruCache = appIconLoader.iconCache;
                // The package version is part of the cache key, so an app update makes old entries
                // miss. For key k and version 7 the entry is "sq1:k:7".
                String concat = "sq1:" + key + ":" + packageVersion.versionCode;
                File file = diskLruCache.getFile(concat);
                if (file != null) {
                    Bitmap decodeFile = BitmapFactory.decodeFile(file.getPath());
                    // A cached file that fails to decode falls through and the icon is rendered
                    // again from the package manager.
                    if (decodeFile != null) {
                        return decodeFile;
                    }
                }
                PackageManager packageManager = appIconLoader.packageManager;
                Bitmap createBitmap;
                try {
                    // Throws when the component no longer exists. The catch below turns that into
                    // a null result.
                    ActivityInfo activityInfo = packageManager.getActivityInfo(componentName, 0);
                    activityInfo.getClass();
                    Drawable loadIcon = activityInfo.loadIcon(packageManager);
                    if (loadIcon != null) {
                        Bitmap.Config config = Bitmap.Config.ARGB_8888;
                        createBitmap = Bitmap.createBitmap(128, 128, config);
                        createBitmap.getClass();
                        Canvas canvas = new Canvas(createBitmap);
                        int intrinsicWidth = loadIcon.getIntrinsicWidth();
                        // getIntrinsicWidth and getIntrinsicHeight return -1 for drawables without
                        // a natural size. Raising them to 1 keeps the ratio positive and avoids
                        // dividing by zero.
                        if (intrinsicWidth < 1) {
                            intrinsicWidth = 1;
                        }
                        int intrinsicHeight = loadIcon.getIntrinsicHeight();
                        if (intrinsicHeight < 1) {
                            intrinsicHeight = 1;
                        }
                        // Fit the icon centered into the 128x128 bitmap, keeping its aspect ratio.
                        float ratio = MathUtils2.clamp((float) intrinsicWidth / intrinsicHeight, 0.5f, 2.0f);
                        // round is the drawn width: the full 128 when the ratio is at least 1,
                        // otherwise 128 times the ratio, never below 1.
                        int round = ratio >= 1.0f ? 128 : Math.max(1, (int) (128 * ratio));
                        // intrinsicWidth is reused here as the drawn height. For a ratio of 2.0
                        // the height is 128 / 2 = 64.
                        intrinsicWidth = ratio >= 1.0f ? Math.max(1, (int) (128 / ratio)) : 128;
                        // i and intrinsicHeight now hold the left and top offsets that centre the
                        // drawn box.
                        i = (128 - round) / 2;
                        intrinsicHeight = (128 - intrinsicWidth) / 2;
                        // The right edge (128 + w) / 2 is the left offset plus the width, give or
                        // take rounding. With ratio 2.0 the bounds are left 0, top 32, right 128,
                        // bottom 96. With ratio 0.5 they are left 32, top 0, right 96, bottom 128.
                        loadIcon.setBounds(i, intrinsicHeight, (round + 128) / 2, (intrinsicWidth + 128) / 2);
                        loadIcon.draw(canvas);
                    } else {
                        createBitmap = null;
                    }
                } catch (Throwable unused) {
                    createBitmap = null;
                }
                if (createBitmap != null) {
                    // 16384 is only the starting buffer capacity; the stream grows as needed.
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(16384);
                    // On API 30 and later the plain WEBP constant is deprecated in favour of the
                    // explicit lossy format. Both branches compress at quality 90.
                    Bitmap.CompressFormat compressFormat = Build.VERSION.SDK_INT >= 30 ? Bitmap.CompressFormat.WEBP_LOSSY : Bitmap.CompressFormat.WEBP;
                    // If compression fails, nothing is cached but the bitmap is still returned, so
                    // the next call renders the icon again.
                    if (createBitmap.compress(compressFormat, 90, byteArrayOutputStream)) {
                        byte[] byteArray = byteArrayOutputStream.toByteArray();
                        byteArray.getClass();
                        diskLruCache.putBytes(concat, byteArray);
                    }
                    return createBitmap;
                }
                return null;
            }
            // Delegates the access check for the watch-next item to the home layout's navigator.
            case 2:
                ((HomeLayout) this.context).navigator.checkAccess((WatchNextItem) this.payload);
                return Unit.INSTANCE;
            case 3: {
                Context context = (Context) this.context;
                JSONObject jSONObject = (JSONObject) this.payload;
                CompanionServer companionServer = CompanionServer.INSTANCE;
                // Success means the returned status string equals this exact message. Any other
                // text goes to throwIllegalState.
                if (CompanionServer.restoreBackup(context, jSONObject).equals("Настройки восстановлены")) {
                    ProfileStore profileStore = ProfileStore.instance;
                    // After a successful restore, a snapshot is saved under the active profile's
                    // id before the preference files are committed.
                    profileStore.saveSnapshot(context, profileStore.getActiveProfile(context).id);
                    Iterator it = BackupUtils.allowedKeys.iterator();
                    while (it.hasNext()) {
                        // Runs an empty edit through the synchronous commit for every allowed
                        // preference file. Any false result is treated as a failed check.
                        if (!context.getSharedPreferences((String) it.next(), 0).edit().commit()) {
                            Logger2.throwIllegalState("Check failed.");
                            return null;
                        }
                    }
                    return Unit.INSTANCE;
                }
                Logger2.throwIllegalState("Check failed.");
                break;
            }
            case 4: {
                LinkedHashMap linkedHashMap = (LinkedHashMap) this.payload;
                Context context = (Context) this.context;
                // The pin hash is read straight from the home preferences. It is copied into the
                // home section only when it is stored and StringUtils.isBlank rejects it not.
                Map map = (Map) MapUtils.getValue(linkedHashMap, "home");
                String string = context.getSharedPreferences("home", 0).getString("pinHash", null);
                if (string != null) {
                    String pinHash = StringUtils.isBlank(string) ? null : string;
                    if (pinHash != null) {
                        map.put("pinHash", pinHash);
                    }
                }
                Object backgroundPhoto = map.get("backgroundPhoto");
                String photoPath = backgroundPhoto instanceof String ? (String) backgroundPhoto : null;
                // Only background values with the phone: prefix point at a file. relativePath is
                // phone/ joined to what StringUtils.removePrefix returns for that value.
                if (photoPath != null && StringUtils3.startsWith(photoPath, "phone:", false)) {
                    String relativePath = "phone/".concat(StringUtils.removePrefix(photoPath, "phone:"));
                    // If the path is not an allowed backup file, or the file is not in the app's
                    // files directory, the photo entry and its backgroundMode and bg entries are
                    // all removed. The map then carries no background settings that point at a
                    // missing file.
                    if (!PrefsBackup.isAllowedFile(relativePath) || !new File(context.getFilesDir(), relativePath).isFile()) {
                        map.remove("backgroundPhoto");
                        map.remove("backgroundMode");
                        map.remove("bg");
                    }
                }
                // Receives the whole map, including the adjusted home section.
                writeSections(context, linkedHashMap);
                return Unit.INSTANCE;
            }
            // Runs the wrapped action first; the confirmation toast appears only after it returns.
            case 5:
                ((Function0) this.context).invoke();
                ((MainActivity) this.payload).showToast2("Отмечено как открытое");
                return Unit.INSTANCE;
            case 6: {
                BooleanHolder flag = (BooleanHolder) this.context;
                MainActivity mainActivity = (MainActivity) this.payload;
                // flag.enabled is set on every call, even when the page is not torn down.
                flag.enabled = true;
                ReeloView reeloView = mainActivity.iconCache;
                // Teardown happens only while the current page is the reelo page and its view
                // exists.
                if (mainActivity.currentPage == HomeScreen.REELO && reeloView != null) {
                    // The state is captured before releaseResources. It is kept in dockController
                    // only while attachWeatherPage runs, and cleared to null right after.
                    mainActivity.dockController = reeloView.saveState();
                    reeloView.releaseResources();
                    ViewGroup viewGroup = mainActivity.body;
                    if (viewGroup == null) {
                        StringUtils2.throwUninitializedProperty("body");
                        throw null;
                    }
                    viewGroup.removeView(reeloView);
                    Map pages = mainActivity.cache;
                    HomeScreen homeScreen = HomeScreen.REELO;
                    // Removes the released view's entry from the page cache after detaching it
                    // from the body.
                    pages.remove(homeScreen);
                    mainActivity.attachWeatherPage();
                    mainActivity.dockController = null;
                }
                return Unit.INSTANCE;
            }
            case 7: {
                MainActivity mainActivity = (MainActivity) this.context;
                LiveTvInput liveTvInput = (LiveTvInput) this.payload;
                String inputId = liveTvInput.id;
                String inputName = liveTvInput.name;
                Uri.encode(inputId);
                PathInterpolator pathInterpolator = Prefs.interpolator;
                // Thanks to short-circuiting, openInput is tried only when Prefs.handlesInputs is
                // false. The toast shows only if that attempt also fails.
                if (!Prefs.handlesInputs(mainActivity) && !AccessoryInfoSource.INSTANCE.openInput(mainActivity, inputId)) {
                    mainActivity.showToast2("Вход " + inputName + " недоступен");
                }
                return Unit.INSTANCE;
            }
            case 8:
                ((LauncherActions) this.context).checkAccess((WatchNextItem) this.payload);
                return Unit.INSTANCE;
            case 9: {
                Activity activity = (Activity) this.context;
                // Shows the dialog with the payload as its result callback and a HomeChooserAction
                // of type 1 bound to the same activity.
                BrightnessPairFactory.show(activity, (ResultCallback2) this.payload, new HomeChooserAction(activity, (byte) 1));
                return Unit.INSTANCE;
            }
            case 10: {
                DiskLruCache diskLruCache = (DiskLruCache) this.context;
                String url = (String) this.payload;
                // A cached file for this URL is returned without any network access.
                File file = diskLruCache.getFile(url);
                if (file == null) {
                    OnlineWallpapers onlineWallpapers = OnlineWallpapers.INSTANCE;
                    try {
                        HttpURLConnection connection = OnlineWallpapers.openConnection2(url);
                        try {
                            int responseCode = connection.getResponseCode();
                            // A status outside 200 to 299 only disconnects, so file stays null and
                            // null is returned.
                            if (200 > responseCode || responseCode >= 300) {
                                connection.disconnect();
                            } else {
                                InputStream inputStream = connection.getInputStream();
                                try {
                                    inputStream.getClass();
                                    // The body streams into the cache under the URL key, with
                                    // 2097152 (2 MiB) as the third argument.
                                    file = diskLruCache.putStream(url, inputStream, 2097152L, null);
                                } catch (Throwable th) {
                                    AutoCloseableKt.closeFinally(inputStream, th);
                                    throw th;
                                }
                                inputStream.close();
                                connection.disconnect();
                            }
                        } catch (Throwable th) {
                            // Disconnects on any failure during the exchange before rethrowing.
                            // The outer catch then turns the failure into a null result.
                            connection.disconnect();
                            throw th;
                        }
                    } catch (Throwable unused) {
                        file = null;
                    }
                }
                return file;
            }
            // Removes the item from the view's history.
            case 11:
                ((ReeloView) this.context).removeFromHistory((ReeloItem) this.payload);
                return Unit.INSTANCE;
            case 12: {
                SettingsActivity settingsActivity = (SettingsActivity) this.context;
                NewsPreset newsPreset = (NewsPreset) this.payload;
                Set keys = SettingsActivity.mainSectionKeys;
                Set supportedLanguages = NewsRepository.supportedLanguages;
                // The preset is selected before anything else. The action task is created before
                // the refresh and handed to the refresh callback, a BackgroundTask of type 3,
                // together with the preset.
                NewsRepository.selectPreset(settingsActivity, newsPreset.presetId);
                SettingsActionTask actionTask = settingsActivity.newActionTask();
                // The loading status is set and the section redrawn before the refresh starts, so
                // the text appears while the news loads.
                settingsActivity.accessStatus = TextFormat.concat("Загрузка: ", newsPreset.presetTitle, "…");
                settingsActivity.showSection();
                NewsRepository.refresh(settingsActivity, true, new BackgroundTask(settingsActivity, actionTask, newsPreset, (byte) 3));
                return Unit.INSTANCE;
            }
            case 13: {
                SettingsActivity settingsActivity = (SettingsActivity) this.context;
                AppFolder appFolder = (AppFolder) this.payload;
                Set keys = SettingsActivity.mainSectionKeys;
                // Opens a dialog pre-filled with the folder's current name. Its result goes to a
                // CallbackDispatcher of type 11 that holds the folder.
                settingsActivity.showDialog("Название папки", 32, appFolder.name, new CallbackDispatcher(settingsActivity, appFolder, (byte) 11));
                return Unit.INSTANCE;
            }
            case 14: {
                SettingsActivity settingsActivity = (SettingsActivity) this.context;
                AppEntry appEntry = (AppEntry) this.payload;
                Set keys = SettingsActivity.mainSectionKeys;
                String handlerPackage = appEntry.packageName;
                // apply writes the preference asynchronously, so navigateBack does not wait for
                // the disk write.
                settingsActivity.getApplicationContext().getSharedPreferences("inputs", 0).edit().putString("handler", handlerPackage).apply();
                settingsActivity.navigateBack();
                return Unit.INSTANCE;
            }
            case 15: {
                SettingsActivity settingsActivity = (SettingsActivity) this.context;
                SourceProfile sourceProfile = (SourceProfile) this.payload;
                Set keys = SettingsActivity.mainSectionKeys;
                // Stores the chosen profile id, then leaves the screen.
                AccessoryInfoSource.setProfileId(settingsActivity, sourceProfile.id);
                settingsActivity.navigateBack();
                return Unit.INSTANCE;
            }
            case 16: {
                SettingsActivity settingsActivity = (SettingsActivity) this.context;
                PackageToggleRequest adbAction = (PackageToggleRequest) this.payload;
                // The flag and status text are shown before the job is queued on ioExecutor, so
                // the progress message appears at once. The job itself is a BackgroundTask3 of
                // type 27.
                settingsActivity.adbEnabled = true;
                settingsActivity.accessStatus = "Выполняю через ADB…";
                settingsActivity.showSection();
                Context applicationContext = settingsActivity.getApplicationContext();
                settingsActivity.ioExecutor.execute(new BackgroundTask3(applicationContext, adbAction, settingsActivity, (byte) 27));
                return Unit.INSTANCE;
            }
            case 17: {
                SettingsActivity settingsActivity = (SettingsActivity) this.context;
                KeyEntry keyEntry = (KeyEntry) this.payload;
                settingsActivity.pickMode = 1;
                // Screen ids join the key id and name with a bar. For key id 5 and name Home the
                // pushed id is "remotepick:5|Home".
                settingsActivity.pushScreen("remotepick:" + keyEntry.keyId + "|" + keyEntry.name);
                return Unit.INSTANCE;
            }
            case 18: {
                ApkUpdater apkUpdater = (ApkUpdater) this.context;
                SettingsActivity settingsActivity = (SettingsActivity) this.payload;
                Set keys = SettingsActivity.mainSectionKeys;
                SharedPreferences sharedPreferences = apkUpdater.prefs;
                // The stored default is true, so the first toggle on a fresh preference file
                // writes false.
                boolean z = !sharedPreferences.getBoolean("auto", true);
                sharedPreferences.edit().putBoolean("auto", z).apply();
                KeyCallback keyCallback = apkUpdater.statusListener;
                // The listener is optional. When it is set, its refresh is posted to its own
                // activity's UI thread as a DelayedAction of type 13.
                if (keyCallback != null) {
                    SettingsActivity listenerActivity = keyCallback.activity;
                    listenerActivity.runOnUiThread(new DelayedAction(listenerActivity, (byte) 13));
                }
                settingsActivity.showSection();
                return Unit.INSTANCE;
            }
            case 19: {
                SettingsActivity settingsActivity = (SettingsActivity) this.context;
                YandexOAuth yandexOAuth = (YandexOAuth) this.payload;
                Set keys = SettingsActivity.mainSectionKeys;
                CallbackDispatcher callbackDispatcher = new CallbackDispatcher(settingsActivity, yandexOAuth, (byte) 13);
                DecelerateInterpolator decelerateInterpolator = SearchKeyboard.interpolator;
                PatternWrapper patternWrapper = YandexOAuth.codePattern;
                // Opens a code-entry overlay with codePattern and an entry limit of 128. Confirmed
                // input goes to the CallbackDispatcher of type 13 built above, which holds the
                // OAuth payload.
                settingsActivity.showDialog(SearchKeyboard.showSearchDialog(settingsActivity, "Код Яндекса", null, 128, "Подключить", new MigrationResultCallback(settingsActivity, (byte) 1), callbackDispatcher, null, patternWrapper, 132), true);
                return Unit.INSTANCE;
            }
            case 20: {
                SettingsActivity settingsActivity = (SettingsActivity) this.context;
                SettingsActionTask settingsActionTask = (SettingsActionTask) this.payload;
                Set keys = SettingsActivity.mainSectionKeys;
                // Posts an ActivationPostTask of type 28 with the action task to the UI thread
                // instead of running it on the calling thread.
                settingsActivity.runOnUiThread(new ActivationPostTask(settingsActionTask, settingsActivity, (byte) 28));
                return Unit.INSTANCE;
            }
            case 21: {
                SettingsActivity settingsActivity = (SettingsActivity) this.context;
                SettingsScrollView settingsScrollView = (SettingsScrollView) this.payload;
                Set keys = SettingsActivity.mainSectionKeys;
                // Binds the given scroll view to the activity.
                settingsActivity.bindScrollView(settingsScrollView);
                return Unit.INSTANCE;
            }
            case 22: {
                SettingsActivity settingsActivity = (SettingsActivity) this.context;
                WeatherCity weatherCity = (WeatherCity) this.payload;
                WeatherLoader weatherLoader = settingsActivity.settingsStore;
                // The weather store must already be set. Otherwise the missing name is passed to
                // StringUtils2.throwUninitializedProperty and null is thrown.
                if (weatherLoader == null) {
                    StringUtils2.throwUninitializedProperty("weather");
                    throw null;
                }
                // The city is stored by a ScheduleTask of type 2 while the weather cache resets;
                // the refresh, navigation and status calls below follow.
                weatherLoader.cache.reset(new ScheduleTask(weatherLoader, weatherCity, (byte) 2));
                settingsActivity.refreshUi();
                settingsActivity.navigateBack();
                settingsActivity.refreshWeather("Погода обновлена");
                return Unit.INSTANCE;
            }
            case 23: {
                SettingsActivity settingsActivity = (SettingsActivity) this.context;
                DeviceInfo deviceInfo = (DeviceInfo) this.payload;
                Set keys = SettingsActivity.mainSectionKeys;
                SettingsActionTask actionTask = settingsActivity.newActionTask();
                // The literal self is the target when the entry describes this app itself;
                // otherwise the entry's package name is used.
                String target = deviceInfo.current ? "self" : deviceInfo.id;
                settingsActivity.accessStatus = TextFormat.concat("Отключение ", deviceInfo.displayName, "…");
                settingsActivity.showSection();
                Context applicationContext = settingsActivity.getApplicationContext();
                // The status text is set before the work is queued, and the work runs as a
                // LauncherTask of type 3 on ioExecutor.
                settingsActivity.ioExecutor.execute(new LauncherTask(applicationContext, target, settingsActivity, actionTask, deviceInfo, (byte) 3));
                return Unit.INSTANCE;
            }
            case 24: {
                SettingsActivity settingsActivity = (SettingsActivity) this.context;
                ThemeColors themeColors = (ThemeColors) this.payload;
                CallbackDispatcher callbackDispatcher = new CallbackDispatcher(settingsActivity, themeColors, (byte) 10);
                Set keys = SettingsActivity.mainSectionKeys;
                // Opens the city dialog with empty initial text. The result goes to a
                // CallbackDispatcher of type 10 holding the theme colours.
                settingsActivity.showDialog("Город", 80, "", callbackDispatcher);
                return Unit.INSTANCE;
            }
            // Passes the command to the dialog action.
            case 25:
                ((SettingsDialogAction) this.context).invoke((YandexCommand) this.payload);
                return Unit.INSTANCE;
            case 26: {
                Activity activity = (Activity) this.context;
                Holder sessionRef = (Holder) this.payload;
                // Activation is reset before a new session starts. The session starter held in
                // sessionRef.value must be set, or StringUtils2.throwUninitializedProperty is called and null is thrown.
                ActivationManager.resetActivation(activity);
                Object startNewSession = sessionRef.value;
                if (startNewSession == null) {
                    StringUtils2.throwUninitializedProperty("startNewSession");
                    throw null;
                }
                ((Function0) startNewSession).invoke();
                return Unit.INSTANCE;
            }
            // The dialog is dismissed before its action runs.
            case 27:
                ((Dialog) this.context).dismiss();
                ((ActionDispatcher) this.payload).run();
                return Unit.INSTANCE;
            // Dismisses the dialog first, then runs the action.
            case 28:
                ((Dialog) this.context).dismiss();
                ((ActionDispatcher) this.payload).run();
                return Unit.INSTANCE;
            default: {
                CarouselLayout view = (CarouselLayout) this.context;
                // Stops the carousel's pending long press before the animator is cancelled.
                view.removeCallbacks(view.longPressRunnable);
                // The animator slot may be null; cancel is called only when an animator is
                // present.
                ValueAnimator valueAnimator = (ValueAnimator) ((Holder) this.payload).value;
                if (valueAnimator != null) {
                    valueAnimator.cancel();
                    return Unit.INSTANCE;
                }
                return Unit.INSTANCE;
            }
        }
        // Only case 3 leaves the switch with break, so this null is its result after a failed
        // check.
        return null;
    }

    /**
     * Writes each section of the map into the preference file of that name, replacing what the
     * file held; a section that fails to commit stops the rest.
     */
    static void writeSections(Context context, Map sections) {
        for (Object item : sections.entrySet()) {
            Map.Entry section = (Map.Entry) item;
            SharedPreferences.Editor editor = context.getSharedPreferences((String) section.getKey(), 0).edit().clear();
            for (Object value : ((Map) section.getValue()).entrySet()) {
                Map.Entry entry = (Map.Entry) value;
                LauncherMigration.putPreference(editor, (String) entry.getKey(), entry.getValue());
            }
            if (!editor.commit()) {
                throw new IllegalStateException("Check failed.");
            }
        }
    }

    /**
     * Fixes taskType to 4, the branch that prepares a settings map with the pin hash and
     * background photo checks.
     */
    public BackgroundTask7(Context context, LinkedHashMap linkedHashMap) {
        this.taskType = (byte) 4;
        this.payload = linkedHashMap;
        this.context = context;
    }

    /**
     * Note the argument order: context, then payload, then type. The fields are assigned in that
     * same order.
     */
    public BackgroundTask7(Object context, Object payload, byte taskType) {
        this.taskType = taskType;
        this.context = context;
        this.payload = payload;
    }
}
