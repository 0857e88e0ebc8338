/*
 * Reads primitive values from a wrapped stream, decoding multi-byte integers in a byte order that
 * can be switched, and counts consumed bytes in position. All reads go through one
 * DataInputStream. readShort, readUnsignedShort, readInt and readLong assemble their bytes by hand
 * according to byteOrder. readFloat and readDouble reuse readInt and readLong, so they follow the
 * same order. Single-byte reads, readChar, readUTF and readFully defer to the DataInputStream.
 * Mark, reset and skipBytes throw, so callers skip with skipFully instead.
 */
package app.core;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteOrder;

public class EndianDataInput extends InputStream implements DataInput {
    /**
     * Aliases of the ByteOrder constants; the read methods compare byteOrder to them by identity,
     * not by equals.
     */
    public static final ByteOrder LITTLE_ENDIAN;
    public static final ByteOrder BIG_ENDIAN;
    public final DataInputStream stream;
    /**
     * Starts as BIG_ENDIAN and may be changed between reads; each multi-byte read uses the order
     * that is set when it starts.
     */
    public ByteOrder byteOrder;
    /**
     * Most methods advance this before reading, so after an EOFException it already includes the
     * bytes the failed read asked for.
     */
    public int position;
    /**
     * Scratch space for skipFully, allocated at 8192 bytes on first need and reused afterwards.
     */
    public byte[] buffer;

    public final void skipFully(int count) throws IOException {
        int skipped;
        int totalSkipped;
        // skip may return fewer bytes than asked for, or zero, so the loop retries with the
        // remaining count until count bytes are consumed.
        for (totalSkipped = 0; totalSkipped < count; totalSkipped += skipped) {
            skipped = (int) this.stream.skip((long) (count - totalSkipped));
            int toRead;
            // When skip makes no progress, bytes are read into the buffer and discarded in chunks
            // of at most 8192; for count 10000 with skip stuck at 0 that is 8192 and then 1808,
            // and only a read returning -1 ends the loop with an EOFException.
            if (skipped <= 0) {
                if (this.buffer == null) {
                    this.buffer = new byte[8192];
                }

                toRead = Math.min(8192, count - totalSkipped);
                skipped = this.stream.read(this.buffer, 0, toRead);
                if (skipped == -1) {
                    throw new EOFException(TextFormat.concat(count, "Reached EOF while skipping ", " bytes."));
                }
            }
        }

        // position grows once, by the full total, and only after all count bytes were consumed.
        this.position += totalSkipped;
    }

    @Override
    public final int available() throws IOException {
        return this.stream.available();
    }

    @Override
    public final void mark(int readLimit) {
        throw new UnsupportedOperationException("Mark is currently unsupported");
    }

    @Override
    public final int read() throws IOException {
        ++this.position;
        return this.stream.read();
    }

    @Override
    public final boolean readBoolean() throws IOException {
        ++this.position;
        return this.stream.readBoolean();
    }

    @Override
    public final byte readByte() throws IOException {
        ++this.position;
        int b = this.stream.read();
        if (b < 0) {
            throw new EOFException();
        } else {
            return (byte) b;
        }
    }

    @Override
    public final char readChar() throws IOException {
        // Always decodes big-endian through DataInputStream, whatever byteOrder holds.
        this.position += 2;
        return this.stream.readChar();
    }

    @Override
    public final double readDouble() throws IOException {
        return Double.longBitsToDouble(this.readLong());
    }

    @Override
    public final float readFloat() throws IOException {
        return Float.intBitsToFloat(this.readInt());
    }

    @Override
    public final void readFully(byte[] b) throws IOException {
        this.position += b.length;
        this.stream.readFully(b);
    }

    @Override
    public final void readFully(byte[] b, int off, int len) throws IOException {
        this.position += len;
        this.stream.readFully(b, off, len);
    }

    @Override
    public final int readInt() throws IOException {
        this.position += 4;
        int ch1 = this.stream.read();
        int ch2 = this.stream.read();
        int ch3 = this.stream.read();
        int ch4 = this.stream.read();
        // read returns -1 at end of stream, so OR-ing the four results is negative exactly when
        // any byte was missing.
        if ((ch1 | ch2 | ch3 | ch4) < 0) {
            throw new EOFException();
        } else if (this.byteOrder == LITTLE_ENDIAN) {
            // Example: bytes 01 02 03 04 give 0x04030201 here and 0x01020304 in the big-endian
            // branch.
            return (ch4 << 24) + (ch3 << 16) + (ch2 << 8) + (ch1 << 0);
        } else if (this.byteOrder == BIG_ENDIAN) {
            return (ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0);
        } else {
            // ByteOrder has only two instances, so this branch is reached when byteOrder is null;
            // the return runs only if the helper call returns.
            Util.throwIoWithMessage(this.byteOrder, "Invalid byte order: ");
            return 0;
        }
    }

