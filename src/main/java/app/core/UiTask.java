/*
 * A single Runnable that carries one of several queued jobs, chosen by type, with the job's
 * arguments in target, first, second, third and id. Many jobs drop their work unless id still
 * matches a request counter on the owning object, so results from superseded requests are
 * discarded. Some jobs hand work on to another thread: type 4 resolves app labels and posts a type
 * 5 task to the settings activity's main handler, and type 7 builds a bitmap and then posts a
 * BitmapApplyTask to the given handler. Each constructor puts its arguments into different fields,
 * and the matching case in run must read them back from the same fields.
 */
package app.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;
import android.view.animation.PathInterpolator;
import android.widget.ImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;

import ru.brivotra.launcher.SettingsActivity;

public final class UiTask implements Runnable {
    /**
     * Selects the case in run; values 0 to 7 have their own cases, and any other value runs the
     * video-background case.
     */
    public final byte type;
    public final Object target;
    public final Object second;
    public final Object third;
    /**
     * For most jobs this is a request token compared with a counter on the target; in type 3 it
     * carries the track type instead.
     */
    public final int id;
    public final Object first;

    @Override
    public final void run() {
        byte b = type;
        int resCount = 0;
        switch (b) {
            case 0: {
                CameraView cameraView = (CameraView) target;
                int requestId = id;
                String serverUrl = (String) first;
                String streamUrl = (String) second;
                String entityId = (String) third;
                // Stale results are dropped: the camera must still be active, its counter must
                // still equal this request, and nothing may be paused or stopping.
                if (!cameraView.active || cameraView.requestCounter.get() != requestId || StringUtils2.paused || StringUtils2.stopping) {
                    return;
                }
                Set trackedKeys = SettingsHelper.supportedDomains;
                Context context = cameraView.getContext();
                context.getClass();
                // A result fetched for a server other than the one configured now is ignored
                // without any fallback.
                if (SettingsHelper.getServerUrl(context).equals(serverUrl)) {
                    // A null or blank stream URL falls back to MJPEG, after the player is
                    // released.
                    if (streamUrl != null && !StringUtils.isBlank(streamUrl)) {
                        cameraView.startHls(requestId, streamUrl, serverUrl);
                        return;
                    } else {
                        Log.w("HaCameraStream", "HA camera/stream returned no HLS URL for " + entityId + "; falling back to MJPEG");
                        cameraView.releasePlayer();
                        cameraView.startMjpeg(requestId, entityId);
                        return;
                    }
                }
                return;
            }
            case 1: {
                CameraView cameraView2 = (CameraView) target;
                int requestId2 = id;
                Bitmap bitmap = (Bitmap) second;
                StreamInfo2 streamInfo = (StreamInfo2) third;
                String statusText = (String) first;
                // The bitmap is shown only for the camera's current request; streamInfo and
                // statusText are then reported to onStatusChanged if a listener is set.
                if (cameraView2.active && cameraView2.requestCounter.get() == requestId2) {
                    cameraView2.errorShown = true;
                    // 0 is View.VISIBLE.
                    cameraView2.imageView.setVisibility(0);
                    cameraView2.imageView.setImageBitmap(bitmap);
                    BiAction biAction = cameraView2.onStatusChanged;
                    if (biAction != null) {
                        biAction.call(streamInfo, statusText);
                        return;
                    }
                    return;
                }
                return;
            }
            case 2: {
                String artist = (String) first;
                String title = (String) second;
                String album = (String) third;
                int duration = id;
                String key = (String) target;
                ThreadPoolExecutor executor = LyricsFetcher.executor;
                Object result;
                try {
                    // Artist, title and album are trimmed before the lookup; the result is cached
                    // under key, and every callback queued for that key is answered.
                    result = LyricsFetcher.fetchLyrics(duration, StringUtils.trim(artist).toString(), StringUtils.trim(title).toString(), StringUtils.trim(album).toString());
                } catch (Throwable error) {
                    // Any throwable becomes a Failure, and the line below treats a Failure as no
                    // result.
                    result = new Failure(error);
                }
                LoadResult loaded = (LoadResult) (result instanceof Failure ? null : result);
                ImageCache cache = LyricsFetcher.smallCache;
                List callbacks;
                // Updating the cache and taking the queued callbacks happen as one step under the
                // smallCache lock; a failed fetch removes any cached entry for key.
                synchronized(cache) {
                    if (loaded == null) {
                        cache.remove(key);
                    } else {
                        cache.put(key, loaded);
                    }
                    callbacks = (List) LyricsFetcher.cache.remove(key);
                    if (callbacks == null) {
                        // With no queued callbacks the list is empty and the loop below does
                        // nothing.
                        callbacks = EmptyList.INSTANCE;
                    }
                }
                LoadResult fallback = loaded;
                if (fallback == null) {
                    // Callbacks still get an answer after a failure: a LoadResult labelled "none".
                    fallback = new LoadResult("none", null, null, 14);
                }
                for (Pair2 p : (List<Pair2>) callbacks) {
                    LyricsFetcher.requestLyrics(fallback, (String) p.first, (ResultCallback2) p.second);
                }
                return;
            }
            case 3: {
                EventForwarder eventForwarder = (EventForwarder) target;
                Pair mediaState = (Pair) first;
                StreamOffset offset = (StreamOffset) second;
                Config loadInfo = (Config) third;
                int trackType = id;
                // Unpacks the Pair into an Integer and a MediaPeriodId and forwards them to the media
                // source list's dispatcher as a cancelled load, together with the offset, the load
                // info and trackType.
                eventForwarder.sourceRegistry.refresher.onLoadCanceled((Integer) mediaState.first, (MediaPeriodId) mediaState.second, offset, loadInfo, trackType);
                return;
            }
            case 4: {
                ArrayList<String> packageNames = (ArrayList<String>) target;
                SettingsActivity settingsActivity = (SettingsActivity) second;
                PackageManager pm = (PackageManager) third;
                int requestId4 = id;
                String key = (String) first;
                Set set = SettingsActivity.SECTION_KEYS;
                HashMap map = new HashMap(packageNames.size());
                // Builds a map from package to label; a package whose lookup throws, such as one
                // that is no longer installed, maps to its own name.
                for (String pkg : packageNames) {
                    Object label;
                    try {
                        label = pm.getApplicationLabel(pm.getApplicationInfo(pkg, 0)).toString();
                    } catch (Throwable error) {
                        label = new Failure(error);
                    }
                    if (label instanceof Failure) {
                        label = pkg;
                    }
                    map.put(pkg, (String) label);
                }
                // Results go back through mainHandler as a type 5 task that carries the same
                // package list, request id and key.
                settingsActivity.mainHandler.post(new UiTask(settingsActivity, packageNames, map, requestId4, key, (byte) 5));
                return;
            }
            case 5: {
                SettingsActivity settingsActivity2 = (SettingsActivity) target;
                ArrayList<String> packageNames2 = (ArrayList<String>) second;
                HashMap appLabelCache = (HashMap) third;
                int requestId5 = id;
                String key = (String) first;
                // Packages leave appSet before the lifecycle check, so they are removed even when
                // the activity is finishing.
                settingsActivity2.appSet.removeAll(ListUtils.asSet(packageNames2));
                if (settingsActivity2.isDestroyed() || settingsActivity2.isFinishing()) {
                    return;
                }
                for (Map.Entry entry : (Set<Map.Entry>) appLabelCache.entrySet()) {
                    String pkg = (String) entry.getKey();
                    String label = (String) entry.getValue();
                    settingsActivity2.appLabels.put(pkg, label);
                    if (!StringUtils2.areEqual(label, pkg)) {
                        // resCount becomes 1 once any label differs from its package name; if
                        // every lookup failed, no redraw follows.
                        resCount = 1;
                    }
                }
                // Redraws only if the request id still equals columnCount and the section on top
                // of navStack is still key; after the user navigates elsewhere the labels are
                // stored but not shown.
                if (resCount != 0 && requestId5 == settingsActivity2.columnCount && StringUtils2.areEqual(ListUtils.lastOrNull(settingsActivity2.navStack), key)) {
                    settingsActivity2.showSection();
                    return;
                }
                return;
            }
            case 6: {
                SettingsActivity settingsActivity3 = (SettingsActivity) target;
                int viewId = id;
                String actionId = (String) first;
                String entityId = (String) second;
                List navStack = (List) third;
                Set set2 = SettingsActivity.SECTION_KEYS;
                if (settingsActivity3.isDestroyed() || settingsActivity3.isFinishing()) {
                    return;
                }
                // Redraws only when viewId still equals columnCount, the top section is actionId,
                // and the query or the back stack actually changed; both values are stored before
                // showSection runs.
                if (viewId == settingsActivity3.columnCount && StringUtils2.areEqual(ListUtils.lastOrNull(settingsActivity3.navStack), actionId) && (!StringUtils2.areEqual(settingsActivity3.lastQuery, entityId) || !StringUtils2.areEqual(settingsActivity3.backStack, navStack))) {
                    settingsActivity3.lastQuery = entityId;
                    settingsActivity3.backStack = navStack;
                    settingsActivity3.showSection();
                    return;
                }
                return;
            }
            case 7: {
                Handler handler = (Handler) target;
                BooleanHolder requestTag = (BooleanHolder) first;
                int requestId6 = id;
                MutableInt imageSlot = (MutableInt) second;
                ImageView view = (ImageView) third;
                // Encodes a fixed payload into a bitmap of size 360, then posts it with the same
                // tag, id, slot and view to handler as a BitmapApplyTask of type 1.
                Bitmap bitmap = QrEncoder.encodeToBitmap(360, "https://qr.example/start");
                handler.post(new BitmapApplyTask(requestTag, requestId6, imageSlot, bitmap, view, (byte) 1));
                return;
            }
            default: {
                VideoBackground videoBackground = (VideoBackground) target;
                int requestId7 = id;
                Holder videoResult = (Holder) first;
                BooleanHolder async = (BooleanHolder) second;
                Holder backgroundName = (Holder) third;
                // Ignored once the background is released or a newer request has started.
                if (videoBackground.released || requestId7 != videoBackground.requestCount) {
                    return;
                }
                PathInterpolator pathInterpolator = Prefs.DEFAULT_INTERPOLATOR;
                // If the "bg" preference is no longer "video", or no item was found, the
                // background is hidden instead.
                if (!Prefs.getString(videoBackground.activity, "bg").equals("video")) {
                    videoBackground.hide(false);
                    return;
                }
                MediaItem item = (MediaItem) videoResult.value;
                if (item == null) {
                    videoBackground.hide(false);
                    return;
                }
                // The chosen path and id are saved to prefs only when async.enabled is set.
                if (async.enabled) {
                    videoBackground.prefs.edit().putString("backgroundVideo", item.url).putString("backgroundVideoId", item.id).apply();
                }
                videoBackground.showWallpaper(item, (String) backgroundName.value);
                return;
            }
        }
    }

