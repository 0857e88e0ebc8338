/*
 * NowPlayingService's companion object and its functions: tracking the active media sessions
 * (the state itself is kept in NowPlayingService's static fields), publishing their changes to
 * the listeners, and seeking in a session (media keys).
 */
package app.core;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.media.session.MediaController;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import ru.brivotra.launcher.NowPlayingService;

/**
 * Keeps NowPlayingService's static session state in step with the system's MediaSessionManager.
 * attachMediaSessions registers one sessions listener and passes the current sessions to
 * updateSessions, which keeps a controller and callback pair per session token in states and
 * rebuilds the sessions list; detachMediaSessions unregisters everything and empties both. Changes
 * are recorded under stateLock by setting pendingRefresh, and refresh, called after the lock is
 * left, posts each listener Runnable to mainHandler once per pending change. seekBy and other
 * readers only walk the published sessions list.
 */
public final class NowPlayingHolder {
    /**
     * Records that the tracked sessions changed; called under NowPlayingService.stateLock. A
     * metadata change also drops the cached metadata and artwork, which belong to the old track.
     */
    public static void pushState(Context context, boolean metadataChanged) {
        // The caches are dropped only when the caller reports a metadata change; updateSessions
        // always passes true here.
        if (metadataChanged) {
            NowPlayingService.metadataCache.clear();
            NowPlayingService.artworkCache.clear();
        }
        // lastUpdate stamps the change on the elapsed-realtime clock, which does not jump when the
        // wall clock is changed.
        NowPlayingService.lastUpdate = SystemClock.elapsedRealtime();
        // Several pushState calls before the next refresh still lead to a single post per
        // listener, because refresh only checks and clears this one flag.
        NowPlayingService.pendingRefresh = true;
    }

    /** Tells the registered now-playing listeners (Runnables) of a pending change, on the main thread. */
    public static void refresh() {
        // Clearing the flag before posting means a second refresh for the same change posts
        // nothing.
        if (!NowPlayingService.pendingRefresh) {
            return;
        }
        NowPlayingService.pendingRefresh = false;
        for (Object listener : NowPlayingService.listeners) {
            // Listeners are posted, not called, so each one runs later on the main handler's
            // thread rather than inside this call.
            NowPlayingService.mainHandler.post((Runnable) listener);
        }
    }

    /**
     * Non-null once attach has registered it, which keeps repeated attach calls from adding a
     * second listener.
     */
    public static MediaSessionManager.OnActiveSessionsChangedListener sessionsListener;

    public static void clearNowPlayingCaches() {
        NowPlayingService.artworkCache.clear();
        NowPlayingService.metadataCache.clear();
    }

    /** Starts tracking the active media sessions; needs the notification listener to be enabled. */
    public static void attachMediaSessions(Context context) {
        // The listener lambda captures the application context, not the caller's context, since it
        // stays registered after this call returns.
        final Context appContext = context.getApplicationContext();
        MediaSessionManager manager = appContext.getSystemService(MediaSessionManager.class);
        if (manager == null) return;
        ComponentName component = new ComponentName(appContext, NowPlayingService.class);
        List<MediaController> controllers;
        // The manager and the listener fields are set under stateLock so attach and detach cannot
        // interleave.
        synchronized (NowPlayingService.stateLock) {
            NowPlayingService.mediaSessionManager = manager;
            try {
                if (sessionsListener == null) {
                    // On each change the system hands the new session list to updateSessions on
                    // mainHandler's thread.
                    MediaSessionManager.OnActiveSessionsChangedListener listener = list -> updateSessions(appContext, list);
                    manager.addOnActiveSessionsChangedListener(listener, component, NowPlayingService.mainHandler);
                    sessionsListener = listener;
                }
                controllers = manager.getActiveSessions(component);
            } catch (SecurityException e) {
                return;
            }
        }
        // updateSessions takes stateLock itself and then calls refresh, which should run outside
        // the lock.
        updateSessions(appContext, controllers);
    }

