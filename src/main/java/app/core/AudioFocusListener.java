/*
 * Reacts to Android audio focus changes by updating the controller's focus state and, when a
 * player is attached, posting message 33 to that player's handler with arg1 set to 0 for a
 * transient loss, -1 for a permanent loss and 1 for a gain. A loss that allows ducking only
 * changes the state, and unknown codes are logged and ignored.
 */
package app.core;

import android.media.AudioManager;

public final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    public final AudioFocusController controller;

    public AudioFocusListener(AudioFocusController controller) {
        this.controller = controller;
    }

    @Override
    public final void onAudioFocusChange(int focusChange) {
        AudioFocusController controller = this.controller;
        // -3 is AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK and -2 is AUDIOFOCUS_LOSS_TRANSIENT; only the
        // -2 case notifies the player.
        if (focusChange == -3 || focusChange == -2) {
            if (focusChange != -2) {
                controller.setFocusState(4);
            } else {
                PlayerInstance player = controller.player;
                if (player != null) {
                    // message 33 carries the focus change to the player's handler
                    HandlerWrapper handler = player.handler;
                    EventMessage event = HandlerWrapper.obtainSystemMessage();
                    event.message = handler.handler.obtainMessage(33, 0, 0);
                    event.sendToTarget();
                }
                controller.setFocusState(3);
            }
            return;
        }
        // -1 is AUDIOFOCUS_LOSS: the player is told first, then focus is abandoned and state 1 is
        // recorded.
        if (focusChange == -1) {
            PlayerInstance player2 = controller.player;
            if (player2 != null) {
                HandlerWrapper handler2 = player2.handler;
                EventMessage event2 = HandlerWrapper.obtainSystemMessage();
                event2.message = handler2.handler.obtainMessage(33, -1, 0);
                event2.sendToTarget();
            }
            controller.abandonFocus();
            controller.setFocusState(1);
            return;
        }
        if (focusChange != 1) {
            TextFormat.logWarning(focusChange, "Unknown focus change type: ", "AudioFocusManager");
            return;
        }
        // 1 is AUDIOFOCUS_GAIN; here the state is set before the player is notified, the reverse
        // of the transient-loss path.
        controller.setFocusState(2);
        PlayerInstance player3 = controller.player;
        if (player3 != null) {
            HandlerWrapper handler3 = player3.handler;
            EventMessage event3 = HandlerWrapper.obtainSystemMessage();
            event3.message = handler3.handler.obtainMessage(33, 1, 0);
            event3.sendToTarget();
        }
    }
}
