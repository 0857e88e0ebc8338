/*
 * Runs after a focus change to keep a focused row in view and to refresh a status hint. It does
 * nothing unless the view still has focus, the scroll view is attached and the shared cancel token
 * is not cancelled. It then sets the status text and scrolls the scroll view to the top, to the
 * bottom, or just far enough to keep the focused row inside the margin. The scroll is smooth or
 * immediate depending on the motion setting.
 */
package app.core;

import android.text.Layout;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import ru.brivotra.launcher.MainActivity;

public final class ScrollFocusTask implements Runnable {

  public final View view;

  public final ScrollView scrollView;

  public final CancelToken state;

  public final TextView statusText;

  public final LinearLayout container;

  public final int mode;

  public final int targetMode;

  public final int margin;

  public final MainActivity activity;

  public ScrollFocusTask(View view, ScrollView scrollView, CancelToken state, TextView statusText, LinearLayout container, int mode, int targetMode, int margin, MainActivity activity) {
    this.view = view;
    this.scrollView = scrollView;
    this.state = state;
    this.statusText = statusText;
    this.container = container;
    this.mode = mode;
    this.targetMode = targetMode;
    this.margin = margin;
    this.activity = activity;
  }

  @Override
  public final void run() {
    View v2 = this.view;
    ScrollView scrollView2 = this.scrollView;
    CancelToken state2 = this.state;
    final TextView status = this.statusText;
    View linearLayout = this.container;
    int keepOverviewBelowCurrentRow = this.mode;
    int focusModeRow = this.targetMode;
    int isSeriesScreen = this.margin;
    final MainActivity mainActivity = this.activity;
    Pair2[] pairArr = MainActivity.pairs;
    // A posted run can arrive after focus has moved or the screen has closed, and each of these
    // checks drops the run in that case.
    if (v2.hasFocus() && scrollView2.isAttachedToWindow() && !state2.cancelled) {
      LinearLayout parent = v2 instanceof LinearLayout ? (LinearLayout) v2 : null;
      View textView = parent != null ? parent.getChildAt(1) : null;
      TextView textview = textView instanceof TextView ? (TextView) textView : null;
      String hint = "Открыть · долгое OK — меню и закрепление на главном";
      // Only a focused LinearLayout whose second child is a laid-out TextView can change the hint;
      // otherwise the default hint stays.
      if (textview != null && textview.getLineCount() > 0) {
        Layout layout = textview.getLayout();
        boolean ellipsized = (layout != null ? layout.getEllipsisCount(0) : 0) > 0;
        CharSequence text = textview.getText();
        // A truncated title is repeated in full ahead of the hint
        if (ellipsized) {
          hint = text + " · " + hint;
        } else {
          hint = "Открыть · долгое OK — меню и закрепление на главном";
        }
      }
      // The text is set only when it differs, which avoids a needless relayout on repeated runs.
      if (!StringUtils2.areEqual(status.getText(), hint)) {
        status.setText(hint);
      }
      // This is the largest scroll offset: content height plus both paddings minus the viewport,
      // clamped to zero. For a 2000 px container, paddings of 20 and 20 and a 1000 px viewport, it
      // is 1040. Zero means everything fits and nothing scrolls.
      int contentBottom = linearLayout.getHeight() + scrollView2.getPaddingTop() + scrollView2.getPaddingBottom() - scrollView2.getHeight();
      if (contentBottom < 0) {
        contentBottom = 0;
      }
      if (contentBottom > 0) {
        // Mode 0 scrolls to the top. A mode equal to targetMode keeps the largest offset and
        // scrolls to the bottom. Any other mode follows the focused view's parent.
        if (keepOverviewBelowCurrentRow != 0) {
          if (keepOverviewBelowCurrentRow != focusModeRow) {
            ViewParent parentView = v2.getParent();
            View byParent = parentView instanceof View ? (View) parentView : null;
            if (byParent != null) {
              v2 = byParent;
            }
            // Keep the focused row at least the margin away from the visible edges
            int top = v2.getTop() + scrollView2.getPaddingTop();
            int scrollY = v2.getBottom() + scrollView2.getPaddingTop();
            // With margin 48, a row top of 120 and scrollY 300, 120 - 300 is below 48, so the
            // target becomes 72. A row sticking out below is aligned margin pixels above the
            // bottom but never past the largest offset. A row already inside keeps the current
            // offset.
            if (top - scrollView2.getScrollY() < isSeriesScreen) {
              contentBottom = top - isSeriesScreen;
              if (contentBottom < 0) {
                contentBottom = 0;
              }
            } else if (scrollY - scrollView2.getScrollY() > scrollView2.getHeight() - isSeriesScreen) {
              int screen = scrollY - scrollView2.getHeight() + isSeriesScreen;
              contentBottom = screen <= contentBottom ? screen : contentBottom;
            } else {
              contentBottom = scrollView2.getScrollY();
            }
          }
        } else {
          contentBottom = 0;
        }
        // No scroll call is made when the target already equals the current offset.
        if (contentBottom != scrollView2.getScrollY()) {
          FocusTarget cfgMotion = AppStyle.colorScheme;
          if (AppStyle.isMotionEnabled(mainActivity)) {
            scrollView2.smoothScrollTo(0, contentBottom);
          } else {
            scrollView2.scrollTo(0, contentBottom);
          }
        }
      }
    }
  }
}
