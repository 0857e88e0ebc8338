/*
 * Forwards a long click on a home-screen tile to the screen's selection listener, either as an app
 * or as a shortcut, chosen by kind.
 */
package app.core;

import android.view.View;

public final class ItemLongClickListener implements View.OnLongClickListener {
    public final byte kind;
    public final AppTile tile;
    public final HomeScreen2 screen;

    public ItemLongClickListener(HomeScreen2 homeScreen2, AppTile appTile, byte kind) {
        this.kind = kind;
        this.screen = homeScreen2;
        this.tile = appTile;
    }

    @Override
    public final boolean onLongClick(View view) {
        // Kind 0 needs the tile's item to be an AppEntry and any other kind an ActionItem, or the
        // cast fails. Returning true marks the long click handled, so no click follows.
        switch (this.kind) {
            case 0:
                this.screen.selectionListener.onAppLongClick((AppEntry) this.tile.item);
                return true;
            default:
                this.screen.selectionListener.onShortcutLongClick((ActionItem) this.tile.item);
                return true;
        }
    }
}
