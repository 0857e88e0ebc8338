/*
 * Writes subtitle cues, encoded as samples, to a track output: format is the subtitle format of
 * the track, scratch wraps each encoded sample for the output.
 */
package app.core;

public final class CueSampleWriter {
    public final TrackOutput output;
    public final BufferReader scratch = new BufferReader();
    public Format format;

    public CueSampleWriter(TrackOutput output) {
        this.output = output;
    }
}
