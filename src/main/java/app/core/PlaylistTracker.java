// Loads and keeps the media playlists of a multivariant HLS stream: one UriStateTable per variant, the active playlist, and the listeners told of refreshes and failures.
package app.core;

import android.net.Uri;
import android.os.Handler;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

public final class PlaylistTracker {
    public final PresenterFactory dataSourceFactory;
    /** Turns a loaded playlist into a ManifestPeriod. */
    public final UriResolver parser;
    /** The variants, each with its locations by key (pathway). */
    public final ImmutableList sources;
    /** Every location of every variant, to the table of its variant. */
    public final HashMap tables = new HashMap();
    public final CopyOnWriteArrayList listeners = new CopyOnWriteArrayList();
    public final Executor executor;
    public final Handler handler;
    /** Chooses among keys (content steering), or null when the stream has none. */
    public PlaybackSourceController sourceController;
    /** The location of the playlist being played, or null before start. */
    public Uri activeUri;
    /** The first playlist loaded from the active location, or null until then. */
    public ManifestPeriod primarySnapshot;

    public PlaylistTracker(PresenterFactory dataSourceFactory, UriResolver parser, ImmutableList sources, Executor executor) {
        this.dataSourceFactory = dataSourceFactory;
        this.parser = parser;
        this.sources = sources;
        this.executor = executor;
        this.handler = new Handler(Util.getCurrentLooper());
        for (int i = 0; i < sources.size(); i++) {
            MultiUriSource source = (MultiUriSource) sources.get(i);
            UriStateTable table = new UriStateTable(this, source, true);
            for (Object uri : source.uriByKey.values()) {
                this.tables.put(uri, table);
            }
        }
        this.listeners.add(new PlaylistSelectionListener(this));
    }

    /** Makes the first variant's current location active and loads its playlist. */
    public final void start() {
        Uri uri = ((MultiUriSource) this.sources.get(0)).getCurrentUri();
        this.activeUri = uri;
        UriStateTable table = (UriStateTable) this.tables.get(uri);
        table.selectUri(uri, false);
    }

    /** Where the playlist at uri is loaded from now: its redirect once one load has ended. */
    public final Uri redirectFor(Uri uri) {
        UriStateTable table = (UriStateTable) this.tables.get(uri);
        UriEntry entry = table == null ? null : (UriEntry) table.entries.get(uri);
        return entry == null ? uri : entry.latestUri();
    }

    /** Plays the playlist at uri from now on; it is loaded unless a finished (not live) copy is at hand. */
    public final void switchTo(Uri uri, boolean forPlayback) {
        if (uri.equals(this.activeUri)) {
            return;
        }
        this.activeUri = uri;
        UriStateTable table = (UriStateTable) this.tables.get(uri);
        ManifestPeriod playlist = table.getStream(uri);
        if (playlist == null || playlist.live) {
            table.selectUri(uri, forPlayback);
        }
    }

    /** Whether the location uri is excluded at nowMs. */
    public final boolean isUriBlocked(Uri uri, long nowMs) {
        UriStateTable table = (UriStateTable) this.tables.get(uri);
        return table != null && table.isFresh(uri, nowMs);
    }

    /** Whether every location of source is excluded at nowMs. */
    public final boolean isSourceBlocked(MultiUriSource source, long nowMs) {
        for (Object uri : source.uriByKey.values()) {
            if (!isUriBlocked((Uri) uri, nowMs)) {
                return false;
            }
        }
        return true;
    }

    /** Loads the playlist of entry from uri in the background; the outcome comes back on handler. */
    public final void load(UriEntry entry, Uri uri) {
        DataLoadTask2 task = new DataLoadTask2(this.dataSourceFactory.createPresenter(),
                new DataRequest(uri, 0L, 1, null, Collections.emptyMap(), 0L, -1L, null, 1), 4, this.parser);
        this.executor.execute(() -> {
            try {
                task.load();
                this.handler.post(() -> onLoaded(entry, task));
            } catch (IOException e) {
                this.handler.post(() -> onLoadError(entry, uri, e));
            }
        });
    }

    private void onLoaded(UriEntry entry, DataLoadTask2 task) {
        entry.stream = (ManifestPeriod) task.result;
        entry.redirectUri = task.source.uri;
        entry.errorCount = 0;
        if (this.primarySnapshot == null && entry.baseUri.equals(this.activeUri)) {
            this.primarySnapshot = entry.stream;
        }
        for (Object listener : this.listeners) {
            ((PlaylistListener) listener).onChanged();
        }
    }

    private void onLoadError(UriEntry entry, Uri uri, IOException error) {
        entry.errorCount++;
        LoadFailure failure = new LoadFailure(error, entry.errorCount);
        for (Object listener : this.listeners) {
            ((PlaylistListener) listener).onError(uri, failure, false);
        }
    }
}
