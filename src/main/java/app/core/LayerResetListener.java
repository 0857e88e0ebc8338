/*
 * When an animation ends, sets each view in the given list back to layer type 0, the no-layer
 * type, skipping views already there. It then resets the screensaver's layeredViews to the empty
 * list, but only if the screensaver still holds this listener's list.
 */
package app.core;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import java.util.ArrayList;

public final class LayerResetListener extends AnimatorListenerAdapter {
    public final ArrayList views;
    public final ScreensaverView screensaverView;

    public LayerResetListener(ArrayList arrayList, ScreensaverView screensaverView) {
        this.views = arrayList;
        this.screensaverView = screensaverView;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        animator.getClass();
        ArrayList arrayList = this.views;
        int size = arrayList.size();
        for (int i = 0; i < size; i++) {
            Object obj = arrayList.get(i);
            View view = (View) obj;
            if (view.getLayerType() != 0) {
                view.setLayerType(0, null);
            }
        }
        ScreensaverView screensaverView = this.screensaverView;
        // This is an identity check, so a newer list installed by a later animation stays in
        // place.
        if (screensaverView.layeredViews == arrayList) {
            screensaverView.layeredViews = EmptyList.INSTANCE;
        }
    }
}
