/*
 * Routes a click on an app tile to the presenter's selection listener: variant 0 launches the
 * app, and any other value checks launch access. The tile's item must be an AppEntry for variant 0
 * and a LaunchItem otherwise, or the cast throws ClassCastException.
 */
package app.core;

import android.view.View;

public final class ActionClickListener3 implements View.OnClickListener{
        public final byte variant;
        public final AppTile payload;
        public final HomeScreen2 presenter;

        public ActionClickListener3(HomeScreen2 presenter, AppTile tile, byte variant) {
            this.variant = variant;
            this.presenter = presenter;
            this.payload = tile;
        }

        @Override
        public final void onClick(View v) {
            switch (this.variant) {
                case 0:
                    this.presenter.selectionListener.startEntry((AppEntry) this.payload.item);
                    return;
                default:
                    this.presenter.selectionListener.checkLaunchAccess((LaunchItem) this.payload.item);
                    return;
            }
        }
    }
