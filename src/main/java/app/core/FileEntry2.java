/*
 * A TimedItem2 that also carries a path string and a ImmutableList of children; the short constructor
 * supplies an empty path, a null itemId, parent 0, payload -1, maxSize -9223372036854775807 and an
 * empty child list.
 */
package app.core;

import java.util.List;

public final class FileEntry2 extends TimedItem2 {

   public final ImmutableList children;
   public final String path;


   public FileEntry2(String key, String title, long timestamp, String channelId, long type) {
      this(key, null, "", 0L, -1, -9223372036854775807L, null, title, channelId, timestamp, type, false, ImmutableArrayList.EMPTY);
   }

   public FileEntry2(String key, FileEntry2 itemId, String value, long parent, int payload, long maxSize, DrmInitData startTime, String previewUriStr, String isFlag, long setInStorage, long subtitleFlags, boolean playlist, List expectedTime) {
      super(key, itemId, parent, payload, maxSize, startTime, previewUriStr, isFlag, setInStorage, subtitleFlags, playlist);
      this.path = value;
      this.children = ImmutableList.copyOf(expectedTime);
   }
}
