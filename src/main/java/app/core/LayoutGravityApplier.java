/*
 * Lays out a screensaver's text overlays when invoked. The info column and news view align to the
 * start or end edge, and the column is placed wrap-content with the stored gravity combined with
 * that edge. The photo title is pinned at a bottom corner with 40dp side margins and a 28dp bottom
 * margin, and the music card is refreshed with the same alignment.
 */
package app.core;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.core.Unit;

public final class LayoutGravityApplier implements ValueProvider {
    public final ScreensaverView screen;
    public final boolean alignEnd;
    public final int gravity;

    public LayoutGravityApplier(ScreensaverView view, boolean alignEnd, int gravity) {
        this.screen = view;
        this.alignEnd = alignEnd;
        this.gravity = gravity;
    }

    @Override
    public final Object getValue() {
        ScreensaverView screen = this.screen;
        LinearLayout infoColumn = screen.infoColumn;
        boolean alignEnd = this.alignEnd;
        infoColumn.setGravity(alignEnd ? 8388613 : 8388611);
        screen.newsView.setGravity(alignEnd ? 8388613 : 8388611);
        int edge = alignEnd ? 8388613 : 8388611;
        infoColumn.setLayoutParams(new FrameLayout.LayoutParams(-2, -2, this.gravity | edge));
        // Burn-in state 1 puts the column in the bottom end corner, so the title takes the bottom
        // start corner; every other state leaves it in the bottom end corner.
        int bottomGravity = screen.burnInState == 1 ? 8388691 : 8388693;
        View photoTitleView = screen.photoTitleView;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2, bottomGravity);
        params.leftMargin = screen.dp(40.0f);
        params.rightMargin = screen.dp(40.0f);
        params.bottomMargin = screen.dp(28.0f);
        photoTitleView.setLayoutParams(params);
        screen.updateMusicCard(alignEnd, screen.musicInfo);
        return Unit.INSTANCE;
    }
}
