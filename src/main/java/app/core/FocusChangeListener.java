/*
 * Records, per page, the last view that took focus inside the activity's body, then refreshes the
 * activity's focus links. It walks from the newly focused view up through its parents until it
 * reaches the body or runs out of parents. On the way it notes whether any ancestor is tagged
 * transientFocus.
 */
package app.core;

import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import ru.brivotra.launcher.MainActivity;

public final class FocusChangeListener implements ViewTreeObserver.OnGlobalFocusChangeListener {
  public final MainActivity activity;

  public FocusChangeListener(MainActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onGlobalFocusChanged(View oldFocus, View newFocus) {
    // A null new focus, or a body that is not yet set, leaves the cache unchanged.
    if (newFocus != null) {
      MainActivity mainActivity = this.activity;
      if (mainActivity.body != null) {
        ViewParent currentAparrent = newFocus.getParent();
        boolean windowSavedInDetached = false;
        while (true) {
          // Reaching a null parent means the view lies outside the body, so the check below fails.
          if (currentAparrent == null) {
            break;
          }
          FrameLayout frameLayout = mainActivity.body;
          if (frameLayout == null) {
            StringUtils2.throwUninitialized("body");
            throw null;
          }
          if (currentAparrent == frameLayout) {
            break;
          }
          if (StringUtils2.areEqual(((View) (currentAparrent instanceof View ? (View) currentAparrent : null)) != null ? ((View) currentAparrent).getTag() : null, "transientFocus")) {
            windowSavedInDetached = true;
          }
          currentAparrent = currentAparrent.getParent();
        }
        FrameLayout frameLayout2 = mainActivity.body;
        if (frameLayout2 == null) {
          StringUtils2.throwUninitialized("body");
          throw null;
        }
        // Remember the focus only for views inside the body that are not marked as transient
        if (currentAparrent == frameLayout2 && !windowSavedInDetached) {
          mainActivity.cache.put(mainActivity.currentPage, newFocus);
          mainActivity.updateFocusLinks();
        }
      }
    } else {
      Pair2[] pairArr = MainActivity.pairs;
    }
  }
}
