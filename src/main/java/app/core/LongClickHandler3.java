/*
 * Handles a long press on a watch-next entry by opening its item menu through LauncherActions,
 * unless a player session blocks it.
 */
package app.core;

import android.view.View;

public final class LongClickHandler3 implements View.OnLongClickListener {

    public final WatchNextItem item;

    public final boolean disabled;

    public final PlayerSession session;

    public final LauncherActions adapter;

    public LongClickHandler3(LauncherActions adapter, PlayerSession session, WatchNextItem watchNextItem, boolean disabled) {
        this.item = watchNextItem;
        this.disabled = disabled;
        this.session = session;
        this.adapter = adapter;
    }

    @Override // android.view.View.OnLongClickListener
    public final boolean onLongClick(View view) {
        WatchNextItem watchNextItem = this.item;
        // Returns false, so the press is left unconsumed, when there is no item or the handler was
        // created disabled.
        if (watchNextItem == null || this.disabled) {
            return false;
        }
        PlayerSession session = this.session;
        // The menu opens only when the session is inactive or has an empty title. An active
        // session with a title leaves the long press unconsumed.
        if (!session.active || session.title.length() <= 0) {
            this.adapter.showItemMenu(watchNextItem);
            return true;
        }
        return false;
    }
}
