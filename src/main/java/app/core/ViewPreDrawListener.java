/*
 * One-shot pre-draw hook for a ReorderController. It unregisters itself and skips all work if the
 * controller's revision changed since creation. Otherwise it scrolls the drag view on screen and,
 * when animation and motion are enabled, slides items from their recorded start positions. It then
 * refreshes the arrows.
 */
package app.core;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public final class ViewPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    public final ReorderController host;
    public final int expectedVersion;
    public final boolean animate;
    public final LinkedHashMap startPositions;

    public ViewPreDrawListener(ReorderController host, int revision, boolean animate, LinkedHashMap startPositions) {
        this.host = host;
        this.expectedVersion = revision;
        this.animate = animate;
        this.startPositions = startPositions;
    }

    /**
     * Called when the view tree is about to be drawn.
     **/
    @Override
    public final boolean onPreDraw() {
        final Rect tmpRect = host.tmpRect;
        final View dragView = host.dragView;
        // Removing itself first makes the listener fire once per registration, including on the
        // early-return path.
        host.container.getViewTreeObserver().removeOnPreDrawListener(this);

        // A changed revision means these start positions may no longer match the layout, so they
        // are not applied.
        if (expectedVersion != host.revision) {
            return true;
        }

        // The rect is in dragView's own coordinates, covering the whole view for the
        // scroll-into-view request.
        tmpRect.set(0, 0, dragView.getWidth(), dragView.getHeight());
        dragView.requestRectangleOnScreen(tmpRect, false);

        if (this.animate) {
            if (AppStyle.isMotionEnabled(host.context)) {
                final ArrayList items = host.items;
                final LinkedHashMap startPositions = this.startPositions;

                for (int i = 0, size = items.size(); i < size; i++) {
                    final View item = (View) items.get(i);
                    final int[] loc = host.dragLocation;
                    item.getLocationInWindow(loc);
                    final int[] start = (int[]) MapUtils.getValue(startPositions, item);
                    // Each item is offset back to its old window position, e.g. start x=100 and
                    // current x=40 gives translationX 60. It then animates to 0 over 165 ms.
                    item.setTranslationX(start[0] - loc[0]);
                    item.setTranslationY(start[1] - loc[1]);
                    item.animate()
                            .translationX(0.0f).translationY(0.0f).setDuration(165L).setInterpolator(host.interpolator).start();
                }
            }
        }

        host.updateArrows();
        // Returning true lets the current frame draw.
        return true;
    }
}
