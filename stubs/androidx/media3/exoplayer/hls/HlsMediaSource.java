// Stand-in for media3's HLS media source and its Factory (androidx.media3.exoplayer.hls), which no registry here
// serves: a small working replacement for HLS streams of MPEG-TS segments. It is the project's own
// progressive source (StreamMediaSource, from MediaSourceFactory3) wrapped in a ForwardingSource:
// its data source, HlsSegmentStream, loads the playlist through the factory it is given and reads
// the segments in order as one transport stream, which the project's TS extractor (TsState) reads.
package androidx.media3.exoplayer.hls;

import java.util.ArrayList;

import app.core.Allocator;
import app.core.ForwardingSource;
import app.core.MediaPeriod;
import app.core.MediaPeriodId;
import app.core.MediaSourceFactory3;
import app.core.PlaybackConfig;
import app.core.PresenterFactory;
import app.core.StreamExtractor;
import app.core.StreamReaderFactory;
import app.core.Timeline;
import app.core.TimestampAdjuster;
import app.core.TsState;

public final class HlsMediaSource extends ForwardingSource {
    /** Keeps the data source factory and makes an HlsMediaSource for a media item. */
    public static final class Factory {
        public final PresenterFactory dataSourceFactory;
        /** Whether the source may prepare without loading chunks first; this stand-in always reads the segments. */
        private boolean allowChunklessPreparation = true;

        public Factory(PresenterFactory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public Factory setAllowChunklessPreparation(boolean allowChunklessPreparation) {
            this.allowChunklessPreparation = allowChunklessPreparation;
            return this;
        }

        public HlsMediaSource createMediaSource(PlaybackConfig mediaItem) {
            return new HlsMediaSource(mediaItem, dataSourceFactory);
        }
    }

    public HlsMediaSource(PlaybackConfig mediaItem, PresenterFactory dataSourceFactory) {
        super(new MediaSourceFactory3(() -> new HlsSegmentStream(dataSourceFactory),
                () -> new StreamExtractor[] {new TsState(1, 0, null, new TimestampAdjuster(0L), new StreamReaderFactory(0, new ArrayList()))})
                .createMediaSource(mediaItem));
    }

    @Override
    public MediaPeriod createPeriod(MediaPeriodId id, Allocator allocator, long startPositionUs) {
        return source.createPeriod(id, allocator, startPositionUs);
    }

    @Override
    public void releasePeriod(MediaPeriod mediaPeriod) {
        source.releasePeriod(mediaPeriod);
    }

    @Override
    public void onTimelineChanged(Timeline timeline) {
        updateTimeline(timeline);
    }
}
