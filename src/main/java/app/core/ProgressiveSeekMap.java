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
    public final long getPosition() {
        OggStreamReader oggStreamReader = this.reader;
        // Gives the total duration in microseconds; for example, 96000 samples at 48000 Hz gives
        // 2,000,000. A sample rate of zero throws ArithmeticException.
        return (oggStreamReader.totalSamples * 1000000) / oggStreamReader.streamInfo.sampleRate;
    }

    @Override // app.core.PlaybackSource
    public final boolean isPlaying() {
        return true;
    }

    @Override // app.core.PlaybackSource
    public final ItemPair open(long timeUs) {
        OggStreamReader oggStreamReader = this.reader;
        // Estimate the byte position proportionally, then step back a little and clamp to the payload range.
        long k = Util.clamp((BigInteger.valueOf((oggStreamReader.streamInfo.sampleRate * timeUs) / 1000000).multiply(BigInteger.valueOf(oggStreamReader.endPosition - oggStreamReader.startPosition)).divide(BigInteger.valueOf(oggStreamReader.totalSamples)).longValue() + oggStreamReader.startPosition) - 30000, oggStreamReader.startPosition, oggStreamReader.endPosition - 1);
        MediaPosition position = new MediaPosition(timeUs, k);
        // The same position fills both slots of the pair.
        return new ItemPair(position, position);
    }
}
