// The step run for an input card once the PIN gate lets it through: its menu (kind 0, a long press) or switching to that input.
package app.core;

import ru.brivotra.launcher.MainActivity;

public final class ItemAction2 implements ValueProvider {
    public final MainActivity activity;
    public final ActionItem item;
    /** Which step: 0 opens the input's menu; the input cards' click uses 6 (open the input). */
    public final byte kind;

    public ItemAction2(MainActivity activity, ActionItem item, byte kind) {
        this.activity = activity;
        this.item = item;
        this.kind = kind;
    }

    @Override
    public Object getValue() {
        if (kind == 0) {
            activity.actions.showActionMenu(item);
            return Unit.INSTANCE;
        }
        activity.checkLaunchAccess(item);
        return Unit.INSTANCE;
    }
}
