/*
 * Track item that wraps a SegmentIndex and shifts all its times by offset: queries subtract offset
 * before asking the delegate, and returned times add it back. onDisabled either returns the object
 * to its decoder's free buffer list or registers it with its SimpleDecoder, depending on which constructor
 * made it.
 */
package app.core;

import java.util.List;

public final class OffsetTrack extends BaseTrackStream implements SegmentIndex {
    public SegmentIndex delegate;
    public long offset;
    /**
     * 0 means pooled in a decoder through output, 1 means registered with a SimpleDecoder.
     */
    public final byte kind;
    public Object output;

    public OffsetTrack() {
        super();
        this.kind = 0;
    }

    @Override
    public final void onEnabled() {
        // Clears the base stream state and drops the delegate, so queries fail until a new
        // delegate is set.
        flags = 0;
        offsetUs = 0L;
        ended = false;
        this.delegate = null;
    }

    @Override
    public final void onDisabled() {
        switch (this.kind) {
            case 0:
                {
                    // For kind 0, output must hold a MultiTask whose payload is the decoder; this
                    // constructor leaves output null.
                    DecoderBase decoder = (DecoderBase) ((MultiTask) this.output).payload;
                    onEnabled();
                    // Hand this buffer back to the decoder's free pool
                    decoder.availableOutputBuffers.add(this);
                    return;
                }
            default:
                ((SimpleDecoder) this.output).register(this);
                return;
        }
    }

    @Override
    public final int size() {
        SegmentIndex segmentIndex = this.delegate;
        segmentIndex.getClass();
        // Throws when no delegate has been set since the last reset.
        return segmentIndex.size();
    }

    @Override
    public final List getItemsAt(long timeUs) {
        SegmentIndex segmentIndex = this.delegate;
        segmentIndex.getClass();
        // With offset 5000, a query at 6000 asks the delegate for 1000, and a delegate time of
        // 1000 is reported as 6000.
        return segmentIndex.getItemsAt(timeUs - this.offset);
    }

    @Override
    public final long getTimeUs(int index) {
        SegmentIndex segmentIndex = this.delegate;
        segmentIndex.getClass();
        return segmentIndex.getTimeUs(index) + this.offset;
    }

    @Override
    public final int indexOfTime(long timeUs) {
        SegmentIndex segmentIndex = this.delegate;
        segmentIndex.getClass();
        return segmentIndex.indexOfTime(timeUs - this.offset);
    }

    public OffsetTrack(SimpleDecoder owner) {
        super();
        this.kind = 1;
        this.output = owner;
    }
}
