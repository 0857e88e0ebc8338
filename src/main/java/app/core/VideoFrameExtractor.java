/*
 * Both helpers ask MediaMetadataRetriever for a 400×225 scaled frame at the closest sync frame.
 * One targets 2,000,000 microseconds (two seconds) and the other time zero.
 */
package app.core;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

/**
 * Извлекает кадры из видео с помощью {@link MediaMetadataRetriever}.
 */
public abstract class VideoFrameExtractor {

    public static Bitmap getFrameAt2Seconds(MediaMetadataRetriever retriever) {
        return retriever.getScaledFrameAtTime(2_000_000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, 400, 225);
    }

    public static Bitmap getFirstFrame(MediaMetadataRetriever retriever) {
        return retriever.getScaledFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC, 400, 225);
    }
}
