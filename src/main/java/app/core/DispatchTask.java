/*
 * Runs one of many small deferred jobs chosen by a kind byte, each reading its inputs from three
 * untyped slots whose types depend on that kind. The jobs cover settings-screen refreshes, dialog
 * focus and dismissal, QR rendering, tab scrolling, scene and slide swaps, update-manifest checks,
 * installer launch, video-frame loading, city search, weather cache delivery and camera stream
 * results. Several jobs come in pairs: a worker kind builds a new DispatchTask of a follow-up kind
 * and posts it to a handler or view, so the result is applied later, and usually only if its
 * target is still live and current. The instance is immutable once built.
 */
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.Serializable;
import java.lang.ref.Reference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.brivotra.launcher.MainActivity;
import ru.brivotra.launcher.RedeskGuard;
import ru.brivotra.launcher.SettingsActivity;
import ru.brivotra.launcher.Updater$Status;

/**
 * Callers must pair each kind with the slot types its case casts to; a mismatch fails with
 * ClassCastException only when run() executes. Any kind not listed in the switch, 19 or higher,
 * takes the camera-result branch.
 */
public final class DispatchTask implements Runnable {
    public final byte kind;
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * Used for the settings jobs (kinds 0 to 2), which read the activity from second; the order of
     * the arguments differs from the stored slots, so obj lands in first and obj2 in third.
     */
    public DispatchTask(SettingsActivity settingsActivity, Object obj, Object obj2, byte b) {
        this.kind = b;
        this.second = settingsActivity;
        this.first = obj;
        this.third = obj2;
    }

    /**
     * General form: the arguments fill first, second and third in the order given, and b selects
     * the case in run().
     */
    public DispatchTask(Object obj, Object obj2, Object obj3, byte b) {
        this.kind = b;
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
    }

    /**
     * Always builds the installer-launch job (kind 13). The status argument is not stored, so only
     * the updater, intent and context reach run().
     */
    public DispatchTask(ApkUpdater apkUpdater, Updater$Status updater$Status, Intent intent, Context context) {
        this.kind = (byte) 13;
        this.first = apkUpdater;
        this.second = intent;
        this.third = context;
    }

