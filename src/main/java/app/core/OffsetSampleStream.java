// Wraps a period's sample stream so that the sample times it gives and the positions it is given
// are shifted by the offset of an OffsetMediaPeriod.
package app.core;

public final class OffsetSampleStream implements SampleStream {
    public final SampleStream delegate;
    public final long offset;

    public OffsetSampleStream(SampleStream delegate, long offset) {
        this.delegate = delegate;
        this.offset = offset;
    }

    @Override
    public final int getStreamOffset() {
        return this.delegate.getStreamOffset();
    }

    @Override
    public final boolean isReady() {
        return this.delegate.isReady();
    }

    @Override
    public final int readData(ContextWrapper2 formatHolder, DecoderInputBuffer buffer, int readFlags) {
        int result = this.delegate.readData(formatHolder, buffer, readFlags);
        // -4 is a read sample buffer; its time moves from the delegate's timeline to the outer one.
        if (result == -4) {
            buffer.timeUs += this.offset;
        }
        return result;
    }

    @Override
    public final void maybeThrowError() {
        this.delegate.maybeThrowError();
    }

    @Override
    public final int skipData(long positionUs) {
        return this.delegate.skipData(positionUs - this.offset);
    }
}
