/*
 * Packs several unrelated jobs into one Runnable: kind picks the branch in run(), and index,
 * target and payload are cast to whatever that branch expects. The constructor arguments must
 * therefore match the chosen kind, or run() fails with a ClassCastException. Three branches do
 * their work where run() is called and then post the result to a view's Handler, passing a
 * generation number or index along with it: the camera stream lookup, the screensaver media lists
 * and the shared video cache. The other branches act directly on a fade view, a set of listener
 * entries (PlaybackHandler.Entry), the settings screen or a screensaver player.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import ru.brivotra.launcher.SettingsActivity;

/** Runs one of several background or UI steps, chosen by {@link #kind}. */
public final class WallpaperTask implements Runnable {
    /**
     * Branch selector for run(): values 0 to 5 pick a case, and any other value reaches the
     * default video-cache branch.
     */
    public final byte kind;
    /**
     * Integer argument whose meaning depends on kind. It is a generation or session number for the
     * screensaver and camera branches and a duration for the video branch; otherwise it is handed
     * to the callee unchanged.
     */
    public final int index;
    public final Object target;
    public final Object payload;

    /**
     * Always builds kind 5, the screensaver readiness check; run() compares index with the view's
     * sessionId and payload with its current player.
     */
    public WallpaperTask(int index, ScreensaverView target, Player payload) {
        this.kind = 5;
        this.index = index;
        this.target = target;
        this.payload = payload;
    }

    /**
     * Note the argument order: here the integer comes after payload, unlike in the other general
     * constructor.
     */
    public WallpaperTask(View target, Object payload, int indexCount, byte kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
        this.index = indexCount;
    }

    public WallpaperTask(Object target, int index, Object payload, byte kind) {
        this.kind = kind;
        this.target = target;
        this.index = index;
        this.payload = payload;
    }

