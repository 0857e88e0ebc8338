/*
 * DecoderInputBuffer that also carries a mutable size.
 */
package app.core;

public final class MarkerBuffer extends DecoderInputBuffer {
   public long size;

   public MarkerBuffer(int bufferMode) {
      super(bufferMode);
   }
}
