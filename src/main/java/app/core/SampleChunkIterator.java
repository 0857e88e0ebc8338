/*
 * Walks a sample table one step at a time. Each step reads an offset from one box reader and
 * tracks chunk boundaries read from the other. The constructor positions both readers past their
 * headers. advance must be called before sampleOffset is read, and it returns false once
 * sampleCount steps are done.
 */
package app.core;

public final class SampleChunkIterator {
   public final BufferReader chunkOffsetReader;
   public final BufferReader sampleSizeReader;
   public final boolean use64bitOffsets;
   public final int sampleCount;
   public long sampleOffset;
   public int sampleIndex;
   public int chunkSampleCount;
   public int nextChunkBoundary;
   public int remainingChunks;

   public SampleChunkIterator(BufferReader chunkOffsetBox, BufferReader sampleSizeBox, boolean use64bitOffsets) throws ParserException {
      this.chunkOffsetReader = chunkOffsetBox;
      this.sampleSizeReader = sampleSizeBox;
      this.use64bitOffsets = use64bitOffsets;
      // Position 12 skips the box's leading header fields, and the count read next bounds the
      // iteration.
      sampleSizeBox.setPosition(12);
      this.sampleCount = sampleSizeBox.readUnsignedIntToInt();
      chunkOffsetBox.setPosition(12);
      this.remainingChunks = chunkOffsetBox.readUnsignedIntToInt();
      // The entry read right after the count must equal 1, otherwise construction fails.
      StringUtils2.checkInput("first_chunk must be 1", chunkOffsetBox.readInt() == 1);
      // Starting at -1 makes the first advance land on index 0. That equals the initial
      // nextChunkBoundary of 0, so the first chunk entry is read at once.
      this.sampleIndex = -1;
   }

   public final boolean advance() {
      ++this.sampleIndex;
      if(this.sampleIndex == this.sampleCount) {
         return false;
      } else {
         if(this.use64bitOffsets) {
            this.sampleOffset = this.sampleSizeReader.readUnsignedLongToLong();
         } else {
            this.sampleOffset = this.sampleSizeReader.readUnsignedInt();
         }

         if(this.sampleIndex == this.nextChunkBoundary) {
            this.chunkSampleCount = this.chunkOffsetReader.readUnsignedIntToInt();
            this.chunkOffsetReader.skipBytes(4);
            this.remainingChunks += -1;
            // The next entry is stored minus one as a boundary index, so a value of 5 gives
            // boundary 4. With no entries left the boundary becomes -1, which sampleIndex never
            // reaches.
            this.nextChunkBoundary = this.remainingChunks > 0?this.chunkOffsetReader.readUnsignedIntToInt() - 1:-1;
         }

         return true;
      }
   }
}
