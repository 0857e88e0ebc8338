// The state of one playlist location of a UriStateTable: the keys (pathways) that lead to it, until when it is excluded, whether it plays, and its last loaded playlist.
package app.core;

import android.net.Uri;

import java.util.HashSet;

public final class UriEntry {
    public final PlaylistTracker host;
    public final Uri baseUri;
    public final HashSet keys = new HashSet();
    /** elapsedRealtime until which this location is excluded; 0 when it never was. */
    public long excludedUntilMs;
    public boolean active;
    /** The playlist last loaded from this location, or null before the first load. */
    public ManifestPeriod stream;
    /** Where the last load ended after redirects, or null before the first load. */
    public Uri redirectUri;
    /** Loads in a row that failed. */
    public int errorCount;

    public UriEntry(PlaylistTracker host, Uri uri, String key) {
        this.host = host;
        this.baseUri = uri;
        this.keys.add(key);
    }

    /** The URI to load the playlist from: where the last load was redirected to, else the base URI. */
    public final Uri latestUri() {
        return this.redirectUri != null ? this.redirectUri : this.baseUri;
    }

    public final void load(Uri uri) {
        this.host.load(this, uri);
    }
}
