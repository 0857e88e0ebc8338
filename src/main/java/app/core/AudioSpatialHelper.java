/*
 * Static helpers that turn spatial audio off on an AudioAttributes.Builder.
 */
package app.core;

import android.media.AudioAttributes;

public abstract class AudioSpatialHelper {
    public static void clearContentSpatialized(AudioAttributes.Builder builder) {
        builder.setIsContentSpatialized(false);
    }

    public static void clearSpatializationBehavior(AudioAttributes.Builder builder) {
        // 0 is AudioAttributes.SPATIALIZATION_BEHAVIOR_AUTO.
        builder.setSpatializationBehavior(0);
    }
}
