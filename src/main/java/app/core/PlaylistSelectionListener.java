/*
 * Handles playlist load events on behalf of a PlaylistTracker. A change notice unregisters the
 * listener, and a load error is turned into a fallback choice. The error path runs only while the
 * tracker has no primary snapshot. It counts which URIs and sources are blocked right now, then
 * lets FallbackCounts.selectFallback decide whether to switch the controller's key or the failing
 * URI's source.
 */
package app.core;

import android.net.Uri;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;

public final class PlaylistSelectionListener implements PlaylistListener {
    public final PlaylistTracker owner;

    public PlaylistSelectionListener(PlaylistTracker owner) {
        this.owner = owner;
    }

    @Override
    public final void onChanged() {
        // After this call the tracker no longer notifies this listener.
        this.owner.listeners.remove(this);
    }

    @Override
    public final boolean onError(Uri uri, LoadFailure failure, boolean forceRetry) {
        PlaylistTracker owner = this.owner;
        HashMap hashMap = owner.tables;
        if (owner.primarySnapshot == null) {
            PlaybackSourceController controller = owner.sourceController;
            // When the controller is active, the count checks each source's current URI; otherwise
            // it checks the whole source. Both checks share one startTimeMs, so every count uses
            // the same moment.
            boolean isPlaySelection = controller != null && controller.active;
            long startTimeMs = SystemClock.elapsedRealtime();
            UriStateTable table = (UriStateTable) hashMap.get(uri);
            // The failing uri must already have a table in bundles, or requireNonNull throws.
            Objects.requireNonNull(table);
            MultiUriSource source = table.source;
            int size = source.uriByKey.size();
            Iterator iterator = ImmutableList.copyOf(source.uriByKey.values()).iterator();
            int blockedUris = 0;
            while (iterator.hasNext()) {
                if (owner.isUriBlocked((Uri) iterator.next(), startTimeMs)) {
                    blockedUris++;
                }
            }
            int sourceCount = owner.sources.size();
            Iterator sourceIterator = owner.sources.listIterator(0);
            int blockedSources = 0;
            while (sourceIterator.hasNext()) {
                MultiUriSource mediaSource = (MultiUriSource) sourceIterator.next();
                if (isPlaySelection ? owner.isUriBlocked(mediaSource.getCurrentUri(), startTimeMs) : owner.isSourceBlocked(mediaSource, startTimeMs)) {
                    blockedSources++;
                }
            }
            FallbackCounts counts = new FallbackCounts(isPlaySelection, size, blockedUris, sourceCount, blockedSources);
            TypedSize selection = counts.selectFallback(failure);
            if (selection != null) {
                long timeMs = selection.size;
                // Type 1 with an active controller switches the controller's key. Any other
                // selection switches the source inside the failing URI's table, and the result of
                // that call is returned. A null selection returns false.
                if (isPlaySelection && selection.type == 1) {
                    PlaybackSourceController playbackSourceController = owner.sourceController;
                    Objects.requireNonNull(playbackSourceController);
                    return playbackSourceController.switchKeyIfNeeded(timeMs);
                }
                UriStateTable playlistUriState = (UriStateTable) hashMap.get(uri);
                if (playlistUriState != null) {
                    return playlistUriState.switchSource(uri, timeMs, null);
                }
            }
        }
        return false;
    }
}
