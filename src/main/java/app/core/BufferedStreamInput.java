// StreamInput over an upstream reader: reads move the position, peeks read ahead into a buffer that later reads take first.
package app.core;

import java.io.EOFException;
import java.util.Arrays;

/**
 * Counts the bytes consumed from an upstream StreamReader and lets callers look ahead without
 * consuming. Peeking fills peekBuffer past the read position and moves only peekPosition, an
 * offset into those buffered bytes. Reads and skips take buffered bytes first and then go
 * upstream. Any consumption drops those bytes from the front of the buffer and sets peekPosition
 * back to 0. The position moves only through commitBytesRead, and -1 stands for end of input
 * throughout.
 */
public final class BufferedStreamInput implements StreamInput {
    /**
     * When the peek buffer is grown or reallocated, at least this many free bytes follow the
     * required length.
     */
    private static final int PEEK_MIN_FREE_SPACE_AFTER_RESIZE = 65536;
    /**
     * Bounds the doubling growth above the required length, and sets how much unused space
     * triggers a smaller reallocation.
     */
    private static final int PEEK_MAX_FREE_SPACE = 524288;
    private static final int SCRATCH_SPACE_SIZE = 4096;

    /**
     * Skipped bytes are read here and thrown away, at most 4096 per upstream call.
     */
    private final byte[] scratchSpace = new byte[SCRATCH_SPACE_SIZE];
    private final StreamReader upstream;
    private final long streamLength;
    private long position;
    private byte[] peekBuffer = new byte[PEEK_MIN_FREE_SPACE_AFTER_RESIZE];
    /** Offset of the peek position from the read position, within the peeked bytes. */
    public int peekPosition;
    /**
     * Count of valid bytes in peekBuffer, counted from the current read position.
     */
    private int peekBufferLength;

    /** Reads upstream from position; length is the stream's total length, or -1 when unknown. */
    public BufferedStreamInput(StreamReader upstream, long position, long length) {
        this.upstream = upstream;
        this.position = position;
        this.streamLength = length;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) {
        // Buffered bytes are returned alone, without also calling upstream, so one call never
        // mixes the two sources.
        int bytesRead = readFromPeekBuffer(buffer, offset, length);
        if (bytesRead == 0) {
            bytesRead = readFromUpstream(buffer, offset, length, 0, true);
        }
        commitBytesRead(bytesRead);
        return bytesRead;
    }

    @Override
    public boolean tryReadFully(byte[] buffer, int offset, int length, boolean allowEndOfInput) {
        int bytesRead = readFromPeekBuffer(buffer, offset, length);
        // Stops once length is reached, or when readFromUpstream returns -1 because nothing was
        // read and end of input is allowed.
        while (bytesRead < length && bytesRead != -1) {
            bytesRead = readFromUpstream(buffer, offset, length, bytesRead, allowEndOfInput);
        }
        commitBytesRead(bytesRead);
        return bytesRead != -1;
    }

    @Override
    public void readFully(byte[] buffer, int offset, int length) {
        tryReadFully(buffer, offset, length, false);
    }

    /** Skips up to length bytes; the number skipped, or -1 at the end of input. */
    @Override
    public int peek(int length) {
        int bytesSkipped = skipFromPeekBuffer(length);
        if (bytesSkipped == 0) {
            // Skipping, not peeking: up to 4096 bytes come from upstream and are discarded, and
            // the position moves past them.
            bytesSkipped = readFromUpstream(this.scratchSpace, 0, Math.min(length, this.scratchSpace.length), 0, true);
        }
        commitBytesRead(bytesSkipped);
        return bytesSkipped;
    }

    @Override
    public boolean skipOptionally(int length, boolean allowEndOfInput) {
        int bytesSkipped = skipFromPeekBuffer(length);
        while (bytesSkipped < length && bytesSkipped != -1) {
            // The offset -bytesSkipped cancels the bytesAlreadyRead that readFromUpstream adds, so
            // each call writes at scratch index 0. For example, with length 10000 and 4096 bytes
            // already skipped, the target end is min(10000, 8192), so the next call reads at most
            // 4096 bytes.
            bytesSkipped = readFromUpstream(this.scratchSpace, -bytesSkipped, Math.min(length, bytesSkipped + this.scratchSpace.length), bytesSkipped, allowEndOfInput);
        }
        commitBytesRead(bytesSkipped);
        return bytesSkipped != -1;
    }

    @Override
    public void skipFully(int length) {
        skipOptionally(length, false);
    }

    /** Peeks length bytes into buffer; false at the end of input when that is allowed. */
    public boolean peek(byte[] buffer, int offset, int length, boolean allowEndOfInput) {
        if (!advancePeek(length, allowEndOfInput)) {
            return false;
        }
        // After advancePeek, the requested bytes end at the new peekPosition, so they start length
        // bytes earlier.
        System.arraycopy(this.peekBuffer, this.peekPosition - length, buffer, offset, length);
        return true;
    }

    public boolean peekBytes(byte[] buffer, int offset, int length, boolean allowEndOfInput) {
        return peek(buffer, offset, length, allowEndOfInput);
    }

