/*
 * Where a video renderer hands its decoded frames: the sink times their release against the
 * playback position, keeps the output surface, and tells its listener (ClockSource) when a frame
 * is ready and when the video size changes.
 */
package app.core;

import android.view.Surface;

import java.util.List;

public interface VideoSink {
    void setListener(FormatListener formatListener);

    boolean supportsFormat(Format format);

    void prepare();

    void stop();

    void reset();

    boolean isReady();

    boolean isEnded();

    Surface getSurface();

    void setOutputSurface(Surface surface, ViewSize size);

    void clearSurface();

    void setStartTime(long timeUs);

    void startRendering();

    void setScalingMode(int scalingMode);

    void setScale(float playbackSpeed);

    void setPlaying(boolean playing);

    void setClock(ClockSourceAdapter listener);

    void setEos();

    void setOffsets(List effects);

    /** Queues a decoded frame with its presentation time; false when it can't be taken now. */
    boolean offerFrame(long timeUs, BufferEntry entry);

    void queueInput(Format format, long offsetUs, int frameOffset, List effects);

    void render(long positionUs, long elapsedRealtimeUs) throws WrappedException2;

    boolean tryDrop(boolean force);

    void flush(boolean resetPosition);

    void signalEndOfStream();
}
