/*
 * Routes a button click to one of three controller actions: a ready session with a non-empty label
 * refreshes the list, a missing or allowed item calls openReelo, and any other item goes through
 * checkAccess.
 */
package app.core;

import android.view.View;

import ru.brivotra.launcher.NowPlayingService;

public final class ButtonClickListener implements View.OnClickListener {
    public final PlayerSession settings;
    public final LauncherActions controller;
    public final WatchNextItem item;
    public final boolean allowItem;

    public ButtonClickListener(LauncherActions controller, PlayerSession settings, WatchNextItem item, boolean allowItem) {
        this.settings = settings;
        this.controller = controller;
        this.item = item;
        this.allowItem = allowItem;
    }

    @Override
    public final void onClick(View view) {
        NowPlayingHolder holder = NowPlayingService.sessionTracker;
        // The session test runs first, so no item is access-checked while a labelled session is
        // ready.
        if (LauncherState.isSessionReady(this.settings) && this.settings.label.length() > 0) {
            this.controller.refreshList();
        } else if (this.item == null || this.allowItem) {
            this.controller.openReelo();
        } else {
            this.controller.checkAccess(this.item);
        }
    }
}
