// Ends a content-steering manifest load of an HlsPlaylistLoader: applies the manifest to the key controller, then loads it again after its TTL.
package app.core;

import android.net.Uri;

import java.io.IOException;

public final class SteeringCallback implements LoadCallback {
    /** Holds the HlsPlaylistLoader (value), as BackgroundTask2 kind 4 expects. */
    public final AudioSinkOwner holder;

    public SteeringCallback(AudioSinkOwner holder) {
        this.holder = holder;
    }

    @Override
    public final void onLoadCompleted(LoadJob job, long elapsedRealtimeMs, long loadDurationMs) {
        HlsPlaylistLoader loader = (HlsPlaylistLoader) this.holder.value;
        ImageRequestKey manifest = (ImageRequestKey) ((DataLoadTask2) job).result;
        if (manifest == null || !loader.loading) {
            return;
        }
        new BackgroundTask2(this.holder, manifest, (byte) 4).run();
        Uri reloadUri = manifest.uri;
        if (reloadUri != null) {
            loader.playlistUri = reloadUri;
        }
        // positionUs holds the manifest's TTL in seconds.
        HandlerWrapper handler = loader.throughputState;
        handler.handler.postDelayed(loader::loadPlaylist, manifest.positionUs * 1000L);
    }

    @Override
    public final void onLoadCanceled(LoadJob job, long elapsedRealtimeMs, long loadDurationMs, boolean released) {
    }

    @Override
    public final RecordHeader onLoadError(LoadJob job, long elapsedRealtimeMs, long loadDurationMs, IOException error, int errorCount) {
        // A steering manifest that can't be had leaves the current pathway in place; a few
        // retries cover passing network trouble.
        return errorCount < 3 ? Allocator.RETRY_ACTION : Allocator.DONT_RETRY_ACTION;
    }
}