    /**
     * Always builds a type 7 task.
     */
    public UiTask(Handler handler, BooleanHolder booleanHolder, int i, MutableInt mutableInt, ImageView imageView) {
        this.type = 7;
        this.target = handler;
        this.first = booleanHolder;
        this.id = i;
        this.second = mutableInt;
        this.third = imageView;
    }

    /**
     * Takes the type as a parameter; first and second hold Serializable values.
     */
    public UiTask(Object obj, int i, Serializable serializable, Serializable serializable2, Object obj2, byte b) {
        this.type = b;
        this.target = obj;
        this.id = i;
        this.first = serializable;
        this.second = serializable2;
        this.third = obj2;
    }

    /**
     * Takes the type as a parameter; the type 5 task posted from case 4 is built through this
     * constructor, with the key in first.
     */
    public UiTask(Object obj, Object obj2, Object obj3, int i, String str, byte b) {
        this.type = b;
        this.target = obj;
        this.second = obj2;
        this.third = obj3;
        this.id = i;
        this.first = str;
    }

    /**
     * Always builds a type 1 task, with the status text in first.
     */
    public UiTask(CameraView cameraView, int i, Bitmap bitmap, StreamInfo2 streamInfo2, String str) {
        this.type = 1;
        this.target = cameraView;
        this.first = str;
        this.second = bitmap;
        this.third = streamInfo2;
        this.id = i;
    }

    /**
     * Always builds a type 3 task; id holds trackType.
     */
    public UiTask(EventForwarder eventForwarder, Pair mediaState, StreamOffset offset, Config loadInfo, int trackType) {
        this.type = 3;
        this.target = eventForwarder;
        this.first = mediaState;
        this.second = offset;
        this.third = loadInfo;
        this.id = trackType;
    }

    /**
     * Always builds a type 2 task: the strings go to first, second and third, and target holds the
     * cache key.
     */
    public UiTask(int i, String str, String str2, String str3, String str4) {
        this.type = 2;
        this.first = str;
        this.second = str2;
        this.third = str3;
        this.id = i;
        this.target = str4;
    }
}
