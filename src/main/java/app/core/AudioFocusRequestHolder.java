/*
 * Builds an AudioFocusRequest from a focus gain, audio attributes, a listener and a handler, and
 * keeps those inputs so two holders can be compared by value. The built request always has
 * willPauseWhenDucked set to false. pauseOnDuck only sets whether delayed focus gain is accepted.
 */
package app.core;

import android.media.AudioFocusRequest;
import android.os.Handler;

import java.util.Objects;

public final class AudioFocusRequestHolder {
    public final int focusGain;
    public final AudioAttributesHolder attributes;
    public final AudioFocusListener listener;
    public final Handler handler;
    public final android.media.AudioFocusRequest focusRequest;

    public AudioFocusRequestHolder(final int focusGain, final AudioFocusListener listener, final Handler handler, final AudioAttributesHolder attributes, final boolean pauseOnDuck) {
        this.focusGain = focusGain;
        this.handler = handler;
        this.attributes = attributes;
        this.listener = listener;
        // The pauseOnDuck argument is not stored. It takes part in neither equals nor hashCode, so
        // two holders that differ only in it are equal.
        this.focusRequest = new AudioFocusRequest.Builder(focusGain).setAudioAttributes(attributes.getAudioAttributes()).setWillPauseWhenDucked(false).setOnAudioFocusChangeListener(listener, handler).setAcceptsDelayedFocusGain(pauseOnDuck).build();
    }

    @Override
    public final boolean equals(final Object other) {
        if (this != other) {
            // Compares the listener by reference, and the handler and attributes with equals.
            if (!(other instanceof AudioFocusRequestHolder) || this.focusGain != ((AudioFocusRequestHolder) other).focusGain || this.listener != ((AudioFocusRequestHolder) other).listener || !this.handler.equals(((AudioFocusRequestHolder) other).handler) || !Objects.equals(this.attributes, ((AudioFocusRequestHolder) other).attributes)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public final int hashCode() {
        // The trailing constant false is the same for every holder, so it never tells two holders
        // apart.
        return Objects.hash(this.focusGain, this.listener, this.handler, this.attributes, false);
    }
}