    public static void detachMediaSessions() {
        synchronized (NowPlayingService.stateLock) {
            MediaSessionManager manager = NowPlayingService.mediaSessionManager;
            // Errors while unregistering are swallowed so that detach always goes on to clear the
            // state below.
            if (manager != null && sessionsListener != null) {
                try {
                    manager.removeOnActiveSessionsChangedListener(sessionsListener);
                } catch (Throwable th) {
                }
            }
            sessionsListener = null;
            // Each states value is a Pair2 of a session's MediaController and the callback
            // registered on it.
            for (Object value : NowPlayingService.states.values()) {
                Pair2 entry = (Pair2) value;
                try {
                    ((MediaController) entry.first).unregisterCallback((MediaController.Callback) entry.second);
                } catch (Throwable th) {
                }
            }
            NowPlayingService.states.clear();
            // A new list is swapped in rather than clearing the old one, so a reader still holding
            // the old list keeps it unchanged.
            NowPlayingService.sessions = new ArrayList();
            // Set directly, whatever listenerConnected says, so listeners always hear that the
            // sessions are gone.
            NowPlayingService.pendingRefresh = true;
        }
        refresh();
    }

    /** Registers a NowPlayingCallback on each new session, drops gone ones and republishes the list. */
    public static void updateSessions(Context context, List<MediaController> controllers) {
        synchronized (NowPlayingService.stateLock) {
            // present collects this call's session tokens; states entries whose token is missing
            // are unregistered in the loop below.
            HashSet present = new HashSet();
            ArrayList list = new ArrayList();
            if (controllers != null) {
                for (MediaController controller : controllers) {
                    present.add(controller.getSessionToken());
                    // An already tracked session keeps its existing callback, so a token never
                    // gets a second one however often the list arrives.
                    if (!NowPlayingService.states.containsKey(controller.getSessionToken())) {
                        NowPlayingCallback callback = new NowPlayingCallback(context, controller.getSessionToken());
                        controller.registerCallback(callback, NowPlayingService.mainHandler);
                        NowPlayingService.states.put(controller.getSessionToken(), new Pair2(controller, callback));
                    }
                }
            }
            // Example: states holds tokens A and B and controllers holds B and C; C was just
            // registered, A's callback is unregistered and its entry removed, and sessions ends up
            // with the controllers of B and C.
            Iterator iterator = NowPlayingService.states.entrySet().iterator();
            while (iterator.hasNext()) {
                java.util.Map.Entry entry = (java.util.Map.Entry) iterator.next();
                if (!present.contains(entry.getKey())) {
                    Pair2 pair = (Pair2) entry.getValue();
                    try {
                        ((MediaController) pair.first).unregisterCallback((MediaController.Callback) pair.second);
                    } catch (Throwable th) {
                    }
                    // Removing through the iterator keeps the walk over the entry set valid.
                    iterator.remove();
                } else {
                    list.add(((Pair2) entry.getValue()).first);
                }
            }
            // The list is built in full before being published, so readers never see it half
            // filled.
            NowPlayingService.sessions = list;
            NowPlayingService.lastUpdate = SystemClock.elapsedRealtime();
            // Without a connected listener service pendingRefresh is left as it was, so the
            // refresh below may post nothing.
            if (NowPlayingService.listenerConnected) {
                pushState(context, true);
            }
        }
        refresh();
    }

    /** Seeks the session of the given package (the first session when none is given) by deltaMs. */
    public static void seekBy(Activity activity, long deltaMs, String packageName) {
        // With packageName null the first session in list order is the one sought.
        for (Object item : NowPlayingService.sessions) {
            MediaController controller = (MediaController) item;
            if (packageName != null && !packageName.equals(controller.getPackageName())) continue;
            PlaybackState state = controller.getPlaybackState();
            // The first matching session without a playback state ends the search; later sessions
            // of the same package are not tried.
            if (state == null) return;
            long position = state.getPosition();
            if (state.getState() == PlaybackState.STATE_PLAYING) {
                // Example: position 10000 ms reported 2000 ms ago at speed 1.0 gives 12000 ms; a
                // deltaMs of 15000 then seeks to 27000, while a deltaMs of -30000 is clamped to 0.
                position += (long) ((SystemClock.elapsedRealtime() - state.getLastPositionUpdateTime()) * state.getPlaybackSpeed());
            }
            controller.getTransportControls().seekTo(Math.max(0L, position + deltaMs));
            // Only the first matching session is sought.
            return;
        }
    }
}
