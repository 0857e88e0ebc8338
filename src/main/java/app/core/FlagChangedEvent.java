// Player event 23: the audio output's skip-silence setting changed to enabled.
package app.core;

public final class FlagChangedEvent implements Callback {
    public final boolean enabled;

    public FlagChangedEvent(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public final void onResult(Object listener) {
        ((PlayerListener) listener).onSkipSilenceEnabledChanged(this.enabled);
    }
}
