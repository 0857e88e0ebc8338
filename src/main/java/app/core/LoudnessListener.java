/*
 * Answers loudness updates by returning the offered parameter bundle as is, so the codec's
 * loudness settings are never altered.
 */
package app.core;

import android.media.LoudnessCodecController;
import android.media.MediaCodec;
import android.os.Bundle;

/** Hands the codec loudness parameters back unchanged. */
public final class LoudnessListener implements LoudnessCodecController.OnLoudnessCodecUpdateListener {

    @Override
    public final Bundle onLoudnessCodecUpdate(MediaCodec mc, Bundle current) {
        return current;
    }
}
