/*
 * Value object for the creation time, modification time and timescale of an MP4 file, compared and
 * hashed on all three fields.
 */
package app.core;

public final class Mp4Timestamp implements MetadataProvider {
   public final long creationTime, modificationTime, timescale;

   public Mp4Timestamp(long creationTime, long modificationTime, long timescale) {
      this.creationTime = creationTime;
      this.modificationTime = modificationTime;
      this.timescale = timescale;
   }

   @Override
   public final boolean equals(Object obj) {
      if (this == obj) return true;
      if (!(obj instanceof Mp4Timestamp)) return false;
      Mp4Timestamp other = (Mp4Timestamp) obj;
      return creationTime == other.creationTime && modificationTime == other.modificationTime && timescale == other.timescale;
   }

   @Override
   public final int hashCode() {
      // Expands to ((h(creation) + 527) * 31 + h(modification)) * 31 + h(timescale), the usual
      // 31-multiplier chain seeded with 17 * 31, so field order matters.
      return Long.hashCode(timescale)
            + (Long.hashCode(modificationTime)
                  + (Long.hashCode(creationTime)
                        + 527) * 31) * 31;
   }

   @Override
   public final String toString() {
      return "Mp4Timestamp: creation time=" + creationTime + ", modification time=" + modificationTime + ", timescale=" + timescale;
   }
}
