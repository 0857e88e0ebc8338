/*
 * Groups parallel per-track arrays under one id: tracks, their type codes, formats, durations and
 * names, plus uris read from each track's inputConfig. findNextCandidate scans trackTypes forward
 * for the next index of type 0 or 1, and equals and hashCode compare every stored array except
 * uris, which is derived from tracks.
 */
package app.core;

import android.net.Uri;

import java.util.Arrays;

import app.core.Util;

public final class MediaTrackGroup {

  public final PlaybackConfig[] tracks;
  public final int id;
  public final int[] trackTypes;
  public final AdUri[] formats;
  public final Uri[] uris;
  public final long[] durations;
  public final String[] names;

  static {
    Util.bundleKeys(0, 1, 2, 3, 4);
    Util.bundleKeys(5, 6, 7, 8, 9);
    Util.intToStringMaxRadix(10);
    Util.intToStringMaxRadix(11);
  }

  public MediaTrackGroup(int id, int[] trackTypes, PlaybackConfig[] tracks, long[] durations, String[] names, AdUri[] formats) {
    // The equal-length conditions for trackTypes, tracks and formats go to StringUtils2.checkArgument; durations and
    // names are stored with no length comparison.
    StringUtils2.checkArgument(trackTypes.length == tracks.length);
    StringUtils2.checkArgument(trackTypes.length == formats.length);
    this.id = id;
    this.trackTypes = trackTypes;
    this.tracks = tracks;
    this.durations = durations;
    // uris has one slot per track and holds null wherever the track itself is null.
    this.uris = new Uri[tracks.length];
    for (int i = 0; i < this.uris.length; i++) {
      PlaybackConfig mediaSampleExtractor = tracks[i];
      this.uris[i] = mediaSampleExtractor == null
              ? null : mediaSampleExtractor.entry.uri;
    }
    this.names = names;
    this.formats = formats;

  }

  /** Returns the first index after {@code index} whose type is 0 or 1, or the array length if none is. */
  public final int findNextCandidate(int index) {
    // For trackTypes {2, 0, 3, 1}: index 0 returns 1, index 1 skips the 3 and returns 3, and index
    // 3 returns 4, the length.
    int i = index + 1;
    while (i < this.trackTypes.length) {
      int type = this.trackTypes[i];
      if (type == 0 || type == 1) {
        break;
      }
      i++;
    }
    return i;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    // Exact class comparison, so a subclass instance is never equal to a MediaTrackGroup.
    if (obj == null || MediaTrackGroup.class != obj.getClass()) {
      return false;
    }
    MediaTrackGroup other = (MediaTrackGroup) obj;
    // uris is left out because it is computed from tracks.
    return id == other.id
            && Arrays.equals(tracks, other.tracks)
            && Arrays.equals(trackTypes, other.trackTypes)
            && Arrays.equals(durations, other.durations)
            && Arrays.equals(names, other.names)
            && Arrays.equals(formats, other.formats);
  }

  @Override
  public int hashCode() {
    // Mixes the same fields as equals, uris excluded, so equal groups always hash alike.
    int result = (31 * id - 1) * 961;
    result = 31 * (result + Arrays.hashCode(tracks));
    result = 31 * (result + Arrays.hashCode(trackTypes));
    result = 31 * (29791 * (result + Arrays.hashCode(durations)) + Arrays.hashCode(names));
    result = 31 * (result + Arrays.hashCode(formats));
    return result;
  }
}
