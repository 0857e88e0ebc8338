/*
 * Broadcast receiver that reacts only to the audio-becoming-noisy action. It posts a
 * SessionCloseTask of kind 5 to the held HandlerWrapper, so the response runs on that handler
 * rather than inside onReceive.
 */
package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class NoisyAudioReceiver extends BroadcastReceiver {
    public final NoisyAudioManager service;
    public final HandlerWrapper receiver;
    public final Controller listener;

    public NoisyAudioReceiver(NoisyAudioManager noisyAudioManager, HandlerWrapper handlerWrapper, Controller controller) {
        this.service = noisyAudioManager;
        this.receiver = handlerWrapper;
        this.listener = controller;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Calling equals on the constant keeps an intent without an action from throwing.
        if ("android.media.AUDIO_BECOMING_NOISY".equals(intent.getAction())) {
            this.receiver.post(new SessionCloseTask(this, (byte) 5));
        }
    }
}
