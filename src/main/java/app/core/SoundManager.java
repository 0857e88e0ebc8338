/*
 * Plays short interface sounds from one shared SoundPool. Rapid requests are throttled, and each
 * accepted one goes to a single background thread. initPool creates the pool and fills the three
 * sound ID fields. playClick and playNavigate set a 140 ms debounce window, then call playSound.
 * playSound drops speech-flagged calls inside that window, and any call too close to the last
 * accepted one. All state is static, so throttling applies across every caller.
 */
package app.core;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.SystemClock;
import android.view.animation.PathInterpolator;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public final class SoundManager {
    /**
     * Assigned only after all three IDs are set, so a thread that reads a non-null pool through
     * this volatile field also sees the IDs.
     */
    public static volatile SoundPool pool;
    public static volatile int navigateSoundId;
    public static volatile int clickSoundId;
    public static volatile int backSoundId;
    public static final SoundManager INSTANCE = new SoundManager();
    /**
     * One worker thread, so queued play and preload tasks run one at a time in submission order.
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor(new NamedThreadFactory2((byte) 6));
    public static final AtomicLong lastPlayTime = new AtomicLong(0L);
    public static final AtomicLong debounceUntil = new AtomicLong(0L);
    public static final AtomicLong streamCounter = new AtomicLong(0L);
    public static final AtomicInteger requestCounter = new AtomicInteger(0);

    public static final void playClick(Context context) {
        // Blocks speech-flagged playSound calls for the next 140 ms. This call passes false
        // itself, so the window does not block it.
        long time = SystemClock.uptimeMillis() + 140L;
        debounceUntil.set(time);
        playSound(context, 2, false);
    }

    public static final void playNavigate(Context context) {
        long time = SystemClock.uptimeMillis() + 140L;
        debounceUntil.set(time);
        playSound(context, 1, false);
    }

    public final synchronized void initPool(Context context) {
        // Returns early once a pool exists. Any exception below leaves pool null, so a later call
        // tries again.
        if (pool != null) return;
        try {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(13)
                    .setContentType(4)
                    .build();
            SoundPool soundPool = new SoundPool.Builder()
                    .setMaxStreams(4)
                    .setAudioAttributes(audioAttributes)
                    .build();
            soundPool.setOnLoadCompleteListener(new SoundLoadListener());
            navigateSoundId = loadSound(context, soundPool, "sounds/navigate.wav");
            clickSoundId = loadSound(context, soundPool, "sounds/click.wav");
            backSoundId = loadSound(context, soundPool, "sounds/back.wav");
            SoundManager.pool = soundPool;
        } catch (Throwable th) {
        }
    }

    /** Loads an asset into the pool; returns 0 when the asset can't be opened or loaded. */
    public static int loadSound(Context context, SoundPool pool, String assetPath) {
        Object task;
        try {
            AssetFileDescriptor afd = context.getAssets().openFd(assetPath);
            int result;
            try {
                result = pool.load(afd, 1);
            } catch (Throwable th) {
                CloseableUtils.closeFinally(afd, th);
                throw th;
            }
            // The descriptor is closed on success as well. The failure path closes it with the
            // exception before rethrowing, and the outer catch turns that into the failure result.
            CloseableUtils.closeFinally(afd, null);
            task = result;
        } catch (Throwable th) {
            task = StringUtils2.createFailure(th);
        }
        Integer fallback = 0;
        return ((Number) (Result2.isFailure(task) ? fallback : task)).intValue();
    }

    /**
     * Plays at most one sound per interval; with {@code speech} set the call is also dropped
     * until the debounce time has passed.
     */
    public static final void playSound(final Context context, final int soundId, final boolean speech) {
        long now = SystemClock.uptimeMillis();
        if (speech) {
            long currentDebounce = debounceUntil.get();
            if (now < currentDebounce) {
                return;
            }
        }
        // Example: the last accepted play was at 1000 ms. A call at 1030 is dropped (30 < 45) and
        // one at 1050 plays. A speech call at 1100 is then dropped (50 < 65).
        long minInterval = speech ? 65L : 45L;
        AtomicLong atomicLong = lastPlayTime;
        long previous = atomicLong.get();
        long diff = now - previous;
        if (diff < minInterval) {
            return;
        }
        // If another thread accepted a play between the read and this swap, this call is dropped
        // rather than playing a second time.
        if (!atomicLong.compareAndSet(previous, now)) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        final long reqId = streamCounter.incrementAndGet();
        executor.execute(new PlaySoundTask(reqId, appContext, soundId));
    }

    public static final void preloadSounds(Context context) {
        context.getClass();
        PathInterpolator interpolator = Prefs.interpolator;
        // Queues the task only when the sounds preference is on (default off), on the same worker
        // thread that playback uses.
        if (Prefs.getBoolean(context, "sounds", false)) {
            Context appContext = context.getApplicationContext();
            executor.execute(new CacheCleanupTask(appContext, (byte) 3));
        }
    }
}
