/*
 * Seeks within a stream read by OggStreamReader by estimating byte offsets linearly from sample
 * counts. No index is used, so seek positions are approximate.
 */
package app.core;

import java.math.BigInteger;

public final class ProgressiveSeekMap implements PlaybackSource {

    public final OggStreamReader reader;

    public ProgressiveSeekMap(OggStreamReader oggStreamReader) {
        this.reader = oggStreamReader;
    }

    @Override // app.core.PlaybackSource
    public final long getDurationUs() {
        OggStreamReader oggStreamReader = this.reader;
        // Gives the total duration in microseconds; for example, 96000 samples at 48000 Hz gives
        // 2,000,000. A sample rate of zero throws ArithmeticException.
        return (oggStreamReader.totalGranules * 1000000) / oggStreamReader.source.sampleRate;
    }

    @Override // app.core.PlaybackSource
    public final boolean isPlaying() {
        return true;
    }

    @Override // app.core.PlaybackSource
    public final ItemPair open(long timeUs) {
        OggStreamReader oggStreamReader = this.reader;
        // Estimate the byte position proportionally, then step back a little and clamp to the payload range.
        long k = Util.clamp((BigInteger.valueOf((oggStreamReader.source.sampleRate * timeUs) / 1000000).multiply(BigInteger.valueOf(oggStreamReader.dataEnd - oggStreamReader.dataStart)).divide(BigInteger.valueOf(oggStreamReader.totalGranules)).longValue() + oggStreamReader.dataStart) - 30000, oggStreamReader.dataStart, oggStreamReader.dataEnd - 1);
        MediaPosition position = new MediaPosition(timeUs, k);
        // The same position fills both slots of the pair.
        return new ItemPair(position, position);
    }
}
