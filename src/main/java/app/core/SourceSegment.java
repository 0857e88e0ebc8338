/*
 * Holds a byte range within a URI as a long offset and an int length.
 */
package app.core;

import android.net.Uri;

public final class SourceSegment {
  public final Uri uri;
  public final long offset;
  public final int length;

  public SourceSegment(Uri uri, long offset, int length) {
    this.uri = uri;
    this.offset = offset;
    this.length = length;
  }
}