    @Override
    public final void run() {
        byte b = this.kind;
        switch (b) {
            case 0:
                // Delegates entirely to ScrollContainer; target is the view whose fade is updated,
                // and index is passed as given.
                ScrollContainer.updateFadeVisibility((View) this.target, (ScrollContainer) this.payload, this.index);
                return;
            case 1: {
                CameraView cameraView = (CameraView) this.target;
                String entityId = (String) this.payload;
                int loadGeneration = this.index;
                // cameraBaseUrl is read through the view's own context and forwarded unchanged,
                // while the token and the stream lookup go through the application context.
                String cameraBaseUrl = SettingsHelper.getBaseUrl(cameraView.getContext());
                Context appContext = cameraView.getContext().getApplicationContext();
                String cameraServerUrl = SettingsHelper.getBaseUrl(appContext);
                String token = SettingsHelper.getTokenFor(appContext, cameraServerUrl);
                // An empty server URL, an empty token or a blank entity id yields null without
                // calling resolveStreamUrl, so the posted task always runs and receives null in
                // that case.
                String result = cameraServerUrl.length() == 0 || token.length() == 0 || StringUtils.isBlank(entityId)
                        ? null
                        : SettingsHelper.resolveStreamUrl(appContext, cameraServerUrl, token, entityId);
                // loadGeneration travels with the result, together with the entity id, to the task
                // posted on the view's main handler.
                cameraView.mainHandler.post(new UiTask(cameraView, loadGeneration, cameraBaseUrl, result, entityId, (byte) 0));
                return;
            }
            case 2: {
                CopyOnWriteArraySet copyOnWriteArraySet = (CopyOnWriteArraySet) this.target;
                int htmlPlayerSecondsFirst = this.index;
                Callback callback = (Callback) this.payload;
                // Iterating a CopyOnWriteArraySet walks a snapshot, so slots added or removed by
                // the callbacks do not disturb this loop. Each live entry records the index (-1
                // means there is none to record) and the callback receives its listener.
                for (PlaybackHandler.Entry entry : (CopyOnWriteArraySet<PlaybackHandler.Entry>) copyOnWriteArraySet) {
                    entry.deliver(htmlPlayerSecondsFirst, callback);
                }
                return;
            }
            case 3: {
                SettingsActivity settingsActivity = (SettingsActivity) this.target;
                int htmlPlayerSecondsFirst2 = this.index;
                String packageName = (String) this.payload;
                // If the activity has been destroyed or is finishing by the time this runs,
                // nothing is touched.
                if (settingsActivity.isDestroyed() || settingsActivity.isFinishing()) {
                    return;
                }
                // Cancels any pending refresh and resets the dirty, dialog and launch-count state
                // before it possibly navigates.
                settingsActivity.mainHandler.removeCallbacks(settingsActivity.refreshRunnable);
                settingsActivity.dirty = false;
                settingsActivity.dialogVisible = false;
                settingsActivity.launchCount = 1;
                // A pick screen is pushed only when "remote" is the top of navStack; for example,
                // index 3 and package pkg give "remotepick:3|pkg". Otherwise only the reset state
                // changes.
                if (StringUtils2.equals(ListUtils.lastOf(settingsActivity.navStack), "remote")) {
                    settingsActivity.pushScreen(new StringBuilder().append("remotepick:").append(htmlPlayerSecondsFirst2).append('|').append(packageName).toString());
                    return;
                }
                return;
            }
            case 4: {
                ScreensaverView screensaverView = (ScreensaverView) this.target;
                String mode = (String) this.payload;
                int generation = this.index;
                WallpaperLoader wallpaperLoader = screensaverView.dataStore;
                SharedPreferences prefs = screensaverView.prefs;
                Context context = screensaverView.getContext();
                // Builds four candidate pools: phone photos, built-in photos with a local path,
                // all built-in photos and online favourites. The mode then decides which of them
                // are combined.
                Iterable<File> phoneFiles = CompanionServer.listPhotos(context);
                ArrayList<PhotoItem> arrayList = new ArrayList<>(CollectionSizes.collectionSizeOrDefault(phoneFiles));
                for (File photo : phoneFiles) {
                    // Phone items carry their File and no media item, which is how later code
                    // tells them apart from built-ins.
                    arrayList.add(new PhotoItem(FileUtils.baseName(photo), "Мои фото", null, photo, null, 20));
                }

                // Built-in photos that have a local path
                ArrayList<MediaItem> pathedPhotos = new ArrayList<>();
                for (Object element : wallpaperLoader.getMediaItems()) {
                    MediaItem item = (MediaItem) element;
                    // Only photos with a non-empty path qualify; this pool is also the last-resort
                    // list when every other result comes out empty.
                    if (StringUtils2.equals(item.type, "photo") && item.assetPath.length() > 0) {
                        pathedPhotos.add(item);
                    }
                }
                ArrayList<PhotoItem> builtinPhotos = new ArrayList<>(CollectionSizes.collectionSizeOrDefault(pathedPhotos));
                for (MediaItem item : pathedPhotos) {
                    builtinPhotos.add(new PhotoItem(item.title, item.name, item, null, null, 24));
                }

                // All built-in photos
                ArrayList<MediaItem> photoMedia = new ArrayList<>();
                for (Object element : wallpaperLoader.getMediaItems()) {
                    if (StringUtils2.equals(((MediaItem) element).type, "photo")) {
                        photoMedia.add((MediaItem) element);
                    }
                }
                ArrayList<PhotoItem> allPhotos = new ArrayList<>(CollectionSizes.collectionSizeOrDefault(photoMedia));
                for (MediaItem item : photoMedia) {
                    allPhotos.add(new PhotoItem(item.title, item.name, item, null, null, 24));
                }

                // Favourites are a string set; a missing or null set becomes the empty set, so
                // favs is never null below.
                Set<String> favs = screensaverView.getContext().getSharedPreferences("home", 0).getStringSet("wallpaperFavs", EmptySet.INSTANCE);
                if (favs == null) {
                    favs = EmptySet.INSTANCE;
                }
                ArrayList<String> onlineFavs = new ArrayList<>();
                for (String fav : favs) {
                    // Only online: entries become items here; phone: and media-id favourites are
                    // matched later against the other pools.
                    if (StringPrefixes.startsWith(fav, "online:", false)) {
                        onlineFavs.add(fav);
                    }
                }
                ArrayList<PhotoItem> favFoto = new ArrayList<>(CollectionSizes.collectionSizeOrDefault(onlineFavs));
                for (String fav : onlineFavs) {
                    favFoto.add(new PhotoItem(OnlineWallpapers.getSavedTitle(screensaverView.getContext(), fav), "Онлайн", null, null, fav, 12));
                }

                List result = null;
                // Hash codes of "every", "builtin" and "current"
                switch (mode.hashCode()) {
                    case 96891675:
                        if (mode.equals("every")) {
                            // every: phone photos, then online favourites, then all built-in
                            // photos, shuffled, with no deduplication and no favourite filtering.
                            result = ListUtils.toMutableList(ListUtils.plus(ListUtils.plus(arrayList, favFoto), allPhotos));
                            Collections.shuffle(result);
                        }
                        break;
                    case 230960163:
                        if (mode.equals("builtin")) {
                            // builtin: only the built-in photos that have a path, in loader order
                            // and not shuffled.
                            result = builtinPhotos;
                        }
                        break;
                    case 1126940025:
                        if (mode.equals("current")) {
                            // current: a single item chosen from the saved backgroundPhoto value.
                            // A phone: prefix matches a file name, an online: prefix builds an
                            // online item, and any other non-empty value matches a media id.
                            String wp = prefs.getString("backgroundPhoto", null);
                            if (wp == null) {
                                wp = "";
                            }
                            PhotoItem savedPhoto;
                            if (StringPrefixes.startsWith(wp, "phone:", false)) {
                                String removePrefix = StringUtils.removePrefix(wp, "phone:");
                                savedPhoto = null;
                                for (PhotoItem candidate : arrayList) {
                                    File file = candidate.file;
                                    if (StringUtils2.equals(file != null ? file.getName() : null, removePrefix)) {
                                        savedPhoto = candidate;
                                        break;
                                    }
                                }
                            } else if (StringPrefixes.startsWith(wp, "online:", false)) {
                                savedPhoto = new PhotoItem(OnlineWallpapers.getSavedTitle(screensaverView.getContext(), wp), "Онлайн", null, null, wp, 12);
                            } else if (wp.length() > 0) {
                                savedPhoto = null;
                                for (PhotoItem candidate : allPhotos) {
                                    MediaItem mediaItem = candidate.entry;
                                    if (StringUtils2.equals(mediaItem != null ? mediaItem.id : null, wp)) {
                                        savedPhoto = candidate;
                                        break;
                                    }
                                }
                            } else {
                                savedPhoto = null;
                            }
                            // If the saved value matches nothing or is empty, the first phone
                            // photo is used, then the first pathed built-in photo.
                            if (savedPhoto == null) {
                                savedPhoto = (PhotoItem) ListUtils.firstOrNull(arrayList);
                                if (savedPhoto == null) {
                                    savedPhoto = (PhotoItem) ListUtils.firstOrNull(builtinPhotos);
                                }
                            }
                            result = MathUtils2.listOfOne(savedPhoto);
                        }
                        break;
                }
                // Any other mode, or a hash match whose equals check failed, ends up here: all
                // pools are merged, deduplicated, narrowed to favourites and shuffled.
                if (result == null) {
                    ArrayList merged = ListUtils.plus(ListUtils.plus(arrayList, favFoto), builtinPhotos);
                    // Built-in photos without a path are appended after the pathed ones, so each
                    // built-in photo appears exactly once.
                    ArrayList<PhotoItem> unpathed = new ArrayList<>();
                    for (PhotoItem item : allPhotos) {
                        MediaItem mediaItem = item.entry;
                        String path = mediaItem != null ? mediaItem.assetPath : null;
                        if (path == null || path.length() == 0) {
                            unpathed.add(item);
                        }
                    }
                    ArrayList combined = ListUtils.plus(merged, unpathed);
                    HashSet<String> seen = new HashSet<>();
                    ArrayList<PhotoItem> distinct = new ArrayList<>();
                    // Deduplicates by key: the media id for built-ins, the file name for phone
                    // photos, otherwise the online key. The first occurrence wins, so phone photos
                    // come before online favourites, which come before built-ins.
                    for (Object element : combined) {
                        PhotoItem item = (PhotoItem) element;
                        MediaItem mediaItem = item.entry;
                        String key;
                        if (mediaItem != null) {
                            key = mediaItem.id;
                        } else {
                            File file = item.file;
                            key = file != null ? file.getName() : null;
                            if (key == null) {
                                key = item.onlineId;
                            }
                        }
                        if (seen.add(key)) {
                            distinct.add(item);
                        }
                    }
                    Collection favourites;
                    // Favourite keys write phone photos as phone: plus the file name, while media
                    // ids and online keys are matched as stored. For example, favs {phone:a.jpg}
                    // keeps only the phone photo a.jpg.
                    if (!favs.isEmpty()) {
                        ArrayList<PhotoItem> favItems = new ArrayList<>();
                        favourites = favItems;
                        for (PhotoItem item : distinct) {
                            MediaItem mediaItem = item.entry;
                            String key;
                            if (mediaItem != null) {
                                key = mediaItem.id;
                            } else {
                                File file = item.file;
                                key = file != null ? TextFormat.concat("phone:", file.getName()) : item.onlineId;
                            }
                            if (favs.contains(key)) {
                                favItems.add(item);
                            }
                        }
                    } else {
                        favourites = EmptyList.INSTANCE;
                    }
                    // If no favourite matches any item, all distinct items are used instead, so
                    // stale favourites never empty the list.
                    result = ListUtils.toMutableList(!favourites.isEmpty() ? favourites : distinct);
                    Collections.shuffle(result);
                }
                // An empty result falls back to the pathed built-ins, which may themselves be
                // empty.
                List items = result.isEmpty() ? builtinPhotos : result;

                String category = prefs.getString("aerialCategory", "Все");
                if (category == null) {
                    category = "";
                }
                ArrayList devicePhotos = wallpaperLoader.filterVideos("Все");
                // Videos for the chosen aerial category, defaulting to "Все", minus those under
                // the hosted wallpapers URL prefix.
                ArrayList cachedCatVideos = wallpaperLoader.filterVideos(category);
                ArrayList<Object> extraContent = new ArrayList<>();
                for (Object video : cachedCatVideos) {
                    if (!StringPrefixes.startsWith(((MediaItem) video).url, "https://wallpapers.example/launcher/wallpapers/", false)) {
                        extraContent.add(video);
                    }
                }
                // If the category leaves nothing, the same prefix filter is applied to the full
                // "Все" list.
                if (extraContent.isEmpty()) {
                    extraContent = new ArrayList<>();
                    for (Object video : devicePhotos) {
                        if (!StringPrefixes.startsWith(((MediaItem) video).url, "https://wallpapers.example/launcher/wallpapers/", false)) {
                            extraContent.add(video);
                        }
                    }
                }
                ArrayList<Object> reeloUrls = new ArrayList<>();
                // Hosted wallpaper videos are always taken from the full list, whatever the
                // category.
                for (Object video : devicePhotos) {
                    MediaItem mediaItem = (MediaItem) video;
                    if (StringPrefixes.startsWith(mediaItem.url, "https://wallpapers.example/launcher/wallpapers/", false)
                            && StringPrefixes.startsWith(mediaItem.url, "https://", false)) {
                        reeloUrls.add(video);
                    }
                }

                Object detected;
                // Any failure during HDR detection, including a null context rejected by
                // requireNonNull, is caught and replaced by an AerialSupport with both flags
                // false.
                try {
                    detected = new HdrCapabilityDetector(Objects.requireNonNull(screensaverView.getContext())).detectCapabilities();
                } catch (Throwable e) {
                    detected = new Failure(e);
                }
                AerialSupport fallback = new AerialSupport(false, false);
                AerialSupport support = (AerialSupport) (detected instanceof Failure ? fallback : detected);
                // The lists and the support flags are posted to the view's handler together with
                // the generation this load was started with.
                screensaverView.handler.post(new ThemeUpdateTask(screensaverView, generation, items, extraContent, reeloUrls, support, (byte) 1));
                return;
            }
            case 5: {
                int sessionId = this.index;
                ScreensaverView screensaverView = (ScreensaverView) this.target;
                Player player = (Player) this.payload;
                // Proceeds only if the view still has the same session and player, is started, not
                // being destroyed and its clip not already running, and the player reports ready.
                if (sessionId == screensaverView.sessionId && screensaverView.player == player && screensaverView.started
                        && !screensaverView.isDestroying && player.getPlaybackState() == 3 && !screensaverView.running) {
                    // verifyApplicationThread is called before each read of player state. The photo fades in
                    // only when a renderer group of type 2 exists and both the width and the
                    // height are positive.
                    player.verifyApplicationThread();
                    if (((TrackGroups) player.playbackInfo.trackSelection.tracks).hasRendererType(2)) {
                        player.verifyApplicationThread();
                        if (player.videoSize.width > 0) {
                            player.verifyApplicationThread();
                            if (player.videoSize.height > 0) {
                                screensaverView.fadeInPhoto(sessionId);
                            }
                        }
                    }
                }
                return;
            }
            default: {
                VideoBackground videoBackground = (VideoBackground) this.target;
                int totalDuration = this.index;
                Uri uri = (Uri) this.payload;
                Context applicationContext2 = videoBackground.activity.getApplicationContext();
                // Remove the old cache folder once per process
                if (!ActivationManager.isReloading) {
                    // The flag is set before the delete, so a failed delete is not retried in this
                    // process, and its errors are swallowed.
                    ActivationManager.isReloading = true;
                    try {
                        File externalCacheDir = applicationContext2.getCacheDir();
                        File cacheDir = new File(externalCacheDir, "video-wallpapers");
                        if (cacheDir.isDirectory()) {
                            FileUtils.deleteRecursive(cacheDir);
                        }
                    } catch (Throwable th) {
                    }
                }
                MediaCache videoCache = null;
                // Double-checked creation: the unlocked read serves the common case, and the lock
                // plus a second read keep two threads from each building a cache over the same
                // folder.
                MediaCache shared = ActivationManager.videoCache;
                if (shared != null) {
                    videoCache = shared;
                } else {
                    synchronized (ActivationManager.syncLock) {
                        MediaCache current = ActivationManager.videoCache;
                        if (current != null) {
                            videoCache = current;
                        } else {
                            Object created;
                            try {
                                File cacheDir = new File(applicationContext2.getCacheDir(), "video-wallpapers-m3");
                                if (!cacheDir.exists()) {
                                    cacheDir.mkdirs();
                                }
                                // Low-RAM devices get half the byte limit that other devices get
                                // for the LRU evictor.
                                long maxBytes = LauncherModelProvider.isLowEndDevice(applicationContext2) ? 67108864L : 134217728L;
                                CacheEvictor evictor = new CacheEvictor(maxBytes);
                                CacheDatabaseProvider database = new CacheDatabaseProvider(applicationContext2.getApplicationContext(), "exoplayer_internal.db", null, 1);
                                created = new MediaCache(cacheDir, evictor, database);
                            } catch (Throwable th) {
                                created = new Failure(th);
                            }
                            // A failed build is logged and leaves the shared field null, so this
                            // task passes a null cache and the next run tries again.
                            Throwable failure = Result2.exceptionOrNull(created);
                            if (failure != null) {
                                Log.w("ReTVVideo", "SimpleCache init failed, falling back to uncached stream", failure);
                            }
                            MediaCache built = (MediaCache) (created instanceof Failure ? null : created);
                            if (built != null) {
                                ActivationManager.videoCache = built;
                                videoCache = built;
                            }
                        }
                    }
                }
                // The cache, which may be null, is posted to the video view's handler together
                // with the uri and index.
                videoBackground.handler.post(new BackgroundTask8(videoBackground, totalDuration, uri, videoCache, (byte) 14));
                return;
            }
        }
    }
}
