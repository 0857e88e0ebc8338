/*
 * Forwards a click to the app tile that currently has focus on the home screen, as a long click
 * for kind 0 and as a plain click otherwise.
 */
package app.core;

import android.view.View;

public final class ItemClickListener implements View.OnClickListener {
    public final byte kind;
    public final HomeScreen2 owner;

    public ItemClickListener(HomeScreen2 homeScreen2, byte kind) {
        this.kind = kind;
        this.owner = homeScreen2;
    }

    @Override
    public final void onClick(View view) {
        byte kind = this.kind;
        HomeScreen2 owner = this.owner;
        switch (kind) {
            case 0:
                ((AppTile) owner.sourceItems.get(owner.focusedIndex)).performLongClick();
                return;

            default:
                ((AppTile) owner.sourceItems.get(owner.focusedIndex)).performClick();
                return;
        }

    }
}
