/*
 * Reacts to one media session's events by updating the shared now-playing state kept in
 * NowPlayingService. Metadata and playback changes push state under NowPlayingService.stateLock only
 * while the service is active, and then call NowPlayingHolder.refresh outside the lock. A destroyed session
 * is removed from the states map, its callback is unregistered and the sessions list is rebuilt
 * from the controllers that remain.
 */
package app.core;

import android.content.Context;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;

import java.util.ArrayList;

import ru.brivotra.launcher.NowPlayingService;

// MediaController.Callback registered per session
public final class NowPlayingCallback extends MediaController.Callback {
    public final  Context context;
    public final  MediaSession.Token sessionToken;

    public NowPlayingCallback(Context context, MediaSession.Token token) {
        super();
        this.context = context;
        this.sessionToken = token;
    }

    @Override
    public final void onMetadataChanged(MediaMetadata mediaMetadata) {
        Object service = NowPlayingService.stateLock;
        Context context = this.context;

        synchronized (service) {
            if (NowPlayingService.listenerConnected) {
                NowPlayingHolder data = NowPlayingService.sessionTracker;
                // Metadata changes pass true to pushState; playback state changes pass false.
                NowPlayingHolder.pushState(context, true);
            }
        }

        NowPlayingHolder data = NowPlayingService.sessionTracker;
        // Refresh runs after the lock is released, and it runs even when the service is inactive.
        NowPlayingHolder.refresh();
    }

    @Override
    public final void onPlaybackStateChanged(PlaybackState playbackState) {
        Object service = NowPlayingService.stateLock;
        Context context = this.context;

        synchronized (service) {
            if (NowPlayingService.listenerConnected) {
                NowPlayingHolder data = NowPlayingService.sessionTracker;
                NowPlayingHolder.pushState(context, false);
            }
        }
        NowPlayingHolder data = NowPlayingService.sessionTracker;
        NowPlayingHolder.refresh();
    }

    @Override
    public final void onSessionDestroyed() {
        Object service = NowPlayingService.stateLock;
        MediaSession.Token token = sessionToken;
        Context context = this.context;

        synchronized (service) {
            // The states map is keyed by session token and holds each controller with its
            // registered callback.
            Pair2 entry = (Pair2) NowPlayingService.states.remove(token);
            if (entry != null) {
                MediaController controller = (MediaController) entry.first;
                MediaController.Callback cb = (MediaController.Callback) entry.second;
                // Any failure while unregistering is ignored, so cleanup of the shared lists still
                // runs.
                try {
                    controller.unregisterCallback(cb);
                } catch (Throwable th) {
                }
            }

            Iterable values = NowPlayingService.states.values();
            values.getClass();
            ArrayList controllers = new ArrayList(CollectionUtils.sizeOrDefault(values));
            for (Pair2 p2 : (Iterable<Pair2>) values) {
                controllers.add((MediaController) p2.first);
            }
            // A new list replaces sessions instead of the old one being edited, so a holder of the
            // previous list keeps a stable snapshot.
            NowPlayingService.sessions = controllers;
            if (NowPlayingService.listenerConnected) {
                NowPlayingHolder data2 = NowPlayingService.sessionTracker;
                NowPlayingHolder.pushState(context, true);
            }
        }
        NowPlayingHolder data = NowPlayingService.sessionTracker;
        NowPlayingHolder.refresh();
    }

}
