/*
 * Runs one of many small deferred jobs, with taskId choosing the job and target and payload being
 * whatever objects that case casts them to. Callers choose the case through the constructor byte
 * and post the instance to a thread or handler, and run does the work once. Some cases update
 * views, such as the settings list, a scroll hint or a focus hint. Others do blocking work, such
 * as loading the weather or finding a camera stream, and then post the outcome back through a
 * DispatchTask on a handler instead of applying it here.
 */
package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

import ru.brivotra.launcher.MainActivity;
import ru.brivotra.launcher.SettingsActivity;

public final class BackgroundTask2 implements Runnable {
    public final byte taskId;
    /**
     * Its type depends on taskId; a mismatched pair fails with ClassCastException in run.
     */
    public final Object target;
    public final Object payload;

    public BackgroundTask2(Object target, Object payload, byte b) {
        this.taskId = b;
        this.target = target;
        this.payload = payload;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Object obj;
        switch (this.taskId) {
            case 0: {
                SettingsActivity settingsActivity = (SettingsActivity) this.target;
                List list = (List) this.payload;
                // Entries that arrive while a navigation is pending are dropped, not queued.
                if (!settingsActivity.hasPendingNavigation) {
                    SettingsActivity.applyEntries(settingsActivity, list);
                }
                return;
            }
            case 1: {
                // The hint is GONE (8) when the view cannot scroll in either direction and VISIBLE
                // (0) otherwise, so it appears only when there is more content to reach.
                ScrollView scrollView = (ScrollView) this.target;
                ((TextView) this.payload).setVisibility(!scrollView.canScrollVertically(1) && !scrollView.canScrollVertically(-1) ? 8 : 0);
                return;
            }
            case 2: {
                View view = (View) this.target;
                View view2 = (TextView) this.payload;
                // The hint becomes INVISIBLE (4) once the watched view loses focus; if the view
                // still has focus, nothing changes.
                if (!view.hasFocus()) {
                    view2.setVisibility(4);
                }
                return;
            }
            case 3:
                ((UrlCallback) this.target).onBitmap((Bitmap) this.payload);
                return;
            case 4: {
                AudioSinkOwner audioSinkOwner = (AudioSinkOwner) this.target;
                ImageRequestKey imageRequestKey = (ImageRequestKey) this.payload;
                AudioSinkOwner pathwayManager = ((HlsPlaylistLoader) audioSinkOwner.value).pathwayManager;
                pathwayManager.getClass();
                PlaybackSourceController playbackSourceController = (PlaybackSourceController) pathwayManager.value;
                // Fails fast through checkState based on the controller's active flag before any
                // tables are changed.
                StringUtils2.checkState(playbackSourceController.active);
                ImmutableList immutableList = imageRequestKey.secondaryTracks;
                HashSet hashSet = playbackSourceController.availableKeys;
                IndexedListIterator listIterator = immutableList.listIterator(0);
                while (listIterator.hasNext()) {
                    TripleKey tripleKey = (TripleKey) listIterator.next();
                    String first = tripleKey.first;
                    ResourceKey resourceKey = tripleKey.resourceKey;
                    String second = tripleKey.second;
                    // Adds a secondary track only if its first key is already known and its second
                    // key is not yet known, so each second key is added at most once.
                    if (hashSet.contains(first) && !hashSet.contains(second)) {
                        Builder builder = new Builder(4);
                        Builder builder2 = new Builder(4);
                        ImmutableList immutableList2 = playbackSourceController.primaryList;
                        ImmutableHashMap replacementMap = resourceKey.view;
                        // The builders stay parallel: index i holds the new URI and the old URI it
                        // is derived from, for each source in the primary list.
                        int size = immutableList2.size();
                        for (int i2 = 0; i2 < size; i2++) {
                            MultiUriSource multiUriSource = (MultiUriSource) immutableList2.get(i2);
                            Uri uri = (Uri) multiUriSource.uriByKey.get(first);
                            String key = multiUriSource.parent.host;
                            uri.getClass();
                            Uri uri2;
                            // A replacement keyed by the source's parent id takes priority over a
                            // URI built from the old URI and the resource key.
                            if (replacementMap.containsKey(key)) {
                                uri2 = (Uri) replacementMap.get(key);
                                uri2.getClass();
                            } else {
                                uri2 = PlaybackSourceController.buildQueryUri(uri, resourceKey).build();
                            }
                            if (uri2 != null) {
                                builder.add(uri2);
                                builder2.add(uri);
                            }
                        }
                        PlaybackSourceController.collectUris(tripleKey, playbackSourceController.secondaryList, builder, builder2);
                        PlaybackSourceController.collectUris(tripleKey, playbackSourceController.tertiaryList, builder, builder2);
                        PlaybackSourceController.collectUris(tripleKey, playbackSourceController.quaternaryList, builder, builder2);
                        // The second key is marked available before the tables are updated, so a
                        // later track in the same list that has this key as its first key also
                        // qualifies.
                        hashSet.add(second);
                        PlaylistTracker uriStateIndex = (PlaylistTracker) playbackSourceController.playerInfo.value;
                        ImmutableArrayList newUris = builder.build();
                        ImmutableArrayList oldUris = builder2.build();
                        HashMap hashMap = uriStateIndex.tables;
                        // The new and old URI lists must have equal length, because each new URI
                        // is paired with the old URI at the same index.
                        StringUtils2.checkState(newUris.length == oldUris.length);
                        for (int i3 = 0; i3 < newUris.length; i3++) {
                            // The table for the old URI must already exist; getClass fails with
                            // NullPointerException otherwise.
                            UriStateTable uriStateTable = (UriStateTable) hashMap.get(oldUris.get(i3));
                            uriStateTable.getClass();
                            Uri uri3 = (Uri) newUris.get(i3);
                            uriStateTable.source.uriByKey.put(second, uri3);
                            HashMap hashMap2 = uriStateTable.entries;
                            UriEntry entry = (UriEntry) hashMap2.get(uri3);
                            // A new URI gets a fresh entry holding the second key; an existing
                            // entry only gains the key.
                            if (entry == null) {
                                hashMap2.put(uri3, new UriEntry(uriStateTable.host, uri3, second));
                            } else {
                                entry.keys.add(second);
                            }
                            // Registers the new URI so that later lookups by it find the same
                            // table as its old URI.
                            hashMap.put(uri3, uriStateTable);
                        }
                    }
                }
                // The primary tracks are set after all secondary tracks have been merged, and then
                // a key is selected.
                playbackSourceController.playlist = imageRequestKey.primaryTracks;
                playbackSourceController.selectKey(-9223372036854775807L);
                return;
            }
            case 5:
                ((ApkUpdater) this.target).dispatchError((String) this.payload);
                return;
            case 6: {
                CallbackPoster callbackPoster = (CallbackPoster) this.target;
                Scale scale = (Scale) this.payload;
                Controller controller = callbackPoster.listener;
                String str = Util.DEVICE_INFO;
                Player player = controller.player;
                player.videoSize = scale;
                player.listeners.sendEvent(25, new ScaleChangeEvent(scale));
                return;
            }
            case 7:
                CallbackPoster callbackPoster2 = (CallbackPoster) this.target;
                EmptyParams emptyParams = (EmptyParams) this.payload;
                Controller controller2 = callbackPoster2.listener;
                String str2 = Util.DEVICE_INFO;
                controller2.player.dispatcher.setParams(emptyParams);
                return;
            case 8:
                VideoBackground videoBackground = (VideoBackground) this.target;
                NetworkRetryCallback callback = (NetworkRetryCallback) this.payload;
                // Runs only if this callback is still the current one and the background is
                // neither released, paused nor already active, so a stale network callback does
                // nothing.
                if (videoBackground.networkCallback == callback && !videoBackground.released && !videoBackground.paused && !videoBackground.active) {
                    PathInterpolator pathInterpolator = Prefs.interpolator;
                    if (Prefs.getString(videoBackground.activity, "bg").equals("video")) {
                        videoBackground.prepare();
                        videoBackground.show(true, videoBackground.photoAllowed);
                    }
                }
                return;
            case 9:
                DelayedStateNotifier delayedStateNotifier = (DelayedStateNotifier) this.target;
                AtomicBoolean atomicBoolean = (AtomicBoolean) this.payload;
                ContextWrapper2 contextWrapper2 = delayedStateNotifier.contextHolder;
                if (atomicBoolean.get()) {
                    // A separate named thread does the release, so this caller does not block on
                    // the holder's lock.
                    new Thread(new BackgroundTask2(contextWrapper2, atomicBoolean, (byte) 10), "ExoPlayer:WakeLockManager").start();
                    return;
                }
                return;
            case 10:
                ContextWrapper2 contextWrapper22 = (ContextWrapper2) this.target;
                AtomicBoolean atomicBoolean2 = (AtomicBoolean) this.payload;
                synchronized (contextWrapper22) {
                    // The flag is checked again under the lock, because it may have been cleared
                    // since the thread was started.
                    if (atomicBoolean2.get()) {
                        PowerManager.WakeLock wakeLock = (PowerManager.WakeLock) contextWrapper22.wakeLock;
                        if (wakeLock != null) {
                            wakeLock.release();
                        }
                    }
                }
                return;
            case 11:
                MainActivity mainActivity = (MainActivity) this.target;
                WallpaperBackground wallpaperBackground = (WallpaperBackground) this.payload;
                PathInterpolator pathInterpolator2 = Prefs.interpolator;
                // With the "tod" rotation mode the rotation clock is reset and onResume is called;
                // in every other mode the favorite wallpaper is loaded.
                if (Prefs.getString(mainActivity, "wallRotation").equals("tod")) {
                    wallpaperBackground.lastRotateTime = SystemClock.elapsedRealtime();
                    wallpaperBackground.onResume();
                    return;
                } else {
                    wallpaperBackground.loadFavoriteWallpaper();
                    return;
                }
            case 12: {
                StateUpdater stateUpdater = (StateUpdater) this.target;
                WatchNextTask watchNextTask = (WatchNextTask) this.payload;
                Boolean changed;
                // Loops until a load finishes with no new request: changed stays null only when
                // pending was set again during the load.
                do {
                    WatchNextSnapshot state;
                    synchronized (stateUpdater) {
                        // pending is cleared before loading, so a request that arrives during the
                        // load sets it again and causes another pass.
                        stateUpdater.pending = false;
                        state = null;
                    }
                    try {
                        // A failed load leaves state null, which counts as no change instead of an
                        // error.
                        state = (WatchNextSnapshot) watchNextTask.load();
                    } catch (Exception unused) {
                    }
                    synchronized (stateUpdater) {
                        if (stateUpdater.pending) {
                            // another refresh was requested meanwhile; load again
                            changed = null;
                        } else {
                            // running is cleared only when no further pass is needed.
                            stateUpdater.running = false;
                            // A result equal to the stored state, or a null result, does not
                            // replace the state and does not notify.
                            if (state != null && !state.equals(stateUpdater.state)) {
                                stateUpdater.state = state;
                                changed = true;
                            } else {
                                changed = false;
                            }
                        }
                    }
                } while (changed == null);
                // The listener is called outside the lock and at most once per run.
                if (changed) {
                    stateUpdater.listener.onChanged();
                }
                return;
            }
            case 13: {
                WeatherLoader weatherLoader = (WeatherLoader) this.target;
                MapHolder request = (MapHolder) this.payload;
                LazyValueHolder lazyValueHolder = weatherLoader.cache;
                // A request that has already been replaced in the cache is skipped without any
                // network call.
                if (lazyValueHolder.pending == request) {
                    try {
                        WeatherCity detectAutoCity;
                        // Auto-detection is the default when "auto" is missing; otherwise a stored
                        // "city" location is required, and a missing one becomes a Failure.
                        if (weatherLoader.prefs.getBoolean("auto", true)) {
                            detectAutoCity = weatherLoader.detectAutoCity(request);
                        } else {
                            detectAutoCity = weatherLoader.loadLocation("city");
                            if (detectAutoCity == null) {
                                throw new IllegalArgumentException("Required value was null.");
                            }
                        }
                        // Checked again after the city lookup, because a newer request may have
                        // arrived while it ran.
                        if (lazyValueHolder.pending != request) {
                            return;
                        }
                        // One request asks for current conditions and a 5-day daily forecast at
                        // the city's coordinates, with the timezone set to auto.
                        JSONObject fetchJson = WeatherLoader.fetchJson("https://api.open-meteo.com/v1/forecast?latitude=" + detectAutoCity.latitude + "&longitude=" + detectAutoCity.longitude + "&current=temperature_2m,apparent_temperature,weather_code,wind_speed_10m&daily=weather_code,temperature_2m_max,temperature_2m_min,precipitation_probability_max&forecast_days=5&timezone=auto");
                        long currentTimeMillis = System.currentTimeMillis();
                        JSONObject jSONObject = fetchJson.getJSONObject("current");
                        double d = jSONObject.getDouble("temperature_2m");
                        // Rejects NaN and infinities, since neither passes the abs <= MAX_VALUE
                        // test.
                        if (!(Math.abs(d) <= Double.MAX_VALUE)) {
                            throw new IllegalArgumentException("Invalid temperature_2m");
                        }
                        // The double is turned into an int with AppInitializer.roundToInt before
                        // the range check below.
                        int temperature = AppInitializer.roundToInt(d);
                        WeatherReport weatherReport = new WeatherReport(detectAutoCity, fetchJson, currentTimeMillis, temperature, jSONObject.getInt("weather_code"));
                        // Only temperatures from -100 to 70 are accepted; for example, 70 passes
                        // and 71 throws.
                        if (-100 > temperature || temperature >= 71) {
                            throw new IllegalArgumentException("Failed requirement.");
                        }
                        // The report is paired with a JSON string that holds the city, the raw
                        // response and the fetch time.
                        obj = new Pair2(weatherReport, new JSONObject().put("city", detectAutoCity.toJson()).put("data", fetchJson).put("fetched", currentTimeMillis).toString());
                    } catch (Throwable th) {
                        // Every failure, including the range checks, is turned into a Failure
                        // value instead of escaping run.
                        obj = new Failure(th);
                    }
                    // Failures are logged with the exception class name and a message shortened by
                    // StringUtils.truncate with a limit of 100.
                    Throwable exceptionOrNull = Result2.exceptionOrNull(obj);
                    if (exceptionOrNull != null) {
                        String simpleName = exceptionOrNull.getClass().getSimpleName();
                        String message = exceptionOrNull.getMessage();
                        Log.w("SampleWeather", "Refresh: " + simpleName + ": " + (message != null ? StringUtils.truncate(100, message) : null));
                    }
                    // On failure the DispatchTask receives null instead of a result.
                    Pair2 pair2 = (Pair2) (obj instanceof Failure ? null : obj);
                    LazyValueHolder lazyValueHolder2 = WeatherLoader.sharedCache;
                    ((Handler) WeatherLoader.dispatcher.getValue()).post(new DispatchTask(weatherLoader, request, pair2, (byte) 18));
                    return;
                }
                return;
            }
            default: {
                CameraStreamResolver cameraStreamResolver = (CameraStreamResolver) this.target;
                CameraStopCallback cameraStopCallback = (CameraStopCallback) this.payload;
                try {
                    YandexTarget findCameraStream = cameraStreamResolver.findCameraStream();
                    StreamStatus streamStatus = findCameraStream != null ? findCameraStream.camera : null;
                    // Only cameras whose status is HLS are resolved; any other status, or no
                    // camera found, throws StreamException, which becomes a Failure.
                    if (streamStatus == StreamStatus.HLS) {
                        Pair2 buildStreamAction = DeviceJsonUtils.buildStreamAction(findCameraStream);
                        String str3 = (String) buildStreamAction.first;
                        String str4 = (String) buildStreamAction.second;
                        CloudClient deviceRepository = CloudClient.INSTANCE;
                        Context context = cameraStreamResolver.appContext;
                        context.getClass();
                        String accessToken = CloudClient.getAccessToken(context);
                        // The access token is read before this check, but the request is sent only
                        // if isHlsStream is also true.
                        if (!cameraStreamResolver.isHlsStream()) {
                            throw new StreamException();
                        }
                        // The action path and body come from buildStreamAction, and the stream URL
                        // is then taken from the JSON response.
                        obj = DeviceJsonUtils.findHlsStreamUrl(CloudClient.httpRequest("https://api.iot.yandex.net/v1.0/" + str3, accessToken, str4), findCameraStream);
                    } else {
                        throw new StreamException();
                    }
                } catch (Throwable th2) {
                    obj = new Failure(th2);
                }
                // The result or Failure is always posted to the main handler, together with the
                // stop callback.
                CloudClient.mainHandler.post(new DispatchTask(cameraStreamResolver, cameraStopCallback, obj, (byte) 19));
                return;
            }
        }
    }
}
