// Stand-in for media3's HLS media source, which no registry here serves. Without media3's HLS
// engine it has no timeline to give: preparing it reports that HLS is not available, so a player
// ends with an error and its user takes another way (CameraView falls back to MJPEG).
package androidx.media3.exoplayer.hls;

import java.io.IOException;

import app.core.Allocator;
import app.core.MediaPeriod;
import app.core.MediaPeriodId;
import app.core.PlaybackConfig;
import app.core.PresenterFactory;
import app.core.TransferListener;
import app.core.View2;

public final class HlsMediaSource extends View2 {
    public final PlaybackConfig mediaItem;
    public final PresenterFactory dataSourceFactory;

    public HlsMediaSource(PlaybackConfig mediaItem, PresenterFactory dataSourceFactory) {
        this.mediaItem = mediaItem;
        this.dataSourceFactory = dataSourceFactory;
    }

    @Override
    public void prepareInternal(TransferListener transferListener) {
    }

    @Override
    public void releaseSourceInternal() {
    }

    @Override
    public void maybeThrowSourceInfoRefreshError() {
        // Thrown unchecked-declared, as the project's sources pass their IOExceptions on.
        throw HlsMediaSource.<RuntimeException>sneakyThrow(new IOException("HLS playback is not available in this build"));
    }

    @SuppressWarnings("unchecked")
    static <T extends Throwable> T sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    @Override
    public MediaPeriod createPeriod(MediaPeriodId id, Allocator allocator, long startPositionUs) {
        throw new UnsupportedOperationException("HLS playback is not available in this build");
    }

    @Override
    public void releasePeriod(MediaPeriod mediaPeriod) {
    }

    @Override
    public PlaybackConfig getMediaItem() {
        return mediaItem;
    }
}
