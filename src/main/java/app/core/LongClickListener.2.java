/*
 * Long-press handler whose type byte picks the action: 0 launches the ToggleView's target through
 * the owner's navigator as an AppEntry, and any other value passes the target to handleActionItem
 * as an ActionItem.
 */
package app.core;

import android.view.View;

public final class LongClickListener implements View.OnLongClickListener {
    public final byte type;
    public final ToggleView item;
    public final HomeLayout owner;

    public LongClickListener(HomeLayout hostLayout, ToggleView action, byte type2) {
        this.type = type2;
        this.owner = hostLayout;
        this.item = action;
    }

    @Override
    public final boolean onLongClick(View v) {
        // Always returns true, consuming the long press; the cast fails if the target does not
        // match the type.
        switch (this.type) {
            case 0:
                this.owner.navigator.launchEntry((AppEntry) this.item.target);
                return true;
            default:
                this.owner.navigator.handleActionItem((ActionItem) this.item.target);
                return true;
        }
    }
}
