/*
 * The player's audio focus: holds the focus request (with an AudioFocusListener) and the focus
 * state, 1 no focus, 2 focus held, 3 lost for a while (playback paused), 4 lost for a while with
 * ducking allowed (volume lowered to 0.2). The listener tells the player's playback thread of
 * each change (message 33).
 */
package app.core;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;

public final class AudioFocusController {
    public final AudioManager audioManager;
    public final AudioFocusRequest request;
    public PlayerInstance player;
    public int focusState = 1;
    public float volumeMultiplier = 1.0f;

    public AudioFocusController(Context context, PlayerInstance player) {
        this.audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        this.player = player;
        this.request = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MOVIE).build())
                .setOnAudioFocusChangeListener(new AudioFocusListener(this))
                .build();
    }

    public final void setFocusState(int focusState) {
        if (this.focusState == focusState) {
            return;
        }
        this.focusState = focusState;
        this.volumeMultiplier = focusState == 4 ? 0.2f : 1.0f;
    }

    public final void abandonFocus() {
        if (this.focusState == 1) {
            return;
        }
        this.audioManager.abandonAudioFocusRequest(this.request);
    }
}
