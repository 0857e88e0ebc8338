/*
 * Holds a playback time window: its start, its duration, an immutable copy of the items, and an
 * end time derived from the first two.
 */
package app.core;

import java.util.List;

public final class PlaybackWindow {
   public final long durationUs;
   public final long endUs;
   public final ImmutableList items;
   public final long startUs;

   public PlaybackWindow(long startUs, long durationUs, List items) {
      this.items = ImmutableList.copyOf(items);
      this.startUs = startUs;
      this.durationUs = durationUs;
      // -9223372036854775807L marks an unset time
      if(startUs != -9223372036854775807L && durationUs != -9223372036854775807L) {
         // endUs is start plus duration; for example start 1000 and duration 500 give end 1500. If
         // either input is unset, the end is unset too.
         durationUs += startUs;
      } else {
         durationUs = -9223372036854775807L;
      }

      this.endUs = durationUs;
   }
}
