/*
 * Long press on a home card: an app card (kinds 0, 2, 3) opens the app's menu, an input or
 * action card (kinds 1, 4) the inputs settings. The press is always consumed.
 */
package app.core;

import android.view.View;

public final class LongClickHandler2 implements View.OnLongClickListener {
    public final LauncherActions actions;
    public final Object item;
    public final byte kind;

    public LongClickHandler2(LauncherActions actions, Object item, byte kind) {
        this.actions = actions;
        this.item = item;
        this.kind = kind;
    }

    @Override
    public final boolean onLongClick(View view) {
        switch (this.kind) {
            case 1:
            case 4:
                this.actions.onShortcutLongClick((ActionItem) this.item);
                return true;
            default:
                this.actions.onAppLongClick((AppEntry) this.item);
                return true;
        }
    }
}
