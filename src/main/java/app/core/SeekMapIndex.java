/*
 * Builds seek data for one audio or video track. The constructor derives a chunk tag, a duration
 * and a timescale tag from the track, and allocates parallel arrays of byte offsets and sample
 * numbers with 512 slots each. entryAt turns one entry into a time and an offset. seekPoints uses
 * binary search over sizes to find the entries around a requested time.
 */
package app.core;

import java.math.RoundingMode;

public final class SeekMapIndex {
   public final Track track;
   public final boolean isAudio;
   public final int fourCc;
   public final long durationUs;
   public final TrackOutput sampleTable;
   public final int timescale;
   public long totalBytes;
   public long[] offsets;
   public int[] sizes;
   public int frameSize;
   public int size;
   public int cursor;
   public int entryCount;
   public int sizeCursor;
   public int entryIndex;

   public SeekMapIndex(int frameRateInt, Track track, TrackOutput sampleTable, boolean isAudio) {
      int length = track.length;
      this.track = track;
      this.isAudio = isAudio;
      int trackType = track.getTrackType();
      // Only track types 1 and 2 pass. Type 2 picks the first tag constant, and type 1 picks the
      // second.
      StringUtils2.checkArgument(trackType == 1 || trackType == 2);
      int chunkType = trackType == 2?1667497984:1651965952;
      // Two ASCII digits of the stream number, tens digit in the low byte
      int streamDigits = (frameRateInt % 10 + 48) << 8 | (frameRateInt / 10 + 48);
      // Both tag constants have zero low 16 bits, so the digits fill them. For stream 3 the digits
      // are 0x3330.
      this.fourCc = chunkType | streamDigits;
      long scaledLength = track.scale * 1000000L;
      long rate = track.rate;
      // Computes length * scale * 1,000,000 / rate, rounded down. For example, length 100, scale 1
      // and rate 25 give 4,000,000.
      this.durationUs = Util.scaleLargeValue(length, scaledLength, rate, RoundingMode.DOWN);
      this.sampleTable = sampleTable;
      // Only type 2 tracks get a timescale tag; other tracks keep -1.
      this.timescale = trackType == 2?streamDigits | 0x62640000:-1;
      this.totalBytes = -1L;
      this.offsets = new long[512];
      this.sizes = new int[512];
      this.frameSize = length;
   }

   public final MediaPosition entryAt(int index) {
      long sampleSize = (long)this.sizes[index];
      int frameSize = this.frameSize;
      // Divides before multiplying, so the per-frame time truncates. For example, 4,000,000 / 100
      // = 40,000, and entry value 7 gives 280,000.
      long timeUs = this.durationUs / (long)frameSize * sampleSize;
      long offset = this.offsets[index];
      return new MediaPosition(timeUs, offset);
   }

   public final ItemPair seekPoints(long timeUs) {
      MediaPosition first;
      label25: {
         if(this.size != 0) {
            long frameDurationUs = this.durationUs / (long)this.frameSize;
            // Converts the time to a sample number: 90,000 with 40,000 per frame gives 2.
            int sampleSize = (int)(timeUs / frameDurationUs);
            // Floor search, inclusive and kept in bounds: it returns the last index whose value is
            // at most sampleSize, or 0 when none is.
            int otherPath = Util.binarySearchFloor(this.sizes, sampleSize, true, true);
            if(this.sizes[otherPath] == sampleSize) {
               first = this.entryAt(otherPath);
               break label25;
            }

            MediaPosition otherCursor = this.entryAt(otherPath);
            int newOtherPath = otherPath + 1;
            if(newOtherPath < this.offsets.length) {
               MediaPosition second = this.entryAt(newOtherPath);
               return new ItemPair(otherCursor, second);
            } else {
               // With no slot after the lower entry, that entry is returned as both points.
               return new ItemPair(otherCursor, otherCursor);
            }
         }

         // With no entries, time 0 maps to totalBytes, which starts at -1.
         first = new MediaPosition(0L, this.totalBytes);
      }

      return new ItemPair(first, first);
   }
}
