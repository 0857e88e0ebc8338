/*
 * Encodes bytes as Base64 text using the given 64-character alphabet and '=' padding. encodeBlock
 * handles whole three-byte groups itself and hands any one- or two-byte tail to the base class's
 * encodeChunkTo.
 */
package app.core;

import java.io.IOException;

/** Base64 encoding with '=' padding over a 64-character alphabet. */
public final class Base64Encoder extends Base64Base {

  /** Creates an encoder; the alphabet must have exactly 64 characters. */
  public Base64Encoder(String name, String alphabet) {
    super(new Base64Alphabet(name, alphabet.toCharArray()), Character.valueOf('='));

    // The length check runs after the super call, so an alphabet of the wrong length has already
    // reached Base64Alphabet before checkArgument rejects it.
    StringUtils2.checkArgument(alphabet.length() == 64);
  }

  @Override
  public void encodeBlock(StringBuilder output, byte[] input, int len) throws IOException {
    StringUtils2.checkPositionIndexes(0, len, input.length);

    int off = 0;
    // Rounds len down to a multiple of 3; e.g. 10 gives 9, leaving 1 byte for encodeChunkTo.
    int len2 = len / 3 * 3;
    char[] alphabet = this.alphabet.chars;

    while(off < len2) {
        // Each "threeBytes" value contains 3 bytes concatenated as bits
        int threeBytes = (input[off++] & 0xFF) << 16 | (input[off++] & 0xFF) << 8 | (input[off++] & 0xFF);

        // Each index takes 6 bits of the 24-bit group, from high to low; bytes 0x4D 0x61 0x6E give
        // indexes 19, 22, 5 and 46.
        int index0 = threeBytes >>> 3 * 6 & 0x3F;
        int index1 = threeBytes >>> 2 * 6 & 0x3F;
        int index2 = threeBytes >>> 1 * 6 & 0x3F;
        int index3 = threeBytes >>> 0 * 6 & 0x3F;

        // Write out the next four encoded characters.
        ((Appendable)output).append(alphabet[index0]);
        ((Appendable)output).append(alphabet[index1]);
        ((Appendable)output).append(alphabet[index2]);
        ((Appendable)output).append(alphabet[index3]);
    }

    // Encode the remaining one or two bytes with padding.
    if(off < len) {
      encodeChunkTo(output, input, off, len - off);
    }
  }
}
