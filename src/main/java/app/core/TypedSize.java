/*
 * Pairs a byte type tag with a size that must be non-negative, stored as an int.
 */
package app.core;

public final class TypedSize {
  public final byte type;
  public final int size;

  public TypedSize(int type, long size) {
    StringUtils2.checkArgument(size >= 0);
    this.type = (byte) type;
    this.size = (int) size;
  }
}
