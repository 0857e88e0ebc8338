// A seek map that also maps a byte position back to its time, as the audio extractors' seekers do.
package app.core;

public interface SeekMap extends PlaybackSource {
    /** The time in microseconds of the sample at a byte position. */
    long getPositionAt(long position);

    /** The byte position where the media data ends, or -1 when unknown. */
    long getDataEndPosition();

    /** The average bitrate in bits per second, or -2147483647 when unknown. */
    int getAverageBitrate();
}
