/*
 * Pauses the player when audio is about to become noisy (headphones unplugged): while enabled, a
 * NoisyAudioReceiver is registered for the broadcast and hands it to the player's handler.
 */
package app.core;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;

public final class NoisyAudioManager {
    public final Context context;
    public final NoisyAudioReceiver receiver;
    public boolean enabled;

    public NoisyAudioManager(Context context, Handler eventHandler, Controller listener) {
        this.context = context.getApplicationContext();
        this.receiver = new NoisyAudioReceiver(this, new HandlerWrapper(eventHandler), listener);
    }

    public final void setEnabled(boolean enabled) {
        if (enabled && !this.enabled) {
            this.context.registerReceiver(this.receiver, new IntentFilter("android.media.AUDIO_BECOMING_NOISY"));
            this.enabled = true;
        } else if (!enabled && this.enabled) {
            this.context.unregisterReceiver(this.receiver);
            this.enabled = false;
        }
    }
}
