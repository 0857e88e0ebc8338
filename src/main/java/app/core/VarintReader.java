/*
 * Reads variable-length integers whose length is marked by the highest set bit of the first byte,
 * keeping that byte and the length across calls. readVarint consumes the bytes from a StreamInput
 * into an 8-byte buffer, and decodeVarint assembles them big-endian.
 */
package app.core;

public final class VarintReader {
    /**
     * Index i marks a length of i + 1 bytes; for example, 0x40 in the first byte means two bytes.
     */
    public static final long[] LENGTH_MASKS = new long[]{128, 64, 32, 16, 8, 4, 2, 1};

    public final byte[] buffer = new byte[8];
    public int varintLength;
    public boolean headerRead;

    public VarintReader() {
    }

    /**
     * With clearLengthMask the marker bit is removed before the other bytes are appended; for
     * example, bytes 0x40 0x05 give 5.
     */
    public static long decodeVarint(final int varintLength, final boolean clearLengthMask, final byte[] buf) {
        long value = buf[0] & 0xFF;
        if (clearLengthMask) {
            value &= ~LENGTH_MASKS[varintLength - 1];
        }
        for (int i = 1; i < varintLength; ++i) {
            value = (value << 8) | (buf[i] & 0xFF);
        }
        return value;
    }

    public final long readVarint(final StreamInput input, final boolean allowEndOfInput, final boolean clearLengthMask, final int additionalBytes) {
        if (!headerRead) {
            // 1. Прочитать первый байт varint
            if (!input.tryReadFully(buffer, 0, 1, allowEndOfInput)) {
                // -1 means the input ended before the first byte, which is accepted only when
                // allowEndOfInput is set.
                return -1;
            }
            int first_byte = buffer[0] & 0xFF;
            varintLength = -1;
            for (int i = 0; i < 8; ++i) {
                if ((first_byte & LENGTH_MASKS[i]) != 0) {
                    varintLength = i + 1;
                    break;
                }
            }
            if (varintLength == -1) {
                ProcessorFactory.throwIllegalState("No valid varint length mask found");
                return 0;
            }
            headerRead = true;
        }

        // -2 means the value needs more bytes than additionalBytes allows; the first byte has
        // already been consumed.
        if (varintLength > additionalBytes) {
            headerRead = false;
            return -2;
        }

        // 3. Прочитать оставшиеся байты varint'а
        if (varintLength != 1) {
            // If this throws, headerRead stays true, so the next call reuses the stored first byte
            // and length instead of reading a new one.
            input.readFully(buffer, 1, varintLength - 1);
        }

        // 4. Сбросить состояние и вернуть результат
        headerRead = false;
        return decodeVarint(varintLength, clearLengthMask, buffer);
    }
}
