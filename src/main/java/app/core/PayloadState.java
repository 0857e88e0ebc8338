/*
 * Where the H.265 reader stands in the NAL units of one track: the open sample (its start, time and
 * key-frame flag), the unit being read, and whether a run of parameter/SEI units begins the next
 * sample. outputSample ends the open sample on the track.
 */
package app.core;

public final class PayloadState {
    public final TrackOutput output;
    public boolean awaitingFirstSliceFlag;
    public boolean firstSlice;
    /** The unit begins a run of parameter set or SEI units (the start of a sample). */
    public boolean prefixUnit;
    public boolean readingPrefix;
    public boolean readingSample;
    public boolean keyframeUnit;
    public boolean sampleIsKeyframe;
    /** Bytes of the current unit seen so far while the first-slice flag is awaited. */
    public int bytesRead;
    public long unitPosition;
    public long unitTimeUs;
    public long samplePosition;
    public long sampleTimeUs;

    public PayloadState(TrackOutput output) {
        this.output = output;
    }

    /** Ends the open sample where the current unit starts; offset counts the bytes written after it. */
    public void outputSample(int offset) {
        if (this.sampleTimeUs == -9223372036854775807L) {
            return;
        }
        int size = (int) (this.unitPosition - this.samplePosition);
        this.output.sampleMetadata(this.sampleTimeUs, this.sampleIsKeyframe ? 1 : 0, size, offset, null);
    }
}
