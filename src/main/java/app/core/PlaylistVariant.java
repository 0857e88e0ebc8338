// One variant stream of an HLS multivariant playlist: the URI of its media playlist.
package app.core;

import android.net.Uri;

public final class PlaylistVariant {
    public final Uri uri;

    public PlaylistVariant(Uri uri) {
        this.uri = uri;
    }
}
