// A byte array read from a moving position up to a limit, with big- and little-endian number readers.
package app.core;

import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public final class BufferReader {
    public byte[] data;
    public int position;
    public int limit;

    public BufferReader() {
        this.data = Util.EMPTY_BYTE_ARRAY;
    }

    public BufferReader(int limit) {
        this.data = new byte[limit];
        this.limit = limit;
    }

    public BufferReader(byte[] data, int limit) {
        this.data = data;
        this.limit = limit;
    }

    /** Makes the buffer hold limit bytes (growing it when too small) from position 0. */
    public void reset(int limit) {
        reset(this.data.length < limit ? new byte[limit] : this.data, limit);
    }

    public void reset(byte[] data, int limit) {
        this.data = data;
        this.limit = limit;
        this.position = 0;
    }

    /** Grows the array to at least capacity bytes, keeping its content. */
    public void ensureCapacity(int capacity) {
        if (capacity > this.data.length) {
            this.data = Arrays.copyOf(this.data, capacity);
        }
    }

    public int bytesLeft() {
        return this.limit - this.position;
    }

    public void setLimit(int limit) {
        if (limit < 0 || limit > this.data.length) {
            throw new IllegalArgumentException("limit " + limit + " outside 0.." + this.data.length);
        }
        this.limit = limit;
    }

    public void setPosition(int position) {
        if (position < 0 || position > this.limit) {
            throw new IllegalArgumentException("position " + position + " outside 0.." + this.limit);
        }
        this.position = position;
    }

    public void skipBytes(int count) {
        setPosition(this.position + count);
    }

    public void readBytes(byte[] buffer, int offset, int length) {
        System.arraycopy(this.data, this.position, buffer, offset, length);
        this.position += length;
    }

    /** The two bytes at position + offset as a char in the given order; the position moves past them. */
    public char readChar(int offset, ByteOrder order) {
        int at = this.position + offset;
        int first = this.data[at] & 255;
        int second = this.data[at + 1] & 255;
        this.position = at + 2;
        return (char) (order == ByteOrder.BIG_ENDIAN ? (first << 8) | second : (second << 8) | first);
    }

    public int readUnsignedByte() {
        return this.data[this.position++] & 255;
    }

    public int readUnsignedShort() {
        return (readUnsignedByte() << 8) | readUnsignedByte();
    }

    public int readUnsignedInt24() {
        return (readUnsignedByte() << 16) | (readUnsignedByte() << 8) | readUnsignedByte();
    }

    public int readInt() {
        return (readUnsignedByte() << 24) | (readUnsignedByte() << 16) | (readUnsignedByte() << 8) | readUnsignedByte();
    }

    public void skipInt() {
        skipBytes(4);
    }

    public long readUnsignedInt() {
        return readInt() & 4294967295L;
    }

    /** An unsigned 32-bit value that must fit in an int. */
    public int readUnsignedIntToInt() {
        int value = readInt();
        if (value < 0) {
            throw new IllegalStateException("Top bit not zero: " + value);
        }
        return value;
    }

    public long readLong() {
        return (readUnsignedInt() << 32) | readUnsignedInt();
    }

    /** An unsigned 64-bit value that must fit in a long. */
    public long readUnsignedLongToLong() {
        long value = readLong();
        if (value < 0) {
            throw new IllegalStateException("Top bit not zero: " + value);
        }
        return value;
    }

    public long readLittleEndianLong() {
        long value = 0;
        for (int i = 0; i < 8; i++) {
            value |= (long) readUnsignedByte() << (8 * i);
        }
        return value;
    }

    /** A 28-bit ID3 synchsafe integer: four bytes of which only the low seven bits count. */
    public int readSynchSafeInt() {
        return (readUnsignedByte() << 21) | (readUnsignedByte() << 14) | (readUnsignedByte() << 7) | readUnsignedByte();
    }

    public String readString(int length, Charset charset) {
        String value = new String(this.data, this.position, length, charset);
        this.position += length;
        return value;
    }

    /** A UTF-8 string ended by a zero byte (or the limit); the position moves past the zero. */
    public String readString() {
        int end = this.position;
        while (end < this.limit && this.data[end] != 0) {
            end++;
        }
        String value = new String(this.data, this.position, end - this.position, StandardCharsets.UTF_8);
        this.position = end < this.limit ? end + 1 : end;
        return value;
    }
}
