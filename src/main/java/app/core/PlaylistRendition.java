// One rendition (audio, subtitles, captions) of an HLS multivariant playlist: the URI of its media
// playlist, null for renditions carried inside the variant streams.
package app.core;

import android.net.Uri;

public final class PlaylistRendition {
    public final Uri uri;

    public PlaylistRendition(Uri uri) {
        this.uri = uri;
    }
}
