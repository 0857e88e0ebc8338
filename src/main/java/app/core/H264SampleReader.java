/*
 * Tracks the current unit type, frame time and key-frame flag of a stream whose bytes arrive in
 * pieces. When a unit of type 182 ends, it sends a sample to output whose size is measured from
 * the previous unit boundary. consumeNalHeader may take several calls to reach the byte that sets
 * isKeyFrame.
 */
package app.core;


public final class H264SampleReader {
    public final TrackOutput output;
    public boolean sawSps;
    public int nalType;
    public long frameTimeUs;
    public boolean isKeyFrame;
    public int remainingBytes;
    public boolean scanningPicture;
    public long previousTimeUs;

    public H264SampleReader(TrackOutput trackOutput) {
        this.output = trackOutput;
    }

    public final void consumeNalHeader(byte[] data, int offset, int limit) {
        // remainingBytes counts the bytes already passed while scanning. Example: offset 10,
        // remainingBytes 0 and limit 11 give index 11, which is out of range, so remainingBytes
        // becomes 1; a following call at offset 0 then reads index 0.
        if (this.scanningPicture) {
            int remaining = this.remainingBytes;
            int index = (offset + 1) - remaining;
            if (index >= limit) {
                this.remainingBytes = remaining + (limit - offset);
                return;
            }
            // A key frame is marked when the top two bits of that byte are 0.
            this.isKeyFrame = ((data[index] & 192) >> 6) == 0;
            this.scanningPicture = false;
        }
    }

    public final void endNalUnit(int offset, long position, boolean hasOutputFormat) {
        // frameTimeUs must be set to something other than Long.MIN_VALUE + 1 before any unit ends.
        StringUtils2.checkState(this.frameTimeUs != -9223372036854775807L);
        int type = this.nalType;
        if (type == 182 && hasOutputFormat && this.sawSps) {
            // Sample size is the byte distance from the last recorded boundary; previousTimeUs
            // holds a position, not a time.
            int size = (int) (position - this.previousTimeUs);
            TrackOutput trackOutput = this.output;
            trackOutput.sampleMetadata(this.frameTimeUs, this.isKeyFrame ? 1 : 0, size, offset, null);
        }
        // Type 179 units leave the boundary where it is, so their bytes count toward the next
        // sample.
        if (type != 179) {
            this.previousTimeUs = position;
        }
    }
}
