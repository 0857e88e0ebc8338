/*
 * Output stream that discards all bytes; array writes still reject a null array, and the ranged
 * write rejects an offset and length outside the array.
 */
package app.core;

import java.io.OutputStream;

public final class NullOutput extends OutputStream {
  @Override
  public final String toString() {
    return "ByteStreams.nullOutputStream()";
  }

  @Override
  public final void write(byte[] prev, int toStream, int entryCount) {
    prev.getClass();
    StringUtils2.checkPositionIndexes(toStream, toStream + entryCount, prev.length);
  }

  @Override
  public final void write(byte[] content) {
    content.getClass();
  }

  @Override
  public final void write(int whichSlice) {
  }
}
