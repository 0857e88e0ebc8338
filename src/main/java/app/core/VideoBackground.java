/*
 * Drives the launcher's video wallpaper. show() decides whether video is wanted and resolves the
 * item on loadExecutor, or reuses currentWallpaper. showWallpaper() then keeps the last still
 * frame visible in imageView while startLoad() hands the URL to a WallpaperTask. Playback sits on
 * a SurfaceView or TextureView at index 0 under imageView, chosen by surfaceMode; after a failure
 * switchSurfaceMode() walks to the next mode, and recreateSurface() rebuilds the view when the
 * texture binding changes. All main-thread work is posted on one Handler and withdrawn by the
 * cancel helpers, and loadGeneration, surfaceGeneration and requestCount are bumped so values
 * captured by earlier work no longer match the current ones.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ru.brivotra.launcher.MainActivity;

/**
 * Фон лаунчера: фото показывается через ImageView, видео воспроизводится на SurfaceView или TextureView
 * в зависимости от текущего SurfaceMode.
 */
public final class VideoBackground {

    /**
     * Both pools are static, so every instance shares the same two loader threads and two decoder
     * threads; release() does not shut them down.
     */
    public static final ExecutorService loadExecutor = Executors.newFixedThreadPool(2, new NamedThreadFactory2((byte) 8));
    public static final ExecutorService decodeExecutor = Executors.newFixedThreadPool(2, new NamedThreadFactory2((byte) 9));

    /**
     * Read only in the constructor, so changing it affects instances created afterwards and not
     * the mode an existing instance has already advanced to.
     */
    public static volatile SurfaceMode defaultSurfaceMode = SurfaceMode.SURFACE_HW_ASYNC;

    public final MainActivity activity;
    public final FrameLayout container;
    public final View placeholder;
    @SuppressWarnings("FieldCanBeLocal")
    public final LauncherCallback eventListener;
    /**
     * Receives a text message when loading fails, and null from detach(), hide() and
     * releasePlayer() when the status should be cleared.
     */
    public final LauncherCallback statusListener;
    public final SharedPreferences prefs;
    /**
     * Per-instance mode that switchSurfaceMode() advances; its textured flag decides whether
     * surfaceView or textureView exists.
     */
    public SurfaceMode surfaceMode;

    public final ImageView imageView;

    public Player player;
    public SurfaceView surfaceView;
    public TextureView textureView;
    public Surface surface;
    /**
     * Cached result of isSurfaceAvailable(), refreshed before each start attempt; startLoad() and
     * the immediate path of scheduleRetry() do nothing while it is false.
     */
    public boolean surfaceReady;

    public boolean active;
    public boolean paused;
    public boolean photoAllowed;
    public String currentUrl;
    public String currentKey;
    public MediaItem currentWallpaper;

    public final WallpaperLoader cacheManager;
    public final Handler handler;

    /**
     * fetchVideoCategory() stops retrying and reports an error once this reaches 2;
     * showWallpaper() and detach() reset it to 0.
     */
    public int retryCount;
    public int surfaceRetryCount;
    public int surfaceSwitchCount;
    /**
     * Counts timed network retries posted by onLoadError(), capped at 3; detach() resets it.
     */
    public int networkRetries;
    public VideoWallpaperTask networkRetryRunnable;
    public NetworkRetryCallback networkCallback;
    public VideoWallpaperTask transitionRunnable;
    public boolean skipTransition;
    public long pendingDelay;
    /**
     * Bumped by releasePlayer() and startLoad() and handed to tasks, the watchdog and seek
     * retries, so values captured before the player was replaced no longer match.
     */
    public int loadGeneration;
    public int requestCount;
    public int surfaceGeneration;
    public boolean released;
    public int savedPosition;
    public int pendingFrames;
    public int pendingCount;
    public int pendingTicks;

    /**
     * Set by PlayerEventListener when playback failed on the network; cleared for a new item and on
     * attach. onLoadError() arms the network retries only then (or when no still is shown).
     */
    public boolean started;
    public int prevRendered;
    /**
     * recreateSurface() zeroes it and scheduleStart() copies it into prevRendered as a baseline.
     */
    public volatile int renderedFrames;

