/*
 * Declares the extractor contract of sniffing, binding output, reading, seeking and releasing;
 * getTrackList returns PackedList.EMPTY unless an implementation overrides it.
 */
package app.core;

import java.io.EOFException;
import java.io.IOException;
import java.util.List;

public interface StreamExtractor {
  boolean sniff(StreamInput streamInpu) throws EOFException;

  void init(VideoSource output);

  void seek(long currentTimestampUs, long timeUs);

  int read(StreamInput input, Timestamp von) throws IOException;

  void release();

  default List getTrackList() {
    return PackedList.EMPTY;
  }
}
