// A loaded chunk of media as a track selection sees it: its format, the reason that format was chosen, and its time span in µs.
package app.core;

public class LoadedChunk {
    public final Format format;
    public final int trackSelectionReason;
    public final long startTimeUs;
    public final long endTimeUs;

    public LoadedChunk(Format format, int trackSelectionReason, long startTimeUs, long endTimeUs) {
        this.format = format;
        this.trackSelectionReason = trackSelectionReason;
        this.startTimeUs = startTimeUs;
        this.endTimeUs = endTimeUs;
    }
}
