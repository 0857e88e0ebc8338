/*
 * Scrolls a ScrollView so the anchor view's parent is in view. Position 0 scrolls to the top, a
 * position equal to count scrolls to the bottom, and any other position centres the parent within
 * the allowed scroll range. Nothing happens when the content already fits or the anchor has no
 * View parent.
 */
package app.core;

import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public final class ScrollToViewRunnable implements Runnable {
  public final LinearLayout container;
  public final ScrollView scrollView;
  public final View anchorView;
  public final int position;
  public final int count;
  public final int tolerance;

  public ScrollToViewRunnable(
      LinearLayout container,
      ScrollView scrollView,
      View anchorView,
      int position,
      int count,
      int tolerance) {
    this.container = container;
    this.scrollView = scrollView;
    this.anchorView = anchorView;
    this.position = position;
    this.count = count;
    this.tolerance = tolerance;
  }

  @Override
  public final void run() {
    // maxScroll is content height plus both paddings minus viewport height, floored at 0; e.g.
    // container 1500, paddings 20 and 30, viewport 1000 gives 550.
    int totalHeight = this.container.getHeight() + this.scrollView.getPaddingTop();
    int maxScroll =
        Math.max(0, totalHeight + this.scrollView.getPaddingBottom() - this.scrollView.getHeight());
    if (maxScroll <= 0) {
      return;
    }
    ViewParent parent = this.anchorView.getParent();
    View parentView;
    if (parent instanceof View) {
      parentView = (View) parent;
    } else {
      parentView = null;
    }
    if (parentView != null) {
      int anchorTopInViewport = parentView.getTop() + this.scrollView.getPaddingTop();
      int targetY;
      if (this.position == 0) {
        targetY = 0;
      } else if (this.position == this.count) {
        targetY = maxScroll;
      } else {
        // Center the anchor's parent within the viewport.
        int viewportHeight = this.scrollView.getHeight() - parentView.getHeight();
        // Example: parent top 800, top padding 20, scroll height 1000 and parent height 200 give
        // viewportHeight 800 and desiredScroll 820 - 400 = 420.
        int desiredScroll = anchorTopInViewport - (viewportHeight / 2);
        targetY = MathUtils.clamp(desiredScroll, 0, maxScroll);
      }
      int currentScroll = this.scrollView.getScrollY();
      int delta = Math.abs(currentScroll - targetY);
      // Middle positions skip scrolling when already within half the tolerance of the target,
      // while the first and last positions always scroll.
      if (delta <= this.tolerance / 2
          && this.position != 0
          && this.position != this.count) {
        return;
      }
      this.scrollView.smoothScrollTo(0, targetY);
    }
  }
}
