/*
 * Value object for a tagged slice of a byte array, given by offset and length, with equality over
 * tag, bounds and payload contents.
 */
package app.core;

import java.util.Arrays;

public final class ByteSegment {
  final public int tag;
  final public byte[] payload;
  final public int offset;
  final public int length;

  public ByteSegment(int tag, int offset, int length, byte[] payload) {
    this.tag = tag;
    this.payload = payload;
    this.offset = offset;
    this.length = length;
  }

  @Override
  public final boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || ByteSegment.class != o.getClass()) {
      return false;
    }
    ByteSegment other = (ByteSegment) o;
    // Arrays.equals compares the whole payload, not only the offset-to-length slice, so equal
    // slices taken from different buffers are not equal.
    return tag == other.tag && offset == other.offset && length == other.length && Arrays.equals(payload, other.payload);
  }

  @Override
  public final int hashCode() {
    return ((Arrays.hashCode(payload) + tag * 31) * 31 + offset) * 31 + length;
  }
}
