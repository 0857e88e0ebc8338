// Tells whether the TV is busy with a call (phone or voice/video chat), during which doorbell overlays stay away.
package app.core;

import android.content.Context;
import android.media.AudioManager;

public final class AnimationHelper {
    private AnimationHelper() {
    }

    public static boolean isAnimating(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(AudioManager.class);
        if (audioManager == null) {
            return false;
        }
        int mode = audioManager.getMode();
        return mode == AudioManager.MODE_IN_CALL || mode == AudioManager.MODE_IN_COMMUNICATION;
    }
}
