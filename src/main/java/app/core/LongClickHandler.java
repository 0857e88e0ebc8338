/*
 * Handles a long press on the home screen, choosing its behavior from a mode byte fixed at
 * construction. Mode 0 forwards the long press to the tile at the owner's focused index. Every
 * other mode first asks the main activity to check the PIN, passing false and an action object to
 * run afterwards.
 */
package app.core;

import android.view.View;

import ru.brivotra.launcher.MainActivity;

public final class LongClickHandler implements View.OnLongClickListener {
    public final byte mode;
    public final HomeScreen2 owner;

    public LongClickHandler(HomeScreen2 homeScreen2, byte b) {
        this.mode = b;
        this.owner = homeScreen2;
    }

    @Override // android.view.View.OnLongClickListener
    public final boolean onLongClick(View it) {
        byte b = this.mode;
        HomeScreen2 homeScreen2 = this.owner;
        switch (b) {
            case 0:
                // The tile is looked up when the press happens, so focusedIndex must be a valid
                // index into sourceItems at that moment; the tile's own result is returned.
                return ((AppTile) homeScreen2.sourceItems.get(homeScreen2.focusedIndex)).performLongClick();
            case 1:
                MainActivity mainActivity = homeScreen2.selectionListener.activity;
                mainActivity.requirePin(false, new MenuAction(mainActivity, (byte) 25));
                return true;
            // The default branch covers mode 2 and any other value besides 0 and 1; like mode 1,
            // it always reports the press as consumed.
            default:
                MainActivity mainActivity2 = homeScreen2.selectionListener.activity;
                ActionDispatcher action = new ActionDispatcher(mainActivity2, (byte) 11);
                mainActivity2.requirePin(false, action);
                return true;
        }
    }
}
