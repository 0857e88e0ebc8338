/*
 * Pairs a track source with one of its formats and that format's index.
 */
package app.core;

public final class BufferEntry {
  public final TrackSource source;
  public final Format format;
  public final int index;

  public BufferEntry(TrackSource track, Format format, int formatIndex, long startTimeUs) {
    this.source = track;
    this.format = format;
    this.index = formatIndex;
  }
}