    @Override
    public final void run() {
        Activity activity;
        Object result = null;
        // Each case returns on its own; result is written only by the installer-launch branch.
        switch (this.kind) {
            case 0:
                SettingsActionTask actionTask = (SettingsActionTask) this.first;
                SettingsActivity settingsActivity = (SettingsActivity) this.second;
                NewsPreset newsPreset = (NewsPreset) this.third;
                Set set = SettingsActivity.mainSectionKeys;
                // The action task's Boolean gates the news refresh; false, or the showNews
                // preference being off, leaves the settings screen untouched.
                Boolean bool = (Boolean) actionTask.execute();
                if (bool.booleanValue() && settingsActivity.getPrefs().getBoolean("showNews", false)) {
                    Set set2 = NewsRepository.supportedLanguages;
                    String news = NewsRepository.pickRotatingHeadline(settingsActivity);
                    // An empty news text is replaced by a fixed prefix joined to the preset's
                    // title, so the status line is never blank.
                    if (news.length() == 0) {
                        news = "\u0418\u0441\u0442\u043e\u0447\u043d\u0438\u043a: ".concat(newsPreset.presetTitle);
                    }
                    settingsActivity.accessStatus = news;
                    // Only redraws when the news section is the top of the navigation stack;
                    // otherwise the new status waits until that section is next shown.
                    if (StringUtils2.equal(ListUtils.peek(settingsActivity.navStack), "news")) {
                        settingsActivity.showSection();
                        return;
                    }
                    return;
                }
                return;
            case 1:
                SettingsActivity settingsActivity2 = (SettingsActivity) this.second;
                List cameras = (List) this.first;
                Result result2 = (Result) this.third;
                Set set3 = SettingsActivity.mainSectionKeys;
                // The callback can arrive after the activity is gone, so nothing is written to a
                // destroyed activity.
                if (!settingsActivity2.isDestroyed()) {
                    settingsActivity2.adbEnabled = false;
                    settingsActivity2.items = cameras;
                    settingsActivity2.accessStatus = result2.message;
                    if (StringUtils2.equal(ListUtils.peek(settingsActivity2.navStack), "adb")) {
                        settingsActivity2.showSection();
                        return;
                    }
                    return;
                }
                return;
            case 2:
                SettingsActivity settingsActivity3 = (SettingsActivity) this.second;
                IconSet entry = (IconSet) this.first;
                String deviceId = (String) this.third;
                Set set4 = SettingsActivity.mainSectionKeys;
                if (!settingsActivity3.isDestroyed()) {
                    // Three outcomes: ok and active activates, ok but inactive deactivates, and
                    // not ok only reports the error code without changing the activation.
                    if (entry.reachable && entry.active) {
                        String key = entry.token;
                        // A blank key from the entry falls back to the device id, e.g. an empty
                        // keyValue with deviceId "abc" activates with key "abc".
                        if (StringUtils.isBlank(key)) {
                            key = deviceId;
                        }
                        // The device id is passed as the extra fallback only when the entry asks
                        // for it; otherwise an empty string goes in.
                        String deviceId2 = entry.leaveLegacyToken ? deviceId : "";
                        ActivationManager.activate(settingsActivity3, key, entry.until, entry.ticket, entry.signature, entry.graceUntil, deviceId2);
                        Handler handler = HubCache.mainHandler;
                        // The hub cache is refreshed right after activation, before the status
                        // text is read back from ActivationManager.
                        HubCache.refresh(settingsActivity3, null, 4);
                        settingsActivity3.accessStatus = ActivationManager.getActivationStatus(settingsActivity3);
                    } else if (entry.reachable) {
                        ActivationManager.deactivate(settingsActivity3);
                        // The message shown depends only on whether statusCode equals "tampered";
                        // any other code gets the second text.
                        settingsActivity3.accessStatus = entry.reason.equals("tampered") ?
                                "\u0423\u0441\u0442\u0430\u043d\u043e\u0432\u0438\u0442\u0435 \u043e\u0444\u0438\u0446\u0438\u0430\u043b\u044c\u043d\u044b\u0439 Redesk \u0441 vendor.example/launcher" :
                                "\u041f\u043e\u0434\u043f\u0438\u0441\u043a\u0430 Vendor+ \u043d\u0435 \u0430\u043a\u0442\u0438\u0432\u043d\u0430";
                    } else {
                        settingsActivity3.accessStatus = TextFormat.format("\u041d\u0435\u0442 \u0441\u0432\u044f\u0437\u0438 \u0441 vendor.example (", entry.error, ")");
                    }
                    // Like the other settings jobs, the redraw happens only when the "tv" section
                    // is on top of the navigation stack.
                    if (StringUtils2.equal(ListUtils.peek(settingsActivity3.navStack), "tv")) {
                        settingsActivity3.showSection();
                        return;
                    }
                    return;
                }
                return;
            case 3:
                BooleanHolder booleanHolder = (BooleanHolder) this.first;
                ValueProvider valueProvider = (ValueProvider) this.second;
                Dialog dialog = (Dialog) this.third;
                // Acts as a one-shot guard: the first run sets enabled, so a second run for the
                // same holder neither dismisses again nor completes the provider twice.
                if (!booleanHolder.enabled) {
                    booleanHolder.enabled = true;
                    try {
                        // Failures from dismissing are swallowed so that complete() below always
                        // runs once the guard has been set.
                        dialog.dismiss();
                    } catch (Throwable th) {
                    }
                    valueProvider.complete();
                    return;
                }
                return;
            case 4:
                SmartHomeDialog.updateFades((LinearLayout) this.first, (DoorbellScrollView) this.second, (ScrollContainer) this.third);
                return;
            case 5:
                Dialog dialog2 = (Dialog) this.first;
                Holder holder = (Holder) this.second;
                ArrayList arrayList = (ArrayList) this.third;
                // Focus is requested only while the dialog is still showing; the view kept in the
                // holder wins, and the first entry of the list is the fallback when the holder is
                // empty.
                if (dialog2.isShowing()) {
                    View view = (View) holder.value;
                    if (view == null) {
                        view = (View) ListUtils.first(arrayList);
                    }
                    if (view != null) {
                        view.requestFocus();
                        return;
                    }
                    return;
                }
                return;
            case 6:
                String text = (String) this.first;
                ImageView qrImage = (ImageView) this.second;
                Dialog dialog3 = (Dialog) this.third;
                // Encodes the text at 360; a null bitmap ends the job silently and leaves the
                // image view unchanged.
                Bitmap bitmap = QrEncoder.encodeToBitmap(360, text);
                if (bitmap != null) {
                    // The bitmap is handed on as a kind 7 job posted to the image view's message
                    // queue, which applies it there.
                    qrImage.post(new DispatchTask(dialog3, qrImage, bitmap, (byte) 7));
                    return;
                }
                return;
            case 7:
                Dialog dialog4 = (Dialog) this.first;
                ImageView qrImage2 = (ImageView) this.second;
                Bitmap qrBitmap = (Bitmap) this.third;
                // A dialog closed while the code was being encoded drops the bitmap instead of
                // setting it on a hidden view.
                if (dialog4.isShowing()) {
                    qrImage2.setImageBitmap(qrBitmap);
                    return;
                }
                return;
            case 8:
                BooleanHolder holder2 = (BooleanHolder) this.first;
                LinearLayout status = (LinearLayout) this.second;
                LinearLayout list = (LinearLayout) this.third;
                // Only runs the clean-up when the holder's flag is still unset; once it is set,
                // the status row and list are left as they are.
                if (!holder2.enabled) {
                    status.setVisibility(8);
                    list.removeAllViews();
                    return;
                }
                return;
            case 9:
                HorizontalScrollView scroller = (HorizontalScrollView) this.first;
                TextView activeTabView = (TextView) this.second;
                MainActivity mainActivity = (MainActivity) this.third;
                int left = activeTabView.getLeft();
                FocusTarget colorScheme = AppStyle.colorScheme;
                // Scrolls so the active tab sits 24 dp from the left edge; e.g. a tab at left 100
                // px with 24 dp = 48 px gives scrollX 52.
                int scrollX = left - AppStyle.dpToPx(mainActivity, 24.0f);
                // Negative targets are clamped, e.g. a tab at left 30 px gives -18 and scrolls to
                // 0.
                scroller.smoothScrollTo(scrollX < 0 ? 0 : scrollX, 0);
                return;
            case 10:
                LauncherView imageonScaleListener = (LauncherView) this.first;
                SceneKey sceneKey = (SceneKey) this.second;
                LoadedPack loadedPack = (LoadedPack) this.third;
                DialogFactory renderer = WeatherView2.renderer;
                String str = imageonScaleListener.depthSceneOverride;
                // The listener's own scene name takes precedence; the "depthScene" setting is the
                // fallback when it is null.
                if (str == null) {
                    str = imageonScaleListener.setting("depthScene");
                }
                String string = DialogFactory.parseScene(str).id;
                AudioSinkOwner audioSinkOwner = imageonScaleListener.sceneRequest;
                audioSinkOwner.getClass();
                string.getClass();
                boolean equal = false;
                // The loaded pack is accepted only if its key is still the pending request; a
                // newer request replaces pending, so stale loads are discarded here, and the
                // pending slot is cleared only on a match.
                if (sceneKey == (SceneKey) audioSinkOwner.pending) {
                    audioSinkOwner.pending = null;
                    equal = StringUtils2.equal(sceneKey.name, string);
                }
                // Besides matching the request, the name must match the resolved scene id, the
                // view must be attached and the pack must have a background before it is
                // installed.
                if (equal && imageonScaleListener.isAttachedToWindow() && loadedPack.background != null) {
                    // The current clock fade is stopped only when the new pack's spec has a
                    // clock atlas.
                    if (loadedPack.spec.atlas != null) {
                        imageonScaleListener.transition.cancel();
                    }
                    imageonScaleListener.pendingPack = loadedPack;
                    imageonScaleListener.invalidate();
                }
                return;
            case 11:
                ScreensaverView screensaverView = (ScreensaverView) this.second;
                View view2 = (View) this.first;
                View image = (View) this.third;
                // The old slide view is removed unless it is still the current slide, so a slide
                // that became current again is not detached.
                if (view2 != null && view2 != screensaverView.currentSlide) {
                    screensaverView.root.removeView(view2);
                }
                // The follow-up setup runs only when the slide this job was made for is still the
                // current one.
                if (screensaverView.currentSlide == image) {
                    screensaverView.hasSlide = true;
                    screensaverView.resetPlayer();
                    screensaverView.updateBackground();
                    return;
                }
                return;
            case 12:
                ApkUpdater updater = (ApkUpdater) this.first;
                String str2 = (String) this.second;
                CallbackDispatcher callback = (CallbackDispatcher) this.third;
                try {
                    Context context = updater.context;
                    // The manifest location is chosen by comparing the package name with one fixed
                    // id; every other package reads the second manifest.
                    String url = StringUtils2.equal(context.getPackageName(), "ru.brivotra.launcher") ?
                            "https://vendor.example/launcher/manifest.json" :
                            "https://vendor.example/launcher/redesk-release-manifest.json";
                    // Any failure from here on, whether network, JSON parsing or a null field,
                    // lands in the catch below and ends the check silently.
                    JSONObject installed = new JSONObject(updater.fetchText(url));
                    String string2 = installed.optString("applicationId");
                    string2.getClass();
                    String obj = StringUtils.trim(string2).toString();
                    // A manifest naming a different package is ignored; an empty applicationId is
                    // accepted and later replaced by the installed package name.
                    if (obj.length() > 0 && !obj.equals(context.getPackageName())) {
                        return;
                    }
                    long optLong = installed.optLong("versionCode", 0L);
                    String optString = installed.optString("versionName");
                    optString.getClass();
                    // The version name is trimmed and a leading "v" removed, e.g. " v2.1 " becomes
                    // "2.1", so it can be compared with the second slot below.
                    String removePrefix = StringUtils.removePrefix(StringUtils.trim(optString).toString(), "v");
                    String optString2 = installed.optString("apkUrl");
                    optString2.getClass();
                    String obj2 = StringUtils.trim(optString2).toString();
                    String optString3 = installed.optString("sha256");
                    optString3.getClass();
                    String lowerCase = StringUtils.trim(optString3).toString().toLowerCase(Locale.ROOT);
                    lowerCase.getClass();
                    long optLong2 = installed.optLong("size", 0L);
                    JSONObject optJSONObject = installed.optJSONObject("abis");
                    JSONObject optJSONObject2 = optJSONObject != null ? optJSONObject.optJSONObject("arm64-v8a") : null;
                    JSONObject optJSONObject3 = optJSONObject != null ? optJSONObject.optJSONObject("armeabi-v7a") : null;
                    String optString4 = installed.optString("sig");
                    optString4.getClass();
                    String obj3 = StringUtils.trim(optString4).toString();
                    if (obj.length() == 0) {
                        obj = context.getPackageName();
                    }
                    // The fingerprint is built from the normalised fields, and the signature in
                    // "sig" must verify against it before the title or notes are trusted.
                    String fingerprint = ApkUpdater.manifestFingerprint(obj, optLong, removePrefix, obj2, lowerCase, optLong2, optJSONObject2, optJSONObject3);
                    if (!RedeskGuard.INSTANCE.verifyOtaManifest(context, fingerprint, obj3)) {
                        return;
                    }
                    String optString5 = installed.optString("title");
                    optString5.getClass();
                    String obj4 = StringUtils.trim(optString5).toString();
                    // A blank title falls back to a fixed prefix followed by the normalised
                    // version name.
                    if (StringUtils.isBlank(obj4)) {
                        obj4 = "Redesk " + removePrefix;
                    }
                    JSONArray optJSONArray = installed.optJSONArray("notes");
                    if (optJSONArray == null) {
                        optJSONArray = new JSONArray();
                    }
                    // Notes are stored only when the manifest version equals the version passed in
                    // and the notes array is not empty; then the changelog is read back from the
                    // stored preferences and handed to the callback if one results.
                    if (removePrefix.equals(str2) && optJSONArray.length() > 0) {
                        JSONObject put = new JSONObject().put("title", obj4).put("items", optJSONArray);
                        SharedPreferences sharedPreferences = updater.updatePrefs;
                        sharedPreferences.edit().putString("notesFor", str2).putString("notesJson", put.toString()).putLong("checked", System.currentTimeMillis()).apply();
                        ReleaseNotes changelog = updater.getChangelog();
                        if (changelog != null) {
                            callback.apply((Object) changelog);
                            return;
                        }
                        return;
                    }
                    // In every other case the current version is only marked as seen and no notes
                    // are saved.
                    updater.markVersionSeen();
                    return;
                } catch (Throwable th2) {
                    return;
                }
            case 13:
                ApkUpdater updater2 = (ApkUpdater) this.first;
                Intent intent = (Intent) this.second;
                Context context2 = (Context) this.third;
                int defaultCode = Updater$Status.defaultCode;
                // The activity is used only while its reference is live and it is neither
                // finishing nor destroyed; otherwise the launch goes straight to the context
                // fallback.
                Reference reference = updater2.activityRef;
                if (reference != null) {
                    Activity activity2 = (Activity) reference.get();
                    activity = activity2;
                    if (activity2 == null || activity2.isFinishing() || activity.isDestroyed()) {
                        activity = null;
                    }
                } else {
                    activity = null;
                }
                Boolean bool2 = Boolean.FALSE;
                if (activity != null) {
                    Object obj5 = bool2;
                    try {
                        // A failed start is caught and wrapped in Failure, so result stays null
                        // and the fallback below runs.
                        activity.startActivity(intent);
                        obj5 = Boolean.TRUE;
                    } catch (Throwable th3) {
                        obj5 = new Failure(th3);
                    }
                    if (!(obj5 instanceof Failure)) {
                        result = obj5;
                    }
                    if (!(result instanceof Boolean)) {
                        result = bool2;
                    }
                    result = (Boolean) result;
                }
                // A successful launch from the activity ends the job; a null result (no usable
                // activity) or false falls through.
                if (result != null ? ((Boolean) result).booleanValue() : false) {
                    return;
                }
                // The flag is added before the second launch, which goes through the plain Context
                // instead of an activity.
                intent.addFlags(268435456);
                Object obj6 = bool2;
                try {
                    context2.startActivity(intent);
                    obj6 = Boolean.TRUE;
                } catch (Throwable th4) {
                    obj6 = new Failure(th4);
                }
                // Here result can only be null or a Boolean, and any non-Boolean value is read as
                // false, so a failure on the fallback always reaches the error path.
                if (!(obj6 instanceof Failure)) {
                    result = obj6;
                }
                if (!(result instanceof Boolean)) {
                    result = bool2;
                }
                if (((Boolean) result).booleanValue()) {
                    return;
                }
                // When both launches fail, the pending check callback is cancelled so it cannot
                // overwrite the error status set next.
                updater2.mainHandler.removeCallbacks(updater2.refreshTask);
                updater2.setStatus(0, "error", "\u0422\u0412 \u0437\u0430\u0431\u043b\u043e\u043a\u0438\u0440\u043e\u0432\u0430\u043b \u043e\u0442\u043a\u0440\u044b\u0442\u0438\u0435 \u0443\u0441\u0442\u0430\u043d\u043e\u0432\u0449\u0438\u043a\u0430. \u0421\u043a\u0430\u0447\u0430\u0439\u0442\u0435 APK \u0441 vendor.example/launcher");
                return;
            case 14:
                VideoBackground videoBackground = (VideoBackground) this.first;
                String str3 = (String) this.second;
                Bitmap bitmap2 = (Bitmap) this.third;
                // Frames are applied only while the background is alive, active and still showing
                // the key they were loaded for; a frame for an old key is dropped.
                if (!videoBackground.released && videoBackground.active && StringUtils2.equal(videoBackground.currentKey, str3)) {
                    // A usable bitmap is shown and also handed to the event listener, and a
                    // recycled one is treated like a missing one.
                    if (bitmap2 != null && !bitmap2.isRecycled()) {
                        videoBackground.imageView.setImageBitmap(bitmap2);
                        videoBackground.eventListener.invoke(bitmap2);
                        return;
                    } else if (videoBackground.imageView.getDrawable() == null) {
                        videoBackground.imageView.setImageDrawable(null);
                        return;
                    } else {
                        return;
                    }
                }
                return;
            case 15:
                VideoBackground videoBackground2 = (VideoBackground) this.first;
                MediaItem mediaItem = (MediaItem) this.second;
                String str4 = (String) this.third;
                Object obj7 = null;
                // Any exception from the cache load is caught and turned into a null bitmap, so a
                // kind 14 job is always posted.
                try {
                    obj7 = videoBackground2.cacheManager.loadCachedBitmap(mediaItem);
                } catch (Throwable th5) {
                    obj7 = new Failure(th5);
                }
                if (obj7 instanceof Failure) {
                    obj7 = null;
                }
                // The result goes back through the background's handler as a kind 14 job with the
                // key, which then decides whether it still applies.
                videoBackground2.handler.post(new DispatchTask(videoBackground2, str4, (Bitmap) obj7, (byte) 14));
                return;
            case 16:
                WeatherLoader weatherLoader = (WeatherLoader) this.first;
                String query = (String) this.second;
                BiAction callback2 = (BiAction) this.third;
                Object obj8 = null;
                try {
                    // Queries the public Open-Meteo geocoding search for at most 7 matches; the
                    // query is URL-encoded as UTF-8 and a missing "results" array yields an empty
                    // list.
                    JSONArray optJSONArray2 = WeatherLoader.fetchJson("https://geocoding-api.open-meteo.com/v1/search?name=" + URLEncoder.encode(query, "UTF-8") + "&count=7&language=ru&format=json").optJSONArray("results");
                    // Iterates indices from 0 up to the results length, so a null array gives no
                    // iterations.
                    IntRange indices = MathUtils2.until(0, optJSONArray2 != null ? optJSONArray2.length() : 0);
                    Collection<WeatherCity> arrayList2 = new ArrayList<WeatherCity>(CollectionUtils.sizeHint(indices));
                    Iterator iterator = indices.iterator();
                    while (((IntIterator) iterator).hasNext) {
                        int nextInt = ((IntIterator) iterator).nextInt();
                        optJSONArray2.getClass();
                        JSONObject jSONObject = optJSONArray2.getJSONObject(nextInt);
                        String string3 = jSONObject.getString("name");
                        string3.getClass();
                        // Region and country are joined with ", " after blank parts are dropped,
                        // e.g. a blank region and country "X" give the subtitle "X".
                        String[] strArr = {jSONObject.optString("admin1"), jSONObject.optString("country")};
                        Iterable asList = CollectionUtils2.asList(strArr);
                        ArrayList arrayList3 = new ArrayList();
                        for (Object obj9 : asList) {
                            Object obj10 = obj9;
                            String str5 = (String) obj10;
                            str5.getClass();
                            if (!StringUtils.isBlank(str5)) {
                                arrayList3.add(obj10);
                            }
                        }
                        // name, latitude and longitude are read with the strict getters, so a
                        // result missing one of them throws and turns the whole search into a
                        // Failure.
                        arrayList2.add(new WeatherCity(string3, ListUtils.joinToString(ListUtils.toList(ListUtils.copyOf(arrayList3)), ", ", null, 62), jSONObject.getDouble("latitude"), jSONObject.getDouble("longitude")));
                    }
                    obj8 = arrayList2;
                } catch (Throwable th6) {
                    obj8 = new Failure(th6);
                }
                // Success and failure are both posted back through the loader's handler as a kind
                // 17 job carrying either the list or the Failure.
                weatherLoader.handler.post(new DispatchTask(weatherLoader, callback2, obj8, (byte) 17));
                return;
            case 17:
                WeatherLoader weatherLoader2 = (WeatherLoader) this.first;
                BiAction callback3 = (BiAction) this.second;
                Serializable resultObj = (Serializable) this.third;
                // A cancelled loader drops the result and the callback is never called.
                if (!weatherLoader2.cancelled) {
                    EmptyList emptyList = EmptyList.INSTANCE;
                    boolean failed = resultObj instanceof Failure;
                    // On failure the callback gets the shared empty list and true; on success it
                    // gets the list and false.
                    callback3.invoke(failed ? emptyList : resultObj, Boolean.valueOf(failed));
                    return;
                }
                return;
            case 18:
                WeatherLoader weatherLoader3 = (WeatherLoader) this.first;
                MapHolder request = (MapHolder) this.second;
                Pair2 pair2 = (Pair2) this.third;
                WeatherReport report = pair2 != null ? (WeatherReport) pair2.first : null;
                List<BiAction> callbacks = null;
                LazyValueHolder lazyReport = weatherLoader3.cache;
                synchronized (lazyReport) {
                    // Only the load that is still pending may finish it; a superseded load returns
                    // here without touching the cache or calling anyone.
                    if (lazyReport.pending != request) {
                        return;
                    }
                    // A failed load keeps the previous cached report; only a successful one is
                    // persisted as its raw string and marked ready.
                    if (report != null) {
                        weatherLoader3.prefs.edit().putString("report", pair2 != null ? (String) pair2.second : null).apply();
                        lazyReport.cachedResult = report;
                        lazyReport.ready = true;
                    }
                    lazyReport.pending = null;
                    // Callbacks are copied and cleared inside the lock so that none is added to or
                    // called twice from this request, and they are invoked outside it.
                    Collection<BiAction> values = request.map.values();
                    values.getClass();
                    callbacks = ListUtils.toList(values);
                    request.map.clear();
                }
                // A stale cached report is delivered as null, so callers never receive an expired
                // report even when the load succeeded.
                WeatherReport cachedResult = lazyReport.cachedResult;
                if (cachedResult != null) {
                    cachedResult = !cachedResult.isStale() ? cachedResult : null;
                }
                for (BiAction it : callbacks) {
                    // The second argument is true when this load produced no report, so callers
                    // can tell a failed refresh from a fresh result.
                    it.invoke(cachedResult, Boolean.valueOf(report == null));
                }
                return;
            default:
                CameraStreamResolver resolver = (CameraStreamResolver) this.first;
                CameraStopCallback callback4 = (CameraStopCallback) this.second;
                Object obj11 = this.third;
                boolean z = resolver.invalidated;
                String str7 = "Камера недоступна";
                // An invalidated resolver ends the job without calling the callback at all.
                if (z) {
                    return;
                }
                // For a stream that is not HLS, no link is passed on; the callback gets null and
                // either the camera's own status label or the default message.
                if (!resolver.isHlsStream()) {
                    YandexTarget findCameraStream = resolver.findCameraStream();
                    if (findCameraStream != null) {
                        StreamStatus cameraStreamStatus = findCameraStream.camera;
                        if (cameraStreamStatus != null) {
                            str7 = cameraStreamStatus.label;
                        }
                    }
                    callback4.onResult(null, str7);
                    return;
                }
                Throwable exceptionOrNull = Result2.exceptionOrNull(obj11);
                // An AuthException also clears the stored access for the app context and records a
                // description of the error before the outcome is reported.
                if ((exceptionOrNull instanceof AuthException)) {
                    CloudClient deviceRepository = CloudClient.INSTANCE;
                    Context context3 = resolver.appContext;
                    context3.getClass();
                    CloudClient.signOut(context3);
                    CloudClient.lastError = CloudClient.errorMessage(exceptionOrNull);
                }
                // A result that is not a Failure is taken as the stream link and passed with an
                // empty message.
                String str8 = (String) (!(obj11 instanceof Failure) ? obj11 : null);
                if (str8 != null) {
                    callback4.onResult(str8, "");
                    return;
                } else if (exceptionOrNull == null || ((exceptionOrNull instanceof ErrorCodeException) && CollectionUtils2.asList(new Integer[]{400, 404, 422}).contains(Integer.valueOf(((ErrorCodeException) exceptionOrNull).code)))) {
                    str7 = "Яндекс не передал ссылку на видео";
                } else if (!(exceptionOrNull instanceof NotAllowedException)) {
                    CloudClient deviceRepository2 = CloudClient.INSTANCE;
                    str7 = CloudClient.errorMessage(exceptionOrNull);
                }
                // In every failing branch the callback receives a null link plus the chosen
                // message.
                callback4.onResult(null, str7);
                return;
        }
    }
}
