/*
 * Layout-change listener whose kind selects the reaction: kinds 0 and 2 relayout the MainActivity
 * target, kind 1 reapplies margins to the activity's apps row, and any other kind flags a
 * GlassDrawable target for a location update when the view's bounds changed.
 */
package app.core;

import android.view.View;
import android.widget.LinearLayout;

import ru.brivotra.launcher.MainActivity;

public final class MainLayoutListener implements View.OnLayoutChangeListener {
    public final byte kind;
    public final Object all;

    public MainLayoutListener(Object target, byte kind) {
        this.kind = kind;
        this.all = target;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        byte kind = this.kind;
        Object target = this.all;
        switch (kind) {
            case 0:
                ((MainActivity) target).updateLayout();
                return;
            case 1:
                MainActivity mainActivity = (MainActivity) target;
                LinearLayout linearLayout = mainActivity.appsRow;
                if (linearLayout != null) {
                    // 0 is View.VISIBLE; a missing row or a hidden one (INVISIBLE or GONE) keeps
                    // its margins untouched.
                    if (!(linearLayout.getVisibility() == 0)) {
                        linearLayout = null;
                    }
                    if (linearLayout != null) {
                        mainActivity.applyLayoutMargins(linearLayout);
                        return;
                    }
                    return;
                }
                return;
            case 2:
                ((MainActivity) target).updateLayout();
                return;
            default:
                // Only a change in one of the four edges sets the flag, so an identical relayout
                // leaves it as it was; nothing here clears it.
                if (!(left == oldLeft && top == oldTop && right == oldRight && bottom == oldBottom)) {
                    ((GlassDrawable) target).needsLocationUpdate = true;
                    return;
                }
                return;
        }
    }
}
