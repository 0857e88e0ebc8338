/*
 * Plain mutable holder of stream samples, counts, dimensions, first and last entries, microsecond
 * timings and flags, with no behaviour.
 */
package app.core;

public final class PlaybackState2 {

    public int index;
    public Sample streams[];
    public int count;
    public int width;
    public int height;
    public StreamEntry first;
    public StreamEntry last;
    public long lastUpdateUs;
    public long bufferedUs;
    public long maxTimeUs;
    public long minTimeUs;
    public boolean active;
    public boolean isLive;
    public Format format;
}
