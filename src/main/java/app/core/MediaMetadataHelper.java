/*
 * Static helper that points a MediaMetadataRetriever at a caller-supplied MediaDataSource instead
 * of a path or URI.
 */
package app.core;

import android.media.MediaDataSource;
import android.media.MediaMetadataRetriever;

public abstract class MediaMetadataHelper {

    public static void setRetrieverSource(MediaMetadataRetriever mediaMetadataRetriever, MediaDataSource mediaDataSource) {
        mediaMetadataRetriever.setDataSource(mediaDataSource);
    }
}
