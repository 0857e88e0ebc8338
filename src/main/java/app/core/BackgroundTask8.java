/*
 * Runs one of several jobs chosen by the kind byte, with token, target, source and extra holding
 * that job's arguments. Kinds 0, 3, 7, 11 and 12 do slow work off the main thread: loading packs,
 * decoding thumbnails, encoding a QR image, fetching a camera snapshot or filtering video lists.
 * Each then posts a fresh instance of a follow-up kind to a handler, which applies the result. The
 * applying kinds first compare the carried token and related state with the owner's current
 * values, so a result from a superseded request is dropped. Failures are caught and become a null
 * or empty result instead of being thrown.
 */
package app.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.TextureView;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import ru.brivotra.launcher.SettingsActivity;

/**
 * Runnable whose work is selected by {@code kind}; the remaining fields carry that task's arguments.
 */
public final class BackgroundTask8
implements Runnable {
    /**
     * Selects the branch taken in run; any value outside 0 to 14 reaches the default branch.
     */
    public final byte kind;
    /**
     * Request generation captured when the job was created; branches compare it with the owner's
     * current counter and ignore the result when they differ.
     */
    public final int token;
    /**
     * The meaning of target, source and extra depends on kind, and the constructors differ only in
     * argument order, so a caller must put each argument where the chosen branch casts it or run
     * fails with a ClassCastException.
     */
    public final Object target;
    public final Object source;
    public final Object extra;

    /**
     * Builds a kind 11 camera snapshot fetch: source is the camera id appended to the proxy path,
     * extra supplies the context for settings and preferences, and target is the callback that
     * receives the bitmap or null.
     */
    public BackgroundTask8(Context context, String string2, int n, UrlCallback urlCallback) {
        this.kind = 11;
        this.extra = context;
        this.source = string2;
        this.token = n;
        this.target = urlCallback;
    }

    /**
     * Builds the kind 1 step that follows kind 0, carrying the loaded pack and the optional scaled
     * backdrop back to the view's handler.
     */
    public BackgroundTask8(int n, WeatherView2 weatherView2, LoadedPack loadedPack, Bitmap bitmap) {
        this.kind = 1;
        this.token = n;
        this.target = weatherView2;
        this.source = loadedPack;
        this.extra = bitmap;
    }

    /**
     * General constructor: the trailing byte sets kind, and each argument goes into the field the
     * matching run branch reads.
     */
    public BackgroundTask8(Object object, int n, Object object2, Object object3, byte by) {
        this.kind = by;
        this.source = object;
        this.token = n;
        this.target = object2;
        this.extra = object3;
    }

    /**
     * Same as the other general constructors, but with the token in third position, as kind 14 is
     * expected to be built.
     */
    public BackgroundTask8(Object object, Object object2, int n, Object object3, byte by) {
        this.kind = by;
        this.source = object;
        this.target = object2;
        this.token = n;
        this.extra = object3;
    }

    /**
     * Token-last variant; kind 9, for example, must carry the title in target and the bitmap in
     * extra.
     */
    public BackgroundTask8(Object object, Object object2, Object object3, int n, byte by) {
        this.kind = by;
        this.source = object;
        this.target = object2;
        this.extra = object3;
        this.token = n;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 0: {
                ThemeSpec theme = (ThemeSpec) this.source;
                WeatherView2 view = (WeatherView2) this.target;
                Context context = (Context) this.extra;
                int token = this.token;
                DialogFactory renderer = WeatherView2.renderer;
                // Initializes the shared renderer only when the theme has no atlas; any failure is
                // swallowed so the pack load below still runs.
                if (theme.atlas == null) {
                    try {
                        renderer.initialize(context);
                    } catch (Throwable ignored) {
                    }
                }
                // Loads the pack on this worker thread; the view is only touched later, through
                // its handler.
                LoadedPack pack = DialogFactory.loadPack(1, context, theme.id);
                Bitmap background = pack.background;
                Bitmap scaled = null;
                // A missing or recycled background leaves scaled null, which kind 1 treats as
                // having no backdrop.
                if (background != null && !background.isRecycled()) {
                    Object result;
                    try {
                        // Makes a fixed 320 by 180 copy; an exception is wrapped, and the cast
                        // below turns that into null.
                        result = Bitmap.createScaledBitmap(background, 320, 180, true);
                    } catch (Throwable e) {
                        result = new Failure(e);
                    }
                    scaled = (Bitmap) (result instanceof Failure ? null : result);
                }
                // Posts kind 1 with the same token so the view can reject the result if a newer
                // load started in the meantime.
                view.handler.post(new BackgroundTask8(token, view, pack, scaled));
                return;
            }
            case 1: {
                int token = this.token;
                WeatherView2 view = (WeatherView2) this.target;
                LoadedPack pack = (LoadedPack) this.source;
                Bitmap bitmap = (Bitmap) this.extra;
                // A mismatch means loadToken moved on after this load began, so neither the scene
                // nor the backdrop is updated.
                if (token == view.loadToken) {
                    // When the new pack has an atlas, the pending task is cancelled before the
                    // scene data is swapped in and refreshed.
                    if (pack.spec.atlas != null) {
                        view.pendingTask.cancel();
                    }
                    view.sceneData = pack;
                    view.refreshIfNeeded(true);
                    // The backdrop listener is only given a live bitmap; null or recycled ones are
                    // skipped even though the scene was updated.
                    if (bitmap != null && !bitmap.isRecycled()) {
                        ResultCallback2 listener = view.backdropListener;
                        if (listener != null) {
                            listener.accept(bitmap);
                        }
                    }
                }
                return;
            }
            case 2: {
                ReeloView view = (ReeloView) this.source;
                String key = (String) this.target;
                Bitmap bitmap = (Bitmap) this.extra;
                int token = this.token;
                // Applies only while the view's pending key passes the check against this key; a
                // null bitmap clears the backdrop instead of showing one.
                if (StringUtils2.areEqual(view.pendingKey, key)) {
                    if (bitmap != null) {
                        view.showBackdrop(bitmap, token);
                    } else {
                        view.clearBackdrop();
                    }
                }
                return;
            }
            case 3: {
                SettingsActivity activity = (SettingsActivity) this.source;
                int token = this.token;
                GalleryItem item = (GalleryItem) this.target;
                SettingsItem settingsItem = (SettingsItem) this.extra;
                // Skips all decoding when the activity is destroyed or cachedColumns changed since
                // the request was made.
                if (!activity.isDestroyed() && token == activity.cachedColumns) {
                    Object result;
                    try {
                        OnlineWallpaper online = item.online;
                        File file = item.file;
                        // Sources are tried in order: online thumbnail, local file, then a cached
                        // media frame; an item with none of them yields null.
                        if (online != null) {
                            result = OnlineWallpapers.INSTANCE.loadThumbnail(activity, online.thumbUrl);
                        } else if (file != null) {
                            // This first pass reads only the image dimensions, so outWidth is
                            // known without allocating pixels.
                            BitmapFactory.Options bounds = new BitmapFactory.Options();
                            bounds.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(file.getPath(), bounds);
                            // Largest power-of-two reduction that keeps the width at 360 px or more
                            int sampleSize = 1;
                            // For a 4000 px wide image, 4000/2, /4 and /8 give 2000, 1000 and 500,
                            // all at least 360, and /16 gives 250, so sampleSize ends at 8 and the
                            // decode is about 500 px wide. Any width under 720, including the -1
                            // reported for an undecodable file, keeps sampleSize at 1.
                            while (true) {
                                int doubled = sampleSize * 2;
                                if (bounds.outWidth / doubled < 360) {
                                    break;
                                }
                                sampleSize = doubled;
                            }
                            String path = file.getPath();
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inSampleSize = sampleSize;
                            // RGB_565 uses two bytes per pixel and has no alpha, which halves the
                            // memory of the default ARGB_8888 decode.
                            options.inPreferredConfig = Bitmap.Config.RGB_565;
                            result = BitmapFactory.decodeFile(path, options);
                        } else {
                            MediaItem entry = item.entry;
                            if (entry != null) {
                                result = activity.getVideoLoader().loadCachedBitmap(entry);
                            } else {
                                result = null;
                            }
                        }
                    } catch (Throwable e) {
                        result = new Failure(e);
                    }
                    Bitmap bitmap = (Bitmap) (result instanceof Failure ? null : result);
                    // Posts kind 5 with the bitmap as target and the row as extra, matching how
                    // kind 5 casts them; no post happens if the first guard failed.
                    activity.mainHandler.post(new BackgroundTask8(activity, token, bitmap, settingsItem, (byte) 5));
                }
                return;
            }
            case 4: {
                SettingsActivity activity = (SettingsActivity) this.source;
                int token = this.token;
                ImageView imageView = (ImageView) this.target;
                Bitmap bitmap = (Bitmap) this.extra;
                // Unlike kinds 3 and 5, this also checks isFinishing before setting the QR image.
                if (!activity.isDestroyed() && !activity.isFinishing() && token == activity.cachedColumns) {
                    imageView.setImageBitmap(bitmap);
                }
                return;
            }
            case 5: {
                SettingsActivity activity = (SettingsActivity) this.source;
                int token = this.token;
                Bitmap bitmap = (Bitmap) this.target;
                SettingsItem settingsItem = (SettingsItem) this.extra;
                if (!activity.isDestroyed() && token == activity.cachedColumns) {
                    if (bitmap != null) {
                        // loadState 2 marks a shown thumbnail; a null bitmap sets it back to 0
                        // instead.
                        settingsItem.loadState = 2;
                        settingsItem.thumbnailView.setImageBitmap(bitmap);
                    } else {
                        settingsItem.loadState = 0;
                    }
                }
                return;
            }
            case 6: {
                SettingsActivity activity = (SettingsActivity) this.source;
                int token = this.token;
                String section = (String) this.target;
                String title = (String) this.extra;
                // Requires the token to equal columnCount rather than cachedColumns, plus the
                // navStack and sectionTitle checks, so showSection runs only after all of them
                // pass.
                if (!activity.isDestroyed() && !activity.isFinishing() && token == activity.columnCount
                        && StringUtils2.areEqual(ListUtils.lastOrNull(activity.navStack), section) && !StringUtils2.areEqual(activity.sectionTitle, title)) {
                    activity.sectionTitle = title;
                    activity.showSection();
                }
                return;
            }
            case 7: {
                YandexOAuth oauth = (YandexOAuth) this.source;
                SettingsActivity activity = (SettingsActivity) this.target;
                int token = this.token;
                ImageView imageView = (ImageView) this.extra;
                // The QR bitmap is encoded here, off the main thread, and kind 4 sets it on the
                // ImageView later, subject to its own token check.
                Bitmap qrBitmap = QrEncoder.encodeToBitmap(610, oauth.authUrl);
                activity.mainHandler.post(new BackgroundTask8(activity, token, imageView, qrBitmap, (byte) 4));
                return;
            }
            case 8: {
                SettingsActivity activity = (SettingsActivity) this.source;
                int token = this.token;
                String section = (String) this.target;
                LoadedProfile profile = (LoadedProfile) this.extra;
                // Same guard as kind 6, except the last check compares loadedProfile instead of
                // sectionTitle.
                if (!activity.isDestroyed() && !activity.isFinishing() && token == activity.columnCount
                        && StringUtils2.areEqual(ListUtils.lastOrNull(activity.navStack), section) && !StringUtils2.areEqual(activity.loadedProfile, profile)) {
                    activity.loadedProfile = profile;
                    activity.showSection();
                }
                return;
            }
            case 9: {
                SettingsActivity activity = (SettingsActivity) this.source;
                int token = this.token;
                String title = (String) this.target;
                Bitmap bitmap = (Bitmap) this.extra;
                // Also requires headerTitle to pass a check against the carried title; only the
                // active preview, if there is one, receives the bitmap.
                if (!activity.isDestroyed() && token == activity.cachedColumns && StringUtils2.areEqual(activity.headerTitle, title)) {
                    LauncherView preview = activity.activePreview;
                    if (preview != null) {
                        preview.setWallpaperBitmap(bitmap);
                    }
                }
                return;
            }
            case 10: {
                SettingsActivity activity = (SettingsActivity) this.source;
                int token = this.token;
                Bitmap wallpaper = (Bitmap) this.target;
                Bitmap blurred = (Bitmap) this.extra;
                // Guarded by wallpaperRequestId rather than the column counters used by the other
                // settings kinds.
                if (!activity.isDestroyed() && token == activity.wallpaperRequestId) {
                    activity.bitmap = wallpaper;
                    // A null blurred bitmap is replaced by the shared placeholder, so
                    // backgroundBitmap never ends up null here; updateBackground runs only for a
                    // real blurred bitmap.
                    activity.backgroundBitmap = blurred == null ? ImagePlaceholder.placeholder : blurred;
                    LauncherView panel = activity.leftPanel;
                    if (panel != null) {
                        panel.setWallpaperBitmap(wallpaper);
                        panel.setBlurredWallpaper(activity.backgroundBitmap);
                    }
                    if (blurred != null) {
                        activity.updateBackground(AppSettings.backgroundFor(activity));
                    }
                }
                return;
            }
            case 11: {
                Context context = (Context) this.extra;
                String cameraId = (String) this.source;
                int token = this.token;
                UrlCallback callback = (UrlCallback) this.target;
                Object result;
                try {
                    String serverUrl = SettingsHelper.getServerUrl(context);
                    String accessToken = SettingsHelper.getTokenFor(context, serverUrl);
                    // An access token that fails this check aborts with an exception, which the
                    // outer catch turns into a null bitmap for the callback.
                    if (StringUtils.isBlank(accessToken)) {
                        throw new IllegalStateException("Check failed.");
                    }
                    // The current time in the query string makes each request URL distinct, and
                    // together with the no-cache headers this avoids reusing an old snapshot;
                    // lanBypass comes from the smarthome preferences and defaults to false.
                    HttpURLConnection connection = SettingsHelper.openCameraConnection(context,
                            new URL(serverUrl + "/api/camera_proxy/" + cameraId + "?t="
                            + System.currentTimeMillis()),
                            context.getApplicationContext().getSharedPreferences("smarthome", 0)
                            .getBoolean("lanBypass", false));
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(8000);
                    connection.setUseCaches(false);
                    connection.setRequestProperty("Authorization", "Bearer ".concat(accessToken));
                    connection.setRequestProperty("Cache-Control", "no-cache, no-store, must-revalidate");
                    connection.setRequestProperty("Pragma", "no-cache");
                    try {
                        result = null;
                        if (connection.getResponseCode() == 200) {
                            // The cap is 8388608 bytes, or 8 MiB. An unknown length of -1 passes
                            // the check, and the body is then limited while it is being read.
                            long contentLength = connection.getContentLengthLong();
                            // Snapshots larger than 8 MiB are not loaded
                            if (contentLength <= 8388608L) {
                                // A declared length from 1 to 8388608 presizes the buffer exactly;
                                // 0 or -1 fall back to 131072 bytes.
                                int initialSize = 1L <= contentLength && contentLength <= 8388608L
                                        ? (int) contentLength : 131072;
                                InputStream inputStream = connection.getInputStream();
                                byte[] bytes = null;
                                try {
                                    ByteArrayOutputStream stream = new ByteArrayOutputStream(initialSize);
                                    byte[] buffer = new byte[16384];
                                    while (true) {
                                        int read = inputStream.read(buffer);
                                        if (read < 0) {
                                            bytes = stream.toByteArray();
                                            break;
                                        }
                                        // A body that grows past the cap stops the loop with bytes
                                        // still null, so no decode happens. For example, 8388000
                                        // buffered bytes plus a full 16384-byte read would reach
                                        // 8404384.
                                        if (stream.size() + read > 8388608) {
                                            break;
                                        }
                                        stream.write(buffer, 0, read);
                                    }
                                } catch (Throwable readError) {
                                    // A read error is handed to this call along with the stream
                                    // and then rethrown, reaching the outer catch and giving a
                                    // null bitmap.
                                    CloseUtils.closeFinally(inputStream, readError);
                                    throw readError;
                                }
                                inputStream.close();
                                if (bytes != null) {
                                    result = SettingsHelper.decodeSampledBitmap(bytes, cameraId, token);
                                }
                            }
                        }
                    } finally {
                        // Runs for every status code and also when reading throws, before the
                        // outer catch sees the error.
                        connection.disconnect();
                    }
                } catch (Throwable e) {
                    result = new Failure(e);
                }
                Bitmap bitmap = (Bitmap) (result instanceof Failure ? null : result);
                // The callback is always posted: it gets a null bitmap on any exception, a non-200
                // status or an oversize body.
                SettingsHelper.mainHandler.post(new BackgroundTask2(callback, bitmap, (byte) 3));
                return;
            }
            case 12: {
                VideoBackground background = (VideoBackground) this.source;
                WallpaperLoader loader = background.cacheManager;
                String category = (String) this.target;
                int token = this.token;
                String url = (String) this.extra;
                Object result;
                try {
                    // An empty list for the category falls back to a fixed category string.
                    ArrayList videos = loader.filterVideos(category);
                    result = videos;
                    if (videos.isEmpty()) {
                        result = loader.filterVideos("\u0412\u0441\u0435");
                    }
                } catch (Throwable e) {
                    result = new Failure(e);
                }
                // If filtering threw, EmptyList.INSTANCE is passed on in place of a list.
                List list = (List) (result instanceof Failure ? EmptyList.INSTANCE : result);
                // Carries the url that was current when the request was made, which kind 13
                // compares against currentUrl again.
                background.handler.post(new BackgroundTask8(background, token, url, list, (byte) 13));
                return;
            }
            case 13: {
                VideoBackground background = (VideoBackground) this.source;
                int token = this.token;
                String url = (String) this.target;
                List videos = (List) this.extra;
                // Proceeds only if the background is not released, is active and unpaused, has the
                // same loadGeneration, and its currentUrl passes the check against the carried
                // url.
                if (!background.released && background.active && !background.paused
                        && token == background.loadGeneration && StringUtils2.areEqual(background.currentUrl, url)) {
                    // At most two skips are tried, and only when there is another video to switch
                    // to; otherwise the load error is reported.
                    if (background.retryCount < 2 && videos.size() > 1) {
                        background.retryCount++;
                        background.surfaceSwitchCount = 0;
                        background.surfaceRetryCount = 0;
                        // Finds the current url's position. If it is absent, index is -1, so
                        // floorMod(0, size) restarts at the first video.
                        int index = 0;
                        Iterator iterator = videos.iterator();
                        while (true) {
                            if (!iterator.hasNext()) {
                                index = -1;
                                break;
                            }
                            if (((MediaItem) iterator.next()).url.equals(background.currentUrl)) {
                                break;
                            }
                            index++;
                        }
                        // Move on to the next video, wrapping around at the end of the list
                        MediaItem next = (MediaItem) videos.get(Math.floorMod(index + 1, videos.size()));
                        String nextUrl = next.url;
                        String nextId = next.id;
                        background.currentUrl = nextUrl;
                        // surfaceGeneration advances only when the new id fails the check against
                        // currentKey.
                        if (!StringUtils2.areEqual(background.currentKey, nextId)) {
                            background.surfaceGeneration++;
                        }
                        background.currentKey = nextId;
                        background.currentWallpaper = next;
                        // Stores the chosen video's url and id in preferences; apply writes them
                        // in the background.
                        background.prefs.edit().putString("backgroundVideo", next.url)
                                .putString("backgroundVideoId", nextId).apply();
                        // The old player is released before the next image loads. A new attempt is
                        // scheduled at once only if the surface is already ready.
                        background.releasePlayer(true);
                        background.loadImage(next);
                        background.scheduleFade();
                        background.surfaceReady = background.isSurfaceAvailable();
                        if (background.surfaceReady) {
                            background.scheduleRetry(0L);
                        }
                        return;
                    }
                    background.onLoadError(background.started);
                }
                return;
            }
            case 14: {
                VideoBackground background = (VideoBackground) this.source;
                int token = this.token;
                Uri uri = (Uri) this.target;
                MediaCache snapshot = (MediaCache) this.extra;
                // Creates a player only when none exists and every state check passes, so a
                // repeated post does not build a second player.
                if (!background.released && token == background.loadGeneration && background.active
                        && !background.paused && background.surfaceReady && background.player == null) {
                    SurfaceMode strategy = background.surfaceMode;
                    background.renderedFrames = 0;
                    Object created;
                    try {
                        // Passes the file-scheme flag and the strategy's synchronous and software
                        // flags; the media cache is passed only for http or https uris and
                        // is null otherwise.
                        created = ActivationManager.createImageLoader(background.activity, BackgroundType.WALLPAPER,
                                StringUtils2.areEqual(uri.getScheme(), "file"), strategy.synchronous, strategy.software,
                                !StringUtils2.areEqual(uri.getScheme(), "http") && !StringUtils2.areEqual(uri.getScheme(), "https")
                                ? null : snapshot);
                    } catch (Throwable e) {
                        created = new Failure(e);
                    }
                    // If creation failed, the error is logged and the surface mode is switched.
                    // The player then stays null and nothing else happens.
                    Throwable initError = Result2.exceptionOrNull(created);
                    if (initError != null) {
                        Log.w("ReTVVideo", "ExoPlayer init failed (strat=" + strategy + ")", initError);
                        background.switchSurfaceMode();
                    }
                    Player player = (Player) (created instanceof Failure ? null : created);
                    if (player != null) {
                        background.player = player;
                        // The listener is stored on the background and registered on the player
                        // before any surface or media is set.
                        PlayerEventListener listener = new PlayerEventListener(token, background, player, strategy);
                        background.rendererListener = listener;
                        player.listeners.add(listener);
                        Object prepared;
                        try {
                            player.setRepeatMode(1);
                            // Textured strategies render through a Surface that wraps the
                            // TextureView's SurfaceTexture; the others attach the SurfaceView
                            // directly.
                            if (strategy.textured) {
                                Surface surface = null;
                                Surface current = background.surface;
                                // An existing valid surface is reused; an invalid one is released
                                // and cleared before a new one is built.
                                if (current != null && current.isValid()) {
                                    surface = current;
                                } else {
                                    if (current != null) {
                                        current.release();
                                    }
                                    background.surface = null;
                                    TextureView textureView = background.textureView;
                                    if (textureView != null) {
                                        // A TextureView that is not yet available, or one without
                                        // a SurfaceTexture, leaves surface null, which makes the
                                        // check below throw.
                                        if (!textureView.isAvailable()) {
                                            textureView = null;
                                        }
                                        if (textureView != null) {
                                            SurfaceTexture surfaceTexture = textureView.getSurfaceTexture();
                                            if (surfaceTexture != null) {
                                                Object wrapped;
                                                try {
                                                    wrapped = new Surface(surfaceTexture);
                                                } catch (Throwable e) {
                                                    wrapped = new Failure(e);
                                                }
                                                Surface newSurface = (Surface) (wrapped instanceof Failure
                                                        ? null : wrapped);
                                                if (newSurface != null) {
                                                    background.surface = newSurface;
                                                    surface = newSurface;
                                                }
                                            }
                                        }
                                    }
                                }
                                // Throwing here goes to the catch, so a surface that is not ready
                                // yet triggers switchSurfaceMode like any other prepare failure.
                                if (surface == null || !surface.isValid()) {
                                    throw new IllegalStateException("TextureView surface not valid yet");
                                }
                                player.setVideoSurface(surface);
                            } else {
                                SurfaceView surfaceView = background.surfaceView;
                                if (surfaceView == null) {
                                    throw new IllegalStateException("SurfaceView missing");
                                }
                                player.setVideoSurfaceView(surfaceView);
                            }
                            Timestamp clipping = new Timestamp();
                            List emptyList = Collections.EMPTY_LIST;
                            ImmutableArrayList tracks = ImmutableArrayList.EMPTY;
                            LiveConfigurationBuilder liveSettings = new LiveConfigurationBuilder();
                            EmptyValue requestData = EmptyValue.INSTANCE;
                            // The playback entry is built from the uri alone, with an empty list
                            // and no other request data.
                            MediaEntry2 playback = new MediaEntry2(uri, null, null, emptyList, tracks, -9223372036854775807L);
                            player.setMediaItem(new PlaybackConfig("", new ClippingProperties(clipping), playback, new LiveConfiguration(liveSettings), TrackMetadata.EMPTY, requestData));
                            player.setPlaying(true);
                            player.prepare();
                            prepared = Unit.INSTANCE;
                        } catch (Throwable e) {
                            prepared = new Failure(e);
                        }
                        // Any failure from surface setup through preparation is logged and
                        // switches the surface mode, while the created player stays assigned to
                        // background.player.
                        Throwable prepareError = Result2.exceptionOrNull(prepared);
                        if (prepareError != null) {
                            Log.w("ReTVVideo", "ExoPlayer prepare failed (strat=" + strategy + ")", prepareError);
                            background.switchSurfaceMode();
                        }
                    }
                }
                return;
            }
            // Every kind outside 0 to 14 is treated as a wallpaper decode, with token, target and
            // extra passed on unchanged.
            default:
                ((WallpaperBackground) this.source).decodeAndPublish(this.token, (String) this.target, (String) this.extra);
                return;
        }
    }
}
