// A home layout's cleanup (BuiltHome.cleanup) for the stage home, kind 9: a layout that goes away leaves the header unlocked.
package app.core;

public final class ActionsCallback implements ValueProvider {
    public final LauncherActions actions;
    public final byte kind;

    public ActionsCallback(LauncherActions actions, byte kind) {
        this.actions = actions;
        this.kind = kind;
    }

    @Override
    public final Object getValue() {
        if (this.actions.activity.focusLocked) {
            this.actions.setQuietMode(false);
        }
        return Unit.INSTANCE;
    }
}
