/*
 * A named alphabet of a power-of-two number of characters, with the chunk sizes it encodes in:
 * 64 characters take 6 bits each, so 3 bytes make 4 characters.
 */
package app.core;

public final class Base64Alphabet {
    public final String name;
    public final char[] chars;
    public final int bitsPerChar;
    public final int mask;
    public final int charsPerChunk;
    public final int bytesPerChunk;

    public Base64Alphabet(String name, char[] chars) {
        this.name = name;
        this.chars = chars;
        this.bitsPerChar = 31 - Integer.numberOfLeadingZeros(chars.length);
        StringUtils2.checkArgument(chars.length == 1 << this.bitsPerChar);
        this.mask = chars.length - 1;
        // The smallest whole number of characters that ends on a byte boundary.
        int gcd = Math.min(8, Integer.lowestOneBit(this.bitsPerChar));
        this.charsPerChunk = 8 / gcd;
        this.bytesPerChunk = this.bitsPerChar / gcd;
    }

    @Override
    public final String toString() {
        return this.name;
    }
}
