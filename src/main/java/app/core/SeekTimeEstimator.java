/*
 * Holds the time and byte bounds for a bisecting seek and computes, at construction, the first
 * byte position to probe; floorTimePosition starts at 0.
 */
package app.core;

public final class SeekTimeEstimator {
  public final long seekTimeUs;
  public final long targetTimePosition;
  public long floorTimePosition;
  public long ceilingTimePosition;
  public long floorBytePosition;
  public long ceilingBytePosition;
  public final long approxBytesPerFrame;
  public long nextSearchBytePosition;

  public SeekTimeEstimator(long seekTimeUs, long targetTimePosition, long ceilingTimePosition, long floorBytePosition, long ceilingBytePosition, long approxBytesPerFrame) {
    this.seekTimeUs = seekTimeUs;
    this.targetTimePosition = targetTimePosition;
    this.floorTimePosition = 0;
    this.ceilingTimePosition = ceilingTimePosition;
    this.floorBytePosition = floorBytePosition;
    this.ceilingBytePosition = ceilingBytePosition;
    this.approxBytesPerFrame = approxBytesPerFrame;
    this.nextSearchBytePosition = estimatePosition(targetTimePosition, 0L, ceilingTimePosition, floorBytePosition, ceilingBytePosition, approxBytesPerFrame);
  }

  // Linear estimate between the byte bounds, moved back by one frame and a 1/20 margin.
  public static long estimatePosition(long targetTime, long floorTime, long ceilingTime, long floorPosition, long ceilingPosition, long bytesPerFrame) {
    // Falls back to floorPosition when the byte or time range is too narrow to split. Example:
    // target 50, times 0..100, bytes 0..1000 and bytesPerFrame 10 give an offset of 500, then 500
    // + 0 - 10 - 25 = 465, clamped to [0, 999].
    if (floorPosition + 1L < ceilingPosition && floorTime + 1L < ceilingTime) {
      long estimatedOffset = (long) ((targetTime - floorTime) * ((float) (ceilingPosition - floorPosition) / (ceilingTime - floorTime)));
      return Util.constrainValue(estimatedOffset + floorPosition - bytesPerFrame - estimatedOffset / 20L, floorPosition, ceilingPosition - 1L);
    }
    return floorPosition;
  }
}
