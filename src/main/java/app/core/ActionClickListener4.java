/*
 * Acts on one launcher item through LauncherActions, with type choosing the action. Types 0, 2 and
 * 3 call removeEntry with the item as an AppEntry; 1, 4 and any other value call selectItem with
 * it as an ActionItem.
 */
package app.core;

import android.view.View;

public final class ActionClickListener4 implements View.OnClickListener {
    public final byte type;
    public final LauncherActions navigator;
    public final LaunchItem item;

    public ActionClickListener4(LauncherActions navigator, LaunchItem item, byte type) {
        this.type = type;
        this.navigator = navigator;
        this.item = item;
    }

    @Override
    public final void onClick(View buttonView) {
        byte type = this.type;
        LaunchItem item = this.item;
        LauncherActions navigator = this.navigator;
        // The cast depends on type, so the item must be of the class its type expects, or the
        // click throws ClassCastException.
        switch (type) {
            case 0: navigator.removeEntry((AppEntry) item); return;
            case 1: navigator.selectItem((ActionItem) item); return;
            case 2: navigator.removeEntry((AppEntry) item); return;
            case 3: navigator.removeEntry((AppEntry) item); return;
            case 4: navigator.selectItem((ActionItem) item); return;
            default: navigator.selectItem((ActionItem) item); return;
        }
    }
}