    /**
     * Set by detach() for the current player and cleared by releasePlayer(); captureFrame() only
     * works while it is set.
     */
    public boolean attached;
    public WatchdogTask pendingStart;
    public SeekRetryTask pendingSeek;
    public final VideoWallpaperTask rotationRunnable;
    public final VideoWallpaperTask fadeRunnable;
    /**
     * Mirrors whether fadeRunnable is currently posted, so scheduleFade() never stacks a second
     * copy.
     */
    public boolean fadeScheduled;
    /**
     * Id of the item whose picture imageView holds; loadImage() compares against it to skip a
     * repeated load, and captureFrame() sets it after grabbing a frame.
     */
    public String lastLoadedKey;

    public int videoWidth;
    public int videoHeight;
    public PlayerEventListener rendererListener;

    /**
     * A texture-bound mode needs an available TextureView that has a SurfaceTexture; other modes
     * need the SurfaceView holder to carry a valid Surface. Returns false when the view for the
     * current mode has not been created.
     */
    public boolean isSurfaceAvailable() {
        if (surfaceMode.textured)
            return textureView != null && textureView.isAvailable() && textureView.getSurfaceTexture() != null;
        else
            return surfaceView != null && surfaceView.getHolder() != null && surfaceView.getHolder().getSurface() != null && surfaceView.getHolder().getSurface().isValid();
    }

