/*
 * Static helpers, each passing one value to the matching PlaybackMetrics.Builder setter. The
 * builder is changed in place and nothing is returned, so callers set every field they need and
 * then build the metrics themselves. The int arguments go straight through to the platform builder
 * unchecked.
 */
package app.core;

import android.media.metrics.PlaybackMetrics;

public abstract class PlaybackMetricsHelper {
   public static void setStreamSource(PlaybackMetrics.Builder builder, int streamSource) {
      builder.setStreamSource(streamSource);
   }

   public static void setNetworkBytesRead(PlaybackMetrics.Builder builder, long bytesRead) {
      builder.setNetworkBytesRead(bytesRead);
   }

   public static void setStreamType(PlaybackMetrics.Builder builder, int streamType) {
      builder.setStreamType(streamType);
   }

   public static void setMediaDurationMillis(PlaybackMetrics.Builder builder, long mediaDurationMillis) {
      builder.setMediaDurationMillis(mediaDurationMillis);
   }

   public static void setPlaybackType(PlaybackMetrics.Builder builder, int playbackType) {
      builder.setPlaybackType(playbackType);
   }
}
