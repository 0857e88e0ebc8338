/*
 * Locates frame boundaries in a byte stream by sync word so that a seek can be narrowed by sample
 * number. scanForSync steps one byte at a time until two big-endian bytes equal syncWord and
 * MathUtils2.isValidHeader accepts the bytes after them. That check also stores the frame's sample
 * number in lastSync. seekPosition scans twice to bracket the target between two consecutive frames.
 */
package app.core;

import java.nio.ByteOrder;

public final class SyncSeekMap implements PositionSeeker {
    public final FrameHeader header;
    public final Timestamp lastSync;
    public final int syncWord;

    public SyncSeekMap(FrameHeader header, int i) {
        this.header = header;
        this.syncWord = i;
        this.lastSync = new Timestamp(0);
    }

    // Advances the input to the next valid frame header and returns its sample position.
    public final long scanForSync(StreamInput input) {
        Timestamp holder;
        FrameHeader header;
        while (true) {
            long peekPosition = input.getPeekPosition();
            // The scan stops within 6 bytes of the end.
            long limit = input.getLength() - 6;
            holder = this.lastSync;
            header = this.header;
            if (peekPosition >= limit) {
                break;
            }
            long startPeek = input.getPeekPosition();
            BufferReader buffer = new BufferReader(17);
            int read = 0;
            input.peekFully(buffer.data, 0, 2);
            char syncChar = buffer.readChar(0, ByteOrder.BIG_ENDIAN);
            boolean isValidHeader = false;
            // Up to 15 more bytes after the sync word are peeked into the 17-byte buffer; the end
            // of input just lowers the limit.
            if (syncChar == this.syncWord) {
                int count;
                for (; read < 15; read += count) {
                    count = input.tryPeekFully(buffer.data, 2 + read, 1, true) ? 1 : -1;
                    if (count == -1) {
                        break;
                    }
                }
                buffer.setLimit(read + 2);
                // Both branches rewind the peek and realign the read position with startPeek
                // before the candidate is judged.
                input.resetPeekPosition();
                input.skipFully((int) (startPeek - input.getPosition()));
                isValidHeader = MathUtils2.isValidHeader(buffer, header, this.syncWord, holder);
            } else {
                input.resetPeekPosition();
                input.skipFully((int) (startPeek - input.getPosition()));
            }
            if (isValidHeader) {
                break;
            }
            // A rejected candidate advances one byte.
            input.skipFully(1);
        }
        // Running out of input consumes the rest and reports header.totalSamples instead of a
        // frame's sample.
        if (input.getPeekPosition() >= input.getLength() - 6) {
            input.skipFully((int) (input.getLength() - input.getPeekPosition()));
            return header.totalSamples;
        }
        return holder.value;
    }

    @Override
    public SeekResult seekPosition(StreamInput input, long targetSample) {
        long position = input.getPosition();
        long jScanForSync = scanForSync(input);
        long peekPosition = input.getPeekPosition();
        // Skipping at least 6 bytes, or the minimum frame size, keeps the second scan from finding
        // the same frame.
        input.skipFully(Math.max(6, this.header.minFrameSize));
        long jScanForSync2 = scanForSync(input);
        long peekPosition2 = input.getPeekPosition();
        // A target in [first, second) gives type 0 with the first frame's position, one below the
        // first gives -1 with the starting position, and one at or past the second gives -2 with
        // that frame's sample and position. For example, frames at 4096 and 8192 with target 5000
        // give type 0.
        return (jScanForSync > targetSample || jScanForSync2 <= targetSample) ? jScanForSync2 <= targetSample ? new SeekResult(-2, jScanForSync2, peekPosition2) : new SeekResult(-1, jScanForSync, position) : new SeekResult(0, -9223372036854775807L, peekPosition);
    }
}
