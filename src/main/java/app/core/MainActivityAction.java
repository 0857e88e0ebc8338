// An action on the home screen's activity, run when picked; kind 13 opens the Reelo settings
// (behind the PIN when one is set).
package app.core;

import ru.brivotra.launcher.MainActivity;

public final class MainActivityAction implements ValueProvider {
    public final MainActivity activity;
    public final byte kind;

    public MainActivityAction(MainActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final Object getValue() {
        switch (this.kind) {
            case 13:
                this.activity.requirePin(false, new SettingsOpenAction((byte) 1, "reelo", this.activity));
                return Unit.INSTANCE;
            default:
                throw new IllegalStateException("MainActivityAction kind " + this.kind + " has no action");
        }
    }
}
