/*
 * Encoder to text over a Base64Alphabet, padding the last chunk with paddingChar when there is one.
 */
package app.core;

import java.io.IOException;

public abstract class Base64Base {
    public final Base64Alphabet alphabet;
    public final Character paddingChar;

    public Base64Base(Base64Alphabet alphabet, Character paddingChar) {
        this.alphabet = alphabet;
        this.paddingChar = paddingChar;
    }

    /** Appends the encoding of the first len bytes of input to output. */
    public abstract void encodeBlock(StringBuilder output, byte[] input, int len) throws IOException;

    /** Appends the encoding of one chunk (at most bytesPerChunk bytes) and its padding. */
    public final void encodeChunkTo(StringBuilder output, byte[] bytes, int off, int len) {
        StringUtils2.checkPositionIndexes(off, off + len, bytes.length);
        StringUtils2.checkArgument(len <= this.alphabet.bytesPerChunk);
        long bitBuffer = 0;
        for (int i = 0; i < len; i++) {
            bitBuffer |= bytes[off + i] & 0xFF;
            bitBuffer <<= 8;
        }
        int bitOffset = (len + 1) * 8 - this.alphabet.bitsPerChar;
        int bitsProcessed = 0;
        while (bitsProcessed < len * 8) {
            int charIndex = (int) (bitBuffer >>> (bitOffset - bitsProcessed)) & this.alphabet.mask;
            output.append(this.alphabet.chars[charIndex]);
            bitsProcessed += this.alphabet.bitsPerChar;
        }
        if (this.paddingChar != null) {
            while (bitsProcessed < this.alphabet.bytesPerChunk * 8) {
                output.append(this.paddingChar.charValue());
                bitsProcessed += this.alphabet.bitsPerChar;
            }
        }
    }
}