    public VideoBackground(MainActivity activity,
                           FrameLayout container,
                           ImageView placeholder,
                           LauncherCallback eventListener,
                           LauncherCallback pickerCallback) {
        this.activity = activity;
        this.container = container;
        this.placeholder = placeholder;
        this.eventListener = eventListener;
        this.statusListener = pickerCallback;
        this.prefs = activity.getSharedPreferences("home", Context.MODE_PRIVATE);
        this.surfaceMode = defaultSurfaceMode;

        ImageView view = new ImageView(activity);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        view.setBackgroundColor(0xFF0A0E14);
        view.setFocusable(false);
        view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        this.imageView = view;

        currentUrl = "";
        currentKey = "";
        photoAllowed = true;
        this.cacheManager = new WallpaperLoader(activity);
        this.handler = new Handler(Looper.getMainLooper());
        this.rotationRunnable = new VideoWallpaperTask(this, (byte) 2);
        this.fadeRunnable = new VideoWallpaperTask(this, (byte) 3);

        lastLoadedKey = "";

        // Must come before the addView below: it puts the video view at index 0, and inserting
        // imageView at index 1 needs that child to exist so the picture lands above the video.
        recreateSurface();
        container.addView(imageView, 1, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // Both layers stay hidden until show() settles the background mode.
        getActiveView().setVisibility(View.GONE);
        imageView.setVisibility(View.GONE);
    }

    public View getActiveView() {
        return surfaceMode.textured ? textureView : surfaceView;
    }

    /** Пересоздаёт Surface/TextureView. Вызываем при инициализации и при смене SurfaceMode. */
    public void recreateSurface() {
        // The old views are removed and the texture listener is detached first, so a discarded
        // view no longer reports to this instance. The Surface is released, and readiness and the
        // rendered-frame count are reset because they belonged to the old view.
        if (surfaceView != null) container.removeView(surfaceView);
        if (textureView != null) {
            textureView.setSurfaceTextureListener(null);
            container.removeView(textureView);
        }
        if (surface != null) {
            try {
                surface.release();
            } catch (Throwable ignored) {
            }
        }
        surface = null;
        surfaceView = null;
        textureView = null;
        surfaceReady = false;
        renderedFrames = 0;

        // Texture-bound modes get a TextureView; the rest get a SurfaceView with an opaque holder.
        // Either way the new view goes to index 0 beneath imageView, and readiness arrives later
        // through the listener or callback attached here.
        if (surfaceMode.textured) {
            TextureView tv = new TextureView(activity);
            tv.setFocusable(false);
            tv.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            tv.setSurfaceTextureListener(new SurfaceTextureHandler(this, (byte) 1));
            textureView = tv;
            container.addView(tv, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        } else {
            SurfaceView sv = new SurfaceView(activity);
            sv.setFocusable(false);
            sv.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            sv.getHolder().setFormat(PixelFormat.OPAQUE);
            sv.getHolder().addCallback(new SurfaceHolderCallback(this, (byte) 1));
            surfaceView = sv;
            // index 0 — поверхность остаётся под imageView
            container.addView(sv, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }

    /** Возвращает счётчик из состояния плеера; при ошибке или отсутствии состояния — 0. */
    public static int readPlayerState(Player playback) {
        // Anything thrown by verifyApplicationThread() or by the read yields 0, the same as a missing state,
        // so scheduleStart() can take its snapshot without guarding.
        try {
            playback.verifyApplicationThread();
            Frame ext = playback.currentFrame;
            return ext != null ? ext.count : 0;
        } catch (Throwable ignored) {
            return 0;
        }
    }

    /**
     * Asks for a fresh video from the saved category after the current one has failed; once
     * retryCount reaches 2 it hands off to onLoadError(), passing whether the failure was a network one.
     */
    public void fetchVideoCategory() {
        if (!active || released) return;

        if (retryCount >= 2) {
            onLoadError(started);
            return;
        }

        // loadGeneration and currentUrl are snapshotted on the main thread and handed to the task,
        // which runs on loadExecutor; a null category preference becomes an empty string.
        int generation = loadGeneration;
        String url = currentUrl;
        String category = prefs.getString("videoCategory", "Все");
        if (category == null) category = "";
        BackgroundTask8 task = new BackgroundTask8(this, category, generation, url, (byte) 12);
        loadExecutor.execute(task);
    }

    /** Переключается на следующий режим поверхности; когда режимы исчерпаны, запрашивает видео заново. */
    public void switchSurfaceMode() {
        // Order matters here. Pending checks are cancelled and the frame is captured while
        // attached is still set, because releasePlayer() clears attached and captureFrame() would
        // then do nothing. releasePlayer(true) keeps the captured still on screen.
        if (released || !active || paused) return;
        cancelPending();
        cancelSeek();
        captureFrame();
        surfaceSwitchCount++;
        releasePlayer(true);

        // The retry is posted only if the surface is already valid; otherwise nothing is
        // scheduled, and because surfaceRetryCount is now 1 the next failure moves on to another
        // mode.
        if (surfaceMode == SurfaceMode.SURFACE_HW_ASYNC && surfaceRetryCount == 0) {
            // Первая неудача в режиме по умолчанию — ещё одна попытка без смены режима.
            surfaceRetryCount++;
            if (getActiveView().getVisibility() != View.VISIBLE) getActiveView().setVisibility(View.VISIBLE);
            surfaceReady = isSurfaceAvailable();
            if (surfaceReady) scheduleRetry(450L);
            return;
        }

        SurfaceMode next;
        // Modes advance by ordinal: 0 goes to SURFACE_HW_SYNC, 1 to TEXTURE_HW_SYNC and 2 to
        // SURFACE_SW. Ordinal 3 has no successor, and any other ordinal throws.
        switch (surfaceMode.ordinal()) {
            case 0:
                next = SurfaceMode.SURFACE_HW_SYNC;
                break;
            case 1:
                next = SurfaceMode.TEXTURE_HW_SYNC;
                break;
            case 2:
                next = SurfaceMode.SURFACE_SW;
                break;
            case 3:
                next = null;
                break;
            default:
                throw new AppRuntimeException(0);
        }
        // The counter is bumped before this check, so the sixth call sees 6 and requests a new
        // video instead of switching.
        if (next == null || surfaceSwitchCount > 5) {
            fetchVideoCategory();
            return;
        }

        // The view is rebuilt only when the texture binding changes, as from SURFACE_HW_SYNC to
        // TEXTURE_HW_SYNC; a move between two SurfaceView modes reuses the existing view. Without
        // a ready surface, the 250 ms delay is parked in pendingDelay and no retry is posted.
        boolean rebuild = next.textured != surfaceMode.textured;
        surfaceMode = next;
        if (rebuild) recreateSurface();
        getActiveView().setVisibility(View.VISIBLE);
        surfaceReady = isSurfaceAvailable();
        if (surfaceReady) scheduleRetry(350L);
        else pendingDelay = 250L;
    }

    /** Через 1,8 с WatchdogTask проверяет, что плеер начал отдавать кадры. */
    public void scheduleStart(int generation, Player text) {
        // Replaces any earlier watchdog, records the player's frame count and renderedFrames as
        // baselines, and zeroes the pending counters. The task gets the generation and player it
        // was started for and runs 1800 ms later on the main handler.
        cancelPending();
        savedPosition = readPlayerState(text);
        prevRendered = renderedFrames;
        pendingFrames = 0;
        pendingCount = 0;
        pendingTicks = 0;
        pendingStart = new WatchdogTask(this, generation, text);
        handler.postDelayed(pendingStart, 1_800L);
    }

    /**
     * Stops rotation, marks the background inactive and releases the player. The still is kept if
     * imageView has a picture and hidden otherwise, and the failure is reported through
     * statusListener.
     */
    public void onLoadError(boolean keepVisible) {
        handler.removeCallbacks(rotationRunnable);
        active = false;
        boolean hadFrame = imageView.getDrawable() != null;
        releasePlayer(hadFrame);
        if (!hadFrame) imageView.setVisibility(View.GONE);

        statusListener.handle("Видео недоступно (проверьте интернет).");
        // До 3 повторов (6 с, затем 15 с) плюс повтор при появлении сети.
        if (!(keepVisible || !hadFrame) || released || paused) return;
        // Earlier runnables and callbacks are cleared first, so at most one timed retry and one
        // network callback are active.
        cancelNetworkWatch();
        if (networkRetries < 3) {
            // With networkRetries at 0 the wait is 6000 ms, and at 1 or 2 it is 15000 ms. From 3
            // on no timed retry is posted, though the network callback below is still registered.
            long delayMs = networkRetries == 0 ? 6_000L : 15_000L;
            networkRetries++;
            handler.postDelayed(networkRetryRunnable = new VideoWallpaperTask(this, (byte) 1), delayMs);
        }
        try {
            ConnectivityManager connectivityManager = activity.getSystemService(ConnectivityManager.class);
            if (connectivityManager != null) {
                networkCallback = new NetworkRetryCallback(connectivityManager, this);
                connectivityManager.registerDefaultNetworkCallback(networkCallback);
            }
        } catch (Throwable ignored) {
        }
    }

    /** Starts the retries over once the network is back: timed and fetch retries count from 0 again. */
    public void prepare() {
        networkRetries = 0;
        retryCount = 0;
    }

    public void cancelNetworkWatch() {
        if (networkRetryRunnable != null) handler.removeCallbacks(networkRetryRunnable);
        networkRetryRunnable = null;
        if (networkCallback != null) {
            NetworkRetryCallback callback = networkCallback;
            // The field is cleared before unregistering, so no stale callback stays behind even if
            // the system call fails; such errors are swallowed.
            networkCallback = null;
            try {
                ConnectivityManager manager = activity.getSystemService(ConnectivityManager.class);
                if (manager != null) manager.unregisterNetworkCallback(callback);
            } catch (Throwable ignored) {
            }
        }
    }

    public void scheduleFade() {
        // postDelayed's result is stored, so if posting fails the flag stays false and the next
        // call tries again. A pending 22-second timer is never restarted.
        if (!fadeScheduled) fadeScheduled = handler.postDelayed(fadeRunnable, 22_000L);
    }

    public void cancelFade() {
        if (fadeScheduled) handler.removeCallbacks(fadeRunnable);
        fadeScheduled = false;
    }

    /**
     * Drops the watchdog and two of its counters; pendingTicks is left as is and is only reset by
     * scheduleStart().
     */
    public void cancelPending() {
        if (pendingStart != null) handler.removeCallbacks(pendingStart);
        pendingStart = null;
        pendingFrames = 0;
        pendingCount = 0;
    }

    public void cancelSeek() {
        if (pendingSeek != null) handler.removeCallbacks(pendingSeek);
        pendingSeek = null;
    }

    public void resumePlayer() {
        // Resumes playback for the URL already chosen. A healthy player is simply resumed;
        // otherwise it is dropped and a new start is scheduled. In every case the rotation timer
        // is re-armed from the wallRotation preference.
        View av = getActiveView();
        if (av.getVisibility() != View.VISIBLE) av.setVisibility(View.VISIBLE);
        surfaceReady = isSurfaceAvailable();
        Player player = this.player;
        // Плеер годен, если нет ошибки и его состояние не 1 и не 4.
        boolean playerHealth = false;
        // Health is checked only when the surface is ready; any throwable during the check counts
        // as unhealthy.
        if (player != null && surfaceReady) {
            try {
                player.verifyApplicationThread();
                playerHealth = player.playbackInfo.playbackError == null && player.getPlaybackState() != 1 && player.getPlaybackState() != 4;
            } catch (Throwable ignored) {
            }
        }
        if (player != null && playerHealth) {
            // When attached, the still is hidden at once and a fresh watchdog starts for the
            // current generation. When not attached, play is requested only if the player is
            // stopped, and a SeekRetryTask is posted after 250 ms when getPlaybackState() returns 3.
            if (attached) {
                imageView.setVisibility(View.GONE);
                try {
                    player.setPlaying(true);
                    player.setPlaying(true);
                } catch (Throwable ignored) {
                }
                scheduleStart(loadGeneration, player);
            } else if (!player.isPlaying()) {
                scheduleFade();
                if (player.getPlaybackState() == 3) {
                    int generation = loadGeneration;
                    cancelSeek();
                    SeekRetryTask retryTask = new SeekRetryTask(this, generation, player, new MutableInt(0));
                    pendingSeek = retryTask;
                    handler.postDelayed(retryTask, 250L);
                }
                player.setPlaying(true);
            }
        } else {
            // Without a usable player, the still is shown and any broken player is released.
            // releasePlayer() also clears transitionRunnable, so a retry is posted unless one is
            // already pending or the surface is not ready; in those cases the delay waits in
            // pendingDelay. The 400 ms delay applies once after hide(true) has set skipTransition.
            imageView.setVisibility(View.VISIBLE);
            if (player != null) releasePlayer(true);
            long delay = skipTransition ? 400L : 0L;
            skipTransition = false;
            if (surfaceReady && transitionRunnable == null) scheduleRetry(delay);
            else pendingDelay = delay;
        }

        PathInterpolator interpolator = Prefs.interpolator;
        // The duration is re-read on every call and any pending rotation is removed first, so only
        // one is ever posted; a value of 0 or less posts none.
        long rotationMs = DialogFactory.intervalMillis(Prefs.getString(activity, "wallRotation"));
        handler.removeCallbacks(rotationRunnable);
        if (rotationMs > 0) handler.postDelayed(rotationRunnable, rotationMs);
    }

    public void releasePlayer(boolean withCrossfade) {
        // Bumping loadGeneration first means values captured by earlier tasks no longer match.
        // attached is saved so the listener is told about the loss only if playback had been
        // attached.
        loadGeneration++;
        boolean savedAttached = attached;
        attached = false;
        cancelFade();
        cancelSeek();
        if (transitionRunnable != null) handler.removeCallbacks(transitionRunnable);
        transitionRunnable = null;
        cancelPending();
        // The fields are cleared before the player is touched, so a re-entrant call finds nothing
        // left to release.
        Player playerState = this.player;
        this.player = null;
        PlayerEventListener listener = this.rendererListener;
        this.rendererListener = null;

        if (playerState != null) {
            if (listener != null) {
                try {
                    playerState.removeListener(listener);
                } catch (Throwable ignored) {
                }
            }
            // TextureView отвязывается всегда, SurfaceView — только если плеер держит именно его holder.
            boolean hasVideo = surfaceMode.textured;
            try {
                if (hasVideo) playerState.clearSurface();
                else {
                    SurfaceView sv = surfaceView;
                    playerState.verifyApplicationThread();
                    SurfaceHolder holder = sv == null ? null : sv.getHolder();
                    playerState.verifyApplicationThread();
                    if (holder != null && holder == playerState.videoHolder) playerState.clearSurface();
                }
            } catch (Throwable ignored) {
            }
            // Each player call is wrapped on its own, so a failure in one step does not skip the
            // release or the view updates that follow.
            try {
                playerState.release();
            } catch (Throwable ignored) {
            }
        }
        // withCrossfade keeps the still visible. Otherwise the still is hidden, and the
        // placeholder shows only when photos are allowed and the bg preference is photo.
        if (withCrossfade) {
            imageView.setVisibility(View.VISIBLE);
            placeholder.setVisibility(View.INVISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
            placeholder.setVisibility(photoAllowed && Prefs.getString(activity, "bg").equals("photo") ? View.VISIBLE : View.INVISIBLE);
        }
        if (savedAttached) statusListener.handle(null);
    }

    /** Сохраняет текущий кадр видео в imageView. */
    public void captureFrame() {
        // Only an attached player on a ready surface is captured.
        if (!attached || !surfaceReady) return;
        if (surfaceMode.textured) {
            TextureView tv = textureView;
            if (tv != null && tv.isAvailable() && tv.getWidth() > 0 && tv.getHeight() > 0) {
                try {
                    // Width and height are capped independently at 640 and 360, each at least 1. A
                    // 1920x1080 view gives 640x360, but a 1080x1920 view also gives 640x360 rather
                    // than keeping its own shape; CENTER_CROP scales the result on display.
                    int w = Math.max(1, Math.min(tv.getWidth(), 640));
                    int h = Math.max(1, Math.min(tv.getHeight(), 360));
                    Bitmap bmp = tv.getBitmap(w, h);
                    // A bitmap that hasContent rejects is recycled and the current still is kept.
                    // An accepted one records currentKey as the loaded item, so loadImage() will
                    // not replace it.
                    if (bmp != null && !bmp.isRecycled() && StringUtils2.hasContent(bmp)) {
                        imageView.setImageBitmap(bmp);
                        lastLoadedKey = currentKey;
                        return;
                    }
                    if (bmp != null && !bmp.isRecycled()) bmp.recycle();
                } catch (Throwable ignored) {
                }
            }
            return;
        }
        // SurfaceView content is read asynchronously through PixelCopy. The RGB_565 bitmap,
        // surfaceGeneration and currentKey go to PixelCopyListener, which is called back on this
        // main-thread handler. The bitmap is recycled here only if the request itself throws.
        SurfaceView sv = surfaceView;
        if (sv == null || sv.getWidth() <= 0 || sv.getHeight() <= 0) return;
        Surface surface = sv.getHolder().getSurface();
        if (surface == null || !surface.isValid()) return;
        int generation = surfaceGeneration;
        String key = currentKey;
        Bitmap captured = null;
        try {
            captured = Bitmap.createBitmap(Math.max(1, Math.min(sv.getWidth(), 640)), Math.max(1, Math.min(sv.getHeight(), 360)), Bitmap.Config.RGB_565);
            PixelCopy.request(sv, captured, new PixelCopyListener(this, generation, key, captured), this.handler);
        } catch (Throwable t) {
            if (captured != null && !captured.isRecycled()) captured.recycle();
        }
    }

    public void show(boolean showKioskWallpaper, boolean photoMode) {
        // If the bg preference is not video or the caller disallows it, everything is hidden.
        // Otherwise the saved URL decides between resuming, reusing currentWallpaper, or resolving
        // the item on loadExecutor.
        if (released) return;
        paused = false;
        photoAllowed = photoMode;
        PathInterpolator interpolator = Prefs.interpolator;
        String backgroundMode = Prefs.getString(activity, "bg");
        if (!backgroundMode.equals("video") || !showKioskWallpaper) {
            hide(false);
            return;
        }
        placeholder.setVisibility(View.INVISIBLE);
        cancelNetworkWatch();
        String revision = prefs.getString("backgroundVideo", "");
        if (revision == null) revision = "";
        // requestId is the new value of requestCount. pause() and hide() also increment the
        // counter, so a later call to either moves it past the id given to the loader.
        int requestId = ++requestCount;
        // An empty saved URL never counts as a match here or below, so it always goes to the
        // loader.
        if (active && revision.length() > 0 && revision.equals(currentUrl)) {
            resumePlayer();
            return;
        }
        // While the item loads, any existing still is shown at full opacity, which cancels a fade
        // that detach() may have started.
        if (imageView.getDrawable() != null) {
            imageView.animate().cancel();
            imageView.setAlpha(1f);
            imageView.setVisibility(View.VISIBLE);
        }
        MediaItem current = this.currentWallpaper;
        if (revision.length() > 0 && current != null && current.url.equals(revision)) {
            showWallpaper(current, revision);
            return;
        }
        String category = prefs.getString("videoCategory", "Все");
        if (category == null) category = "";
        String id = prefs.getString("backgroundVideoId", "");
        String h2 = id == null ? "" : id;
        // The loader receives the saved URL, the category, the id preference (null becomes empty)
        // and requestId.
        MediaLoadTask task = new MediaLoadTask(revision, this, category, h2, requestId);
        loadExecutor.execute(task);
    }


    public void scheduleRetry(long afterMs) {
        // Replaces any pending retry. Zero or negative delays start at once, but only if the
        // background is active, unpaused, has a ready surface and no player. Positive delays post
        // a VideoWallpaperTask, kept in transitionRunnable so it can be cancelled.
        if (transitionRunnable != null) handler.removeCallbacks(transitionRunnable);
        transitionRunnable = null;
        if (afterMs <= 0) {
            if (this.active && !this.paused && this.surfaceReady && this.player == null) startLoad();
            return;
        }
        transitionRunnable = new VideoWallpaperTask(this, (byte) 4);
        handler.postDelayed(transitionRunnable, afterMs);
    }

    public void showWallpaper(MediaItem item, String url) {
        // Switches to the given item; the same URL while active just resumes. Otherwise the old
        // player is released with its still kept, the state is reset for a fresh load, the item's
        // picture is loaded into imageView, and loading starts now or after the delay if the
        // surface is ready.
        placeholder.setVisibility(View.INVISIBLE);
        currentWallpaper = item;
        View av = getActiveView();
        if (active && StringUtils2.areEqual(url, currentUrl)) {
            resumePlayer();
            return;
        }
        // skipTransition, set by hide(true), delays the start by 400 ms once; it is cleared so
        // later starts are immediate.
        pendingDelay = skipTransition ? 400L : 0L;
        skipTransition = false;
        handler.removeCallbacks(rotationRunnable);
        releasePlayer(true);
        active = true;
        paused = false;
        retryCount = 0;
        started = false;
        currentUrl = url;
        // surfaceGeneration changes only when the item id changes, so captures for the same item
        // keep the same generation value.
        if (!StringUtils2.areEqual(currentKey, item.id)) surfaceGeneration++;
        currentKey = item.id;
        if (av.getVisibility() != View.VISIBLE) av.setVisibility(View.VISIBLE);
        surfaceReady = isSurfaceAvailable();
        imageView.animate().cancel();
        imageView.setAlpha(1f);
        imageView.setVisibility(View.VISIBLE);
        loadImage(item);
        scheduleFade();
        // Without a ready surface, pendingDelay is kept for later rather than dropped.
        if (surfaceReady) {
            long delay = pendingDelay;
            pendingDelay = 0L;
            scheduleRetry(delay);
        }

        PathInterpolator interpolator = Prefs.interpolator;
        long rotationMs = DialogFactory.intervalMillis(Prefs.getString(activity, "wallRotation"));
        // Rotation was removed earlier in this method, so this post does not add a second one.
        if (rotationMs > 0) handler.postDelayed(rotationRunnable, rotationMs);
    }

    public void startLoad() {
        if (this.released || !this.active || this.paused || !this.surfaceReady || this.player != null) return;
        // loadGeneration is bumped and captured so the WallpaperTask is tied to this attempt.
        loadGeneration++;
        int generation = loadGeneration;
        Uri uri = Uri.parse(currentUrl);
        if (!StringUtils2.areEqual(uri.getScheme(), "https") && !StringUtils2.areEqual(uri.getScheme(), "http") && !StringUtils2.areEqual(uri.getScheme(), "file")) {
            hide(false);
            return;
        }
        scheduleFade();
        WallpaperTask task = new WallpaperTask(this, generation, uri, (byte) 6);
        loadExecutor.execute(task);
    }

    public void detach() {
        // Runs once per player, and only while active. It marks playback attached, resets the
        // retry counters and network watches, and fades the still out over 140 ms (ending with a
        // VideoWallpaperTask) or hides it at once. It then clears the status and starts the
        // watchdog if a player exists.
        if (attached || !active) return;
        attached = true;
        retryCount = 0;
        networkRetries = 0;
        started = false;
        cancelNetworkWatch();
        cancelFade();
        cancelSeek();
        placeholder.setVisibility(View.INVISIBLE);
        imageView.animate().cancel();
        if (imageView.getVisibility() == View.VISIBLE) {
            imageView.animate().alpha(0f).setDuration(140).withEndAction(new VideoWallpaperTask(this, (byte) 0)).start();
        } else {
            imageView.setVisibility(View.GONE);
            imageView.setAlpha(1f);
        }
        statusListener.handle(null);
        if (player != null) scheduleStart(loadGeneration, player);
    }

    public void pause() {
        // Bumps requestCount past any id already given to a loader, stops every timer and watcher,
        // and pauses the player without releasing it, so resumePlayer() can reuse it. The frame is
        // captured while attached is still set.
        requestCount++;
        paused = true;
        handler.removeCallbacks(rotationRunnable);
        cancelFade();
        cancelSeek();
        if (transitionRunnable != null) handler.removeCallbacks(transitionRunnable);
        transitionRunnable = null;
        cancelPending();
        cancelNetworkWatch();
        captureFrame();
        try {
            if (player != null) player.setPlaying(false);
        } catch (Throwable ignored) {
        }
    }

    public boolean isAttached() {
        return attached;
    }

    public void hide(boolean captureFrame) {
        // Stops everything and releases the player. With captureFrame true, the frame is grabbed
        // before releasePlayer() clears attached, the still stays visible, and skipTransition
        // makes the next start wait 400 ms. With false, both the video view and the still are
        // hidden.
        requestCount++;
        handler.removeCallbacks(rotationRunnable);
        cancelFade();
        cancelSeek();
        if (transitionRunnable != null) handler.removeCallbacks(transitionRunnable);
        transitionRunnable = null;
        cancelPending();
        cancelNetworkWatch();
        if (captureFrame && attached) captureFrame();
        active = false;
        if (captureFrame) skipTransition = true;
        releasePlayer(captureFrame);

        View currentView = getActiveView();

        if (captureFrame) {
            imageView.animate().cancel();
            imageView.setAlpha(1f);
            imageView.setVisibility(View.VISIBLE);
        } else {
            if (currentView.getVisibility() != View.GONE) currentView.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
        }
        statusListener.handle(null);
    }

    public void loadImage(MediaItem item) {
        String itemKey = item.id;
        // The same key with a picture already shown needs nothing; lastLoadedKey is updated before
        // the decode is queued.
        if (itemKey.equals(lastLoadedKey) && imageView.getDrawable() != null) return;
        lastLoadedKey = itemKey;

        // An item with no thumbnail, no preview and a blank url clears the picture instead of
        // queueing a decode.
        if (item.thumbnailUrl.length() == 0 && item.previewUrl.length() == 0 && StringUtils2.isBlank(item.url)) {
            imageView.setImageDrawable(null);
            return;
        }

        DispatchTask task = new DispatchTask(this, item, itemKey, (byte) 15);
        decodeExecutor.execute(task);
    }

    /** Масштабирует TextureView так, чтобы видео заполнило экран с обрезкой по большей оси. */
    public void applyAspectTransform(int srcW, int srcH) {
        TextureView textureView1 = textureView;
        if (textureView1 == null) return;
        float w = textureView1.getWidth(), h = textureView1.getHeight();
        // Non-positive video sizes, or a view not yet laid out, leave the current transform
        // unchanged.
        if (srcW <= 0 || srcH <= 0 || w <= 0f || h <= 0f) return;
        // TextureView stretches the video to its bounds, so the squeezed axis is scaled back up
        // around the centre. For a 1920x1080 video in a 1080x1920 view the aspects are 1.78 and
        // 0.56, giving scaleX about 3.16 and scaleY 1, which crops the sides.
        float videoAspect = (float) srcW / (float) srcH;
        float displayAspect = w / h;
        float scaleX, scaleY;
        if (videoAspect > displayAspect) {
            scaleX = videoAspect / displayAspect;
            scaleY = 1f;
        } else {
            scaleX = 1f;
            scaleY = displayAspect / videoAspect;
        }
        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY, w * 0.5f, h * 0.5f);
        textureView1.setTransform(matrix);
    }

    public void release() {
        // Final teardown. released is set first so fetchVideoCategory(), switchSurfaceMode(),
        // show() and startLoad() return early afterwards. Everything is hidden, the Surface is
        // freed and every remaining post on the handler is dropped, while the shared executors
        // keep running.
        released = true;
        surfaceGeneration++;
        cancelNetworkWatch();
        hide(false);
        if (surface != null) {
            try {
                surface.release();
            } catch (Throwable ignored) {
            }
        }
        surface = null;
        if (textureView != null) textureView.setSurfaceTextureListener(null);
        handler.removeCallbacksAndMessages(null);
    }
}
