/*
 * Holds per-stream reader state: a timestamp adjuster, a scratch reader and three timestamps that
 * start at a sentinel. Static helpers parse a packed 33-bit timestamp and a big-endian int. Both
 * constructor branches do identical work, and so do both writePadding branches, so type does not
 * change behaviour here.
 */
package app.core;

public final class PesReader {
   public final byte type;
   public final BufferReader scratch;
   public final TimestampAdjuster timestampAdjuster;
   public boolean active;
   public boolean pending;
   public boolean wroteHeader;
   public long firstTimestamp;
   public long lastSampleTimestamp;
   public long lastTimestamp;

   public PesReader(byte type) {
      this.type = type;
      switch (type) {
         case 1: {
            this.timestampAdjuster = new TimestampAdjuster(0L);
            // Every timestamp starts at the same value that readTimestamp returns when it finds no
            // timestamp.
            this.firstTimestamp = -9223372036854775807L;
            this.lastTimestamp = -9223372036854775807L;
            this.lastSampleTimestamp = -9223372036854775807L;
            this.scratch = new BufferReader();
            break;
         }
         default: {
            this.timestampAdjuster = new TimestampAdjuster(0L);
            this.firstTimestamp = -9223372036854775807L;
            this.lastTimestamp = -9223372036854775807L;
            this.lastSampleTimestamp = -9223372036854775807L;
            this.scratch = new BufferReader();
            break;
         }
      }
   }

   public final void writePadding(StreamInput output) {
      byte type = this.type;
      switch(type) {
         case 0:
            // Points scratch at an empty array, marks the header as written and rewinds the
            // output's peek position.
            this.scratch.reset(Util.EMPTY_BYTE_ARRAY, Util.EMPTY_BYTE_ARRAY.length);
            this.wroteHeader = true;
            output.resetPeekPosition();
            break;
         default:
            this.scratch.reset(Util.EMPTY_BYTE_ARRAY, Util.EMPTY_BYTE_ARRAY.length);
            this.wroteHeader = true;
            output.resetPeekPosition();
      }
   }

   public static long readTimestamp(BufferReader pesScratch) {
      // Saves the position so the 9-byte peek below leaves the input unconsumed.
      int limit = pesScratch.position;
      if(pesScratch.bytesLeft() >= 9) {
         byte[] bytesArray = new byte[9];
         pesScratch.readBytes(bytesArray, 0, 9);
         pesScratch.setPosition(limit);
         // Marker checks: byte 0 masked with 196 must equal 68, and fixed marker bits in bytes 2,
         // 4, 5 and 8 must be set. If any check fails, the sentinel is returned.
         if((bytesArray[0] & 196) == 68 && (bytesArray[2] & 4) == 4 && (bytesArray[4] & 4) == 4 && (bytesArray[5] & 1) == 1 && (bytesArray[8] & 3) == 3) {
            long first = bytesArray[0];
            long third = bytesArray[2];
            // Reassembles the 33-bit clock value from its marker-separated bit fields
            long pts = (first & 3L) << 28 | (first & 0x38L) >> 3 << 30 | (bytesArray[1] & 0xffL) << 20 | (third & 0xf8L) >> 3 << 15 | (third & 3L) << 13 | (bytesArray[3] & 0xffL) << 5 | (bytesArray[4] & 0xf8L) >> 3;
            return pts;
         }
      }

      // Reached when fewer than 9 bytes remain or any marker check fails.
      return -9223372036854775807L;
   }

   public static int readInt32(byte[] data, int low) {
      // Reads four bytes from low onward, most significant first, so bytes 00 00 01 02 give 258.
      // Masking with 255 stops negative bytes from sign-extending.
      return (data[low++] & 255) << 24 | (data[low++] & 255) << 16 | (data[low++] & 255) << 8 | data[low] & 255;
   }
}