    @Override
    public final String readLine() {
        return null;
    }

    @Override
    public final long readLong() throws IOException {
        this.position += 8;
        int ch1 = this.stream.read();
        int ch2 = this.stream.read();
        int ch3 = this.stream.read();
        int ch4 = this.stream.read();
        int ch5 = this.stream.read();
        int ch6 = this.stream.read();
        int ch7 = this.stream.read();
        int ch8 = this.stream.read();
        if ((ch1 | ch2 | ch3 | ch4 | ch5 | ch6 | ch7 | ch8) < 0) {
            throw new EOFException();
        } else if (this.byteOrder == LITTLE_ENDIAN) {
            // Each byte is widened to long before shifting, because an int shift by 32 or more
            // would wrap around.
            return ((long)ch8 << 56) + ((long)ch7 << 48) + ((long)ch6 << 40) + ((long)ch5 << 32) + ((long)ch4 << 24) + ((long)ch3 << 16) + ((long)ch2 << 8) + ((long)(ch1 << 0));
        } else if (this.byteOrder == BIG_ENDIAN) {
            return ((long)ch1 << 56) + ((long)ch2 << 48) + ((long)ch3 << 40) + ((long)ch4 << 32) + ((long)ch5 << 24) + ((long)ch6 << 16) + ((long)ch7 << 8) + ((long)ch8);
        } else {
            Util.throwIoWithMessage(this.byteOrder, "Invalid byte order: ");
            return 0L;
        }
    }

    @Override
    public final short readShort() throws IOException {
        this.position += 2;
        int ch1 = this.stream.read();
        int ch2 = this.stream.read();
        if ((ch1 | ch2) < 0) {
            throw new EOFException();
        } else if (this.byteOrder == LITTLE_ENDIAN) {
            // The cast keeps the low 16 bits, so bytes FF FF become -1; readUnsignedShort returns
            // the same bits as a value from 0 to 65535.
            return (short)((ch2 << 8) + (ch1 << 0));
        } else if (this.byteOrder == BIG_ENDIAN) {
            return (short)((ch1 << 8) + (ch2 << 0));
        } else {
            Util.throwIoWithMessage(this.byteOrder, "Invalid byte order: ");
            return 0;
        }
    }

    @Override
    public final String readUTF() throws IOException {
        this.position += 2;
        String result = this.stream.readUTF();
        this.position += utfLength(result);
        return result;
    }

    private static int utfLength(String s) {
        int len = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c >= 0x0001 && c <= 0x007F) {
                len += 1;
            } else if (c > 0x07FF) {
                len += 3;
            } else {
                len += 2;
            }
        }
        return len;
    }

    @Override
    public final int readUnsignedByte() throws IOException {
        ++this.position;
        return this.stream.readUnsignedByte();
    }

    @Override
    public final int readUnsignedShort() throws IOException {
        this.position += 2;
        int ch1 = this.stream.read();
        int ch2 = this.stream.read();
        if ((ch1 | ch2) < 0) {
            throw new EOFException();
        } else if (this.byteOrder == LITTLE_ENDIAN) {
            return (ch2 << 8) + (ch1 << 0);
        } else if (this.byteOrder == BIG_ENDIAN) {
            return (ch1 << 8) + (ch2 << 0);
        } else {
            Util.throwIoWithMessage(this.byteOrder, "Invalid byte order: ");
            return 0;
        }
    }

    @Override
    public final void reset() {
        throw new UnsupportedOperationException("Reset is currently unsupported");
    }

    @Override
    public final int skipBytes(int n) {
        throw new UnsupportedOperationException("skipBytes is currently unsupported");
    }

    @Override
    public final int read(byte[] dst, int offset, int length) throws IOException {
        // Counts what the stream reports as read rather than length, since fewer bytes than
        // requested may arrive.
        int read = this.stream.read(dst, offset, length);
        if (read > 0) {
            this.position += read;
        }
        return read;
    }

    public EndianDataInput(byte[] data) {
        this((InputStream)(new ByteArrayInputStream(data)));
    }

    public EndianDataInput(InputStream inputStream) {
        this(inputStream, 0);
    }

    /**
     * Wraps the stream in a DataInputStream and starts at position 0 in big-endian order.
     */
    public EndianDataInput(InputStream inputStream, int currentPosition) {
        this.byteOrder = BIG_ENDIAN;
        this.stream = new DataInputStream(inputStream);
        this.stream.mark(0);
        this.position = 0;
        this.byteOrder = BIG_ENDIAN;
    }

    static {
        LITTLE_ENDIAN = ByteOrder.LITTLE_ENDIAN;
        BIG_ENDIAN = ByteOrder.BIG_ENDIAN;
    }
}