    @Override
    public boolean tryPeekFully(byte[] buffer, int offset, int length, boolean allowEndOfInput) {
        return peek(buffer, offset, length, allowEndOfInput);
    }

    @Override
    public void peekFully(byte[] buffer, int offset, int length) {
        peek(buffer, offset, length, false);
    }

    /** Moves the peek position on by length bytes; false at the end of input when that is allowed. */
    public boolean advancePeek(int length, boolean allowEndOfInput) {
        ensureSpaceForPeek(length);
        // Bytes already buffered beyond the peek position; upstream is read only for the
        // shortfall.
        int bytesPeeked = this.peekBufferLength - this.peekPosition;
        while (bytesPeeked < length) {
            // Writes at peekPosition + bytesPeeked, which appends right after the buffered bytes.
            bytesPeeked = readFromUpstream(this.peekBuffer, this.peekPosition, length, bytesPeeked, allowEndOfInput);
            if (bytesPeeked == -1) {
                return false;
            }
            this.peekBufferLength = this.peekPosition + bytesPeeked;
        }
        // The peek position moves only after all length bytes are buffered. An end-of-input return
        // leaves it unchanged.
        this.peekPosition += length;
        return true;
    }

    public boolean advancePeekPosition(int length, boolean allowEndOfInput) {
        return advancePeek(length, allowEndOfInput);
    }

    @Override
    public void advancePeekPosition(int length) {
        advancePeek(length, false);
    }

    @Override
    public void resetPeekPosition() {
        this.peekPosition = 0;
    }

    @Override
    public long getPeekPosition() {
        return this.position + this.peekPosition;
    }

    @Override
    public long getPosition() {
        return this.position;
    }

    @Override
    public long getLength() {
        return this.streamLength;
    }

    private void ensureSpaceForPeek(int length) {
        int requiredLength = this.peekPosition + length;
        if (requiredLength > this.peekBuffer.length) {
            // Example: with capacity 65536, peekPosition 60000 and length 10000, the required
            // length is 70000. The new size is max(135536, min(131072, 594288)), which is 135536.
            int newPeekCapacity = Math.max(requiredLength + PEEK_MIN_FREE_SPACE_AFTER_RESIZE,
                    Math.min(this.peekBuffer.length * 2, requiredLength + PEEK_MAX_FREE_SPACE));
            this.peekBuffer = Arrays.copyOf(this.peekBuffer, newPeekCapacity);
        }
    }

    private int skipFromPeekBuffer(int length) {
        int bytesSkipped = Math.min(this.peekBufferLength, length);
        updatePeekBuffer(bytesSkipped);
        return bytesSkipped;
    }

    private int readFromPeekBuffer(byte[] target, int offset, int length) {
        if (this.peekBufferLength == 0) {
            return 0;
        }
        int peekBytes = Math.min(this.peekBufferLength, length);
        System.arraycopy(this.peekBuffer, 0, target, offset, peekBytes);
        updatePeekBuffer(peekBytes);
        return peekBytes;
    }

    private void updatePeekBuffer(int bytesConsumed) {
        this.peekBufferLength -= bytesConsumed;
        this.peekPosition = 0;
        byte[] newPeekBuffer = this.peekBuffer;
        // The buffer is reallocated smaller only when unused space exceeds 524288. For example, if
        // 1000 bytes remain in a 600000-byte buffer, the new size is 66536.
        if (this.peekBufferLength < this.peekBuffer.length - PEEK_MAX_FREE_SPACE) {
            newPeekBuffer = new byte[this.peekBufferLength + PEEK_MIN_FREE_SPACE_AFTER_RESIZE];
        }
        // Moves the unconsumed bytes to index 0, whether into the new array or back into the same
        // one.
        System.arraycopy(this.peekBuffer, bytesConsumed, newPeekBuffer, 0, this.peekBufferLength);
        this.peekBuffer = newPeekBuffer;
    }

    /**
     * Reads upstream into target[offset + bytesAlreadyRead, offset + length); the new total, or
     * -1 at the end of input when allowed (when nothing was read yet).
     */
    private int readFromUpstream(byte[] target, int offset, int length, int bytesAlreadyRead, boolean allowEndOfInput) {
        // Thread.interrupted clears the interrupt flag as it checks it.
        if (Thread.interrupted()) {
            throw sneakyThrow(new java.io.InterruptedIOException());
        }
        int bytesRead;
        try {
            bytesRead = this.upstream.read(target, offset + bytesAlreadyRead, length - bytesAlreadyRead);
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
        if (bytesRead == -1) {
            // Mid-read end of input always throws EOFException. -1 is returned only when nothing
            // had been read yet.
            if (bytesAlreadyRead == 0 && allowEndOfInput) {
                return -1;
            }
            throw sneakyThrow(new EOFException());
        }
        return bytesAlreadyRead + bytesRead;
    }

    private void commitBytesRead(int bytesRead) {
        if (bytesRead != -1) {
            this.position += bytesRead;
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
