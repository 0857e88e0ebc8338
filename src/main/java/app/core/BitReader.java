// Reads a byte array bit by bit, most significant bit first.
package app.core;

/**
 * A position is byteOffset plus bitOffset, where bitOffset stays in 0..7. Every method that moves
 * the position ends in checkBounds.
 */
public final class BitReader {
    public byte[] data;
    private int byteOffset;
    private int bitOffset;
    private int byteLimit;

    public BitReader() {
        this.data = Util.EMPTY_BYTE_ARRAY;
    }

    /**
     * limit is the number of readable bytes and may be smaller than data.length; reading starts at
     * bit 0.
     */
    public BitReader(byte[] data, int limit) {
        this.data = data;
        this.byteLimit = limit;
    }

    public void reset(byte[] data, int limit) {
        this.data = data;
        this.byteOffset = 0;
        this.bitOffset = 0;
        this.byteLimit = limit;
    }

    public int getBitPosition() {
        return this.byteOffset * 8 + this.bitOffset;
    }

    public void setBitPosition(int position) {
        // For example, position 13 gives byteOffset 1 and bitOffset 5.
        this.byteOffset = position / 8;
        this.bitOffset = position - this.byteOffset * 8;
        checkBounds();
    }

    public void skipBits(int count) {
        int bytes = count / 8;
        this.byteOffset += bytes;
        // Adding the leftover bits can push bitOffset past 7. For example, bitOffset 6 plus 5 bits
        // gives 11, which the next step turns into one more byte and bitOffset 3.
        this.bitOffset += count - bytes * 8;
        if (this.bitOffset > 7) {
            this.byteOffset++;
            this.bitOffset -= 8;
        }
        checkBounds();
    }

    /** Skips whole bytes; the position must be at a byte boundary. */
    public void skipBytes(int count) {
        if (this.bitOffset != 0) {
            throw new IllegalStateException("not at a byte boundary");
        }
        this.byteOffset += count;
        checkBounds();
    }

    /** Reads up to 32 bits as an int. */
    public int readBits(int count) {
        if (count == 0) {
            return 0;
        }
        int value = 0;
        for (int i = 0; i < count; i++) {
            // A bitOffset of 0 selects the most significant bit of the byte. So reading 3 bits
            // from a byte starting 101 shifts them in as 1, 0, 1 and yields 5.
            int bit = (this.data[this.byteOffset] >> (7 - this.bitOffset)) & 1;
            value = (value << 1) | bit;
            if (++this.bitOffset == 8) {
                this.bitOffset = 0;
                this.byteOffset++;
            }
        }
        // Bounds are checked once, after the whole read. A read that ends exactly at byteLimit
        // with bitOffset 0 passes.
        checkBounds();
        return value;
    }

    /** Reads length whole bytes into buffer; the position must be at a byte boundary. */
    public void readBytes(byte[] buffer, int length) {
        if (this.bitOffset != 0) {
            throw new IllegalStateException("not at a byte boundary");
        }
        System.arraycopy(this.data, this.byteOffset, buffer, 0, length);
        this.byteOffset += length;
        checkBounds();
    }

    private void checkBounds() {
        // The end of the data is a valid position only at its first bit, byteLimit with bitOffset
        // 0. Anything beyond it, or before the start, throws.
        if (this.byteOffset < 0 || (this.byteOffset > this.byteLimit) || (this.byteOffset == this.byteLimit && this.bitOffset != 0)) {
            throw new IllegalStateException("position outside the data");
        }
    }
}
