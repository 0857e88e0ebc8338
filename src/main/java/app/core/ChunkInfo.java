/*
 * Immutable description of one media chunk: its source period, its start, end, position and
 * duration in microseconds, and four flags whose combinations the constructor restricts. The with
 * methods copy the chunk with one part changed, and return the same instance when nothing would
 * change, so an unchanged call allocates nothing.
 */
package app.core;

public final class ChunkInfo {
   public final MediaPeriodId source;
   public final long startUs, endUs, positionUs, durationUs;
   public final boolean isKeyFrame, isSync, isEncrypted, isLastChunk;

   public ChunkInfo(MediaPeriodId source, long startUs, long endUs, long positionUs, long durationUs, boolean isKeyFrame, boolean isSync, boolean isEncrypted, boolean isLastChunk) {
      // These three checks set the flag rules: a last chunk and an encrypted chunk must both be
      // sync, and a key frame may be none of sync, encrypted or last. For example, isKeyFrame=true
      // with isSync=true fails the third check, while isSync=true alone passes all three.
      StringUtils2.checkArgument(!isLastChunk || isSync);
      StringUtils2.checkArgument(!isEncrypted || isSync);
      StringUtils2.checkArgument(!isKeyFrame || !(isSync || isEncrypted || isLastChunk));
      this.source = source;
      this.startUs = startUs;
      this.endUs = endUs;
      this.positionUs = positionUs;
      this.durationUs = durationUs;
      this.isKeyFrame = isKeyFrame;
      this.isSync = isSync;
      this.isEncrypted = isEncrypted;
      this.isLastChunk = isLastChunk;
   }

   /**
    * The copy keeps every other field, so its flags already met the rules and pass the constructor
    * checks again.
    */
   public final ChunkInfo withPosition(long positionUs) {
      if (positionUs == this.positionUs) return this;

      MediaPeriodId mediaPeriodId = this.source;
      long startUs = this.startUs,
            endUs = this.endUs,
            durationUs = this.durationUs;
      boolean isEncrypted = this.isEncrypted, isLastChunk = this.isLastChunk;

      return new ChunkInfo(mediaPeriodId, startUs, endUs, positionUs, durationUs, this.isKeyFrame, this.isSync, isEncrypted, isLastChunk);
   }

   /**
    * Returns this when both bounds match; otherwise it returns a copy with the new range, keeping
    * position, duration, source and all flags.
    */
   public final ChunkInfo withRange(long startUs, long endUs) {
      if (startUs == this.startUs && endUs == this.endUs) return this;

      MediaPeriodId mediaPeriodId = this.source;
      long positionUs = this.positionUs,
            durationUs = this.durationUs;
      boolean isEncrypted = this.isEncrypted, isLastChunk = this.isLastChunk;

      return new ChunkInfo(mediaPeriodId, startUs, endUs, positionUs, durationUs, this.isKeyFrame, this.isSync, isEncrypted, isLastChunk);
   }

   @Override
   public final boolean equals(Object obj) {
      if (this == obj) return true;
      if (obj == null || ChunkInfo.class != obj.getClass()) return false;

      ChunkInfo mediaPeriodId = (ChunkInfo) obj;
      return startUs == mediaPeriodId.startUs && endUs == mediaPeriodId.endUs && positionUs == mediaPeriodId.positionUs && durationUs == mediaPeriodId.durationUs && isKeyFrame == mediaPeriodId.isKeyFrame && isSync == mediaPeriodId.isSync && isEncrypted == mediaPeriodId.isEncrypted && isLastChunk == mediaPeriodId.isLastChunk && source.equals(mediaPeriodId.source);
   }

   @Override
   public final int hashCode() {
      // A 31-multiplier chain seeded with 527. Each long is cast to int, which keeps only its low
      // 32 bits, so a startUs of 4294967301 (2^32 + 5) hashes the same as 5. Each boolean adds 1
      // or 0.
      return ((((((((((source.hashCode() + 527) * 31) + (int) startUs) * 31) + (int) positionUs) * 31) + (int) durationUs) * 31 + (isKeyFrame ? 1 : 0)) * 31 + (isSync ? 1 : 0)) * 31 + (isEncrypted ? 1 : 0)) * 31 + (isLastChunk ? 1 : 0);
   }
}
