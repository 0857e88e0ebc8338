// Stand-in for media3's HLS media source factory (androidx.media3.exoplayer.hls), which no registry
// here serves: it keeps the data source factory and makes an HlsMediaSource (see there) for a media item.
package androidx.media3.exoplayer.hls;

import app.core.PlaybackConfig;
import app.core.PresenterFactory;

public final class HlsMediaSource$Factory {
    public final PresenterFactory dataSourceFactory;
    /** Whether the source may prepare without loading chunks first; this stand-in always reads the segments. */
    public boolean k = true;

    public HlsMediaSource$Factory(PresenterFactory dataSourceFactory) {
        this.dataSourceFactory = dataSourceFactory;
    }

    public HlsMediaSource d(PlaybackConfig mediaItem) {
        return new HlsMediaSource(mediaItem, dataSourceFactory);
    }
}
