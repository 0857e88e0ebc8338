/*
 * Supplies a playback position and gets or sets the playback speed parameters.
 */
package app.core;

public interface MediaClock {
   PlaybackSpeed getPlaybackParameters();

   long getPositionUs();

   default boolean hasSkippedSilenceSinceLastCall() {
      return false;
   }

   void setPlaybackParameters(PlaybackSpeed parameters);
}
