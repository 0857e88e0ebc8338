// Runs a menu owner's callback on the activity's main thread when its line is picked (kind 5: the
// entry's update after it was marked opened).
package app.core;

import ru.brivotra.launcher.MainActivity;

public final class CallbackAction implements ValueProvider {
    public final ValueProvider callback;
    public final MainActivity activity;
    public final byte kind;

    public CallbackAction(ValueProvider callback, MainActivity activity, byte kind) {
        this.callback = callback;
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final Object getValue() {
        this.activity.runOnUiThread(this.callback::getValue);
        return Unit.INSTANCE;
    }
}
