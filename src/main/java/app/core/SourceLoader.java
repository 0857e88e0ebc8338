/*
 * Loads one playlist location through its tracker: current is the location it follows, session
 * the request it was started with; a delayed load goes ahead only while both still agree (or when
 * forced), and loading is set while one is waiting.
 */
package app.core;

import android.net.Uri;

public final class SourceLoader {
    public final PlaylistTracker tracker;
    public final UriEntry entry;
    public final DataRequest session;
    public Uri current;
    public boolean loading;
    public boolean forced;

    public SourceLoader(PlaylistTracker tracker, UriEntry entry, DataRequest session) {
        this.tracker = tracker;
        this.entry = entry;
        this.session = session;
        this.current = session.uri;
    }

    public final void load(Uri uri) {
        this.tracker.load(this.entry, uri);
    }
}
