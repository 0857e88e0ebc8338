/*
 * Holds an array of MediaTrackGroup entries, with value equality and a readable dump. The static
 * block builds the shared empty instance NONE and a shared empty group REMOVED_AD_GROUP, which getAdGroup returns
 * for negative indexes.
 */
package app.core;

import java.util.Arrays;

public final class AdPlaybackState {
   /**
    * NONE holds no groups, so its hashCode is (0 * 29791 + 1) * 961 + Arrays.hashCode(empty) = 961 +
    * 1 = 962.
    */
   public static final AdPlaybackState NONE;
   public static final MediaTrackGroup REMOVED_AD_GROUP;
   public final int adGroupCount;
   public final MediaTrackGroup[] adGroups;

   static {
      // The source is built from empty arrays with -1 as its first argument.
      MediaTrackGroup source = new MediaTrackGroup(-1, new int[0], new PlaybackConfig[0], new long[0], new String[0], new AdUri[0]);
      int stateCount = source.trackTypes.length;
      int[] states = source.trackTypes;
      // All source arrays are empty, so every copy and fill below produces an empty array, and REMOVED_AD_GROUP
      // differs from the source only in having 0 as its first argument.
      stateCount = Math.max(0, stateCount);
      states = Arrays.copyOf(states, stateCount);
      Arrays.fill(states, source.trackTypes.length, stateCount, 0);
      int durationCount = source.durations.length;
      long[] sourceDurations = source.durations;
      durationCount = Math.max(0, durationCount);
      long[] durations = Arrays.copyOf(sourceDurations, durationCount);
      // Missing durations are filled with the "unset" marker.
      Arrays.fill(durations, source.durations.length, durationCount, -9223372036854775807L);
      PlaybackConfig[] sourceTracks = source.tracks;
      PlaybackConfig[] tracks = Arrays.copyOf(sourceTracks, 0);
      String[] sourceNames = source.names;
      String[] names = Arrays.copyOf(sourceNames, 0);
      AdUri[] formats = source.formats;
      REMOVED_AD_GROUP = new MediaTrackGroup(0, states, tracks, durations, names, Arrays.copyOf(formats, Math.max(0, formats.length)));
      NONE = new AdPlaybackState(new MediaTrackGroup[0]);
      Util.intToStringMaxRadix(1);
      Util.intToStringMaxRadix(2);
      Util.intToStringMaxRadix(3);
      Util.intToStringMaxRadix(4);
   }

   /**
    * The array is stored as given, not copied, so later writes to it show through this object.
    */
   public AdPlaybackState(MediaTrackGroup[] adGroups) {
      this.adGroupCount = adGroups.length;
      this.adGroups = adGroups;
   }

   // A negative index resolves to the shared empty group.
   public final MediaTrackGroup getAdGroup(int index) {
      MediaTrackGroup group;
      if(index < 0) {
         group = REMOVED_AD_GROUP;
      } else {
         // An index at or above adGroupCount throws ArrayIndexOutOfBoundsException.
         group = this.adGroups[index];
      }

      return group;
   }

   @Override
   public final boolean equals(Object other) {
      boolean equal = false;
      if(this == other) {
         equal = true;
      } else if(other != null && AdPlaybackState.class == other.getClass()) {
         AdPlaybackState state = (AdPlaybackState)other;
         if(this.adGroupCount == state.adGroupCount && Arrays.equals(this.adGroups, state.adGroups)) {
            equal = true;
         }
      }

      return equal;
   }

   @Override
   public final int hashCode() {
      MediaTrackGroup[] groups = this.adGroups;
      int count = this.adGroupCount;
      // 29791 is 31 cubed and 961 is 31 squared, so the count and the array hash are mixed as in a
      // 31-based field hash.
      return (count * 29791 + 1) * 961 + Arrays.hashCode(groups);
   }

   @Override
   public final String toString() {
      StringBuilder builder = new StringBuilder("AdPlaybackState(adsId=");
      // adsId and adResumePositionUs are printed as the constants null and 0, and each group's
      // timeUs and contentResumeOffsetUs likewise as 0.
      builder.append((Object)null).append(", adResumePositionUs=").append(0).append(", adGroups=[");
      int groupIndex = 0;

      while(true) {
         MediaTrackGroup[] groups = this.adGroups;
         if(groupIndex >= groups.length) {
            return builder.append("])").toString();
         }

         builder.append("adGroup(timeUs=").append(0).append(", contentResumeOffsetUs=").append(0).append(", ads=[");
         groups[groupIndex].getClass();
         groups[groupIndex].getClass();

         int adIndex;
         // States and durations are read at the same index, so a group's durations array must be
         // at least as long as its trackTypes array.
         for(adIndex = 0; adIndex < groups[groupIndex].trackTypes.length; ++adIndex) {
            builder.append("ad(state=");
            int state = groups[groupIndex].trackTypes[adIndex];
            // States 0 to 4 print as _, R, S, P and ! in turn, and any other value prints as ?.
            // For example, states {0, 2} with durations {10, 20} print as ad(state=_,
            // durationUs=10), ad(state=S, durationUs=20).
            if(state != 0) {
               if(state != 1) {
                  if(state != 2) {
                     if(state != 3) {
                        if(state != 4) {
                           builder.append('?');
                        } else {
                           builder.append('!');
                        }
                     } else {
                        builder.append('P');
                     }
                  } else {
                     builder.append('S');
                  }
               } else {
                  builder.append('R');
               }
            } else {
               builder.append('_');
            }

            builder.append(", durationUs=");
            builder.append(groups[groupIndex].durations[adIndex]);
            builder.append(')');
            if(adIndex < groups[groupIndex].trackTypes.length - 1) {
               builder.append(", ");
            }
         }

         builder.append("])");
         if(groupIndex < groups.length - 1) {
            builder.append(", ");
         }

         ++groupIndex;
      }
   }
}
