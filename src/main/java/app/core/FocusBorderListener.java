/*
 * Focus of a card on the grid home (HomeLayout.applyFocusBorder): focused, the card shows the
 * focus border as its foreground, grows to the given scale and runs its focus action (the tile's
 * status text and wallpaper colour); unfocused, its own foreground and size come back.
 */
package app.core;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;

public final class FocusBorderListener implements View.OnFocusChangeListener {
    public final FrameLayout frame;
    public final Drawable border;
    public final Drawable foreground;
    public final float scale;
    public final HomeLayout home;
    public final ValueProvider action;

    public FocusBorderListener(FrameLayout frame, Drawable border, Drawable foreground, float scale, HomeLayout home, ValueProvider action) {
        this.frame = frame;
        this.border = border;
        this.foreground = foreground;
        this.scale = scale;
        this.home = home;
        this.action = action;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        FrameLayout frame = this.frame;
        frame.setForeground(hasFocus ? this.border : this.foreground);
        float target = hasFocus ? this.scale : 1.0f;
        if (AppStyle.isMotionEnabled(frame.getContext())) {
            frame.animate().scaleX(target).scaleY(target).setDuration(160L).start();
        } else {
            frame.setScaleX(target);
            frame.setScaleY(target);
        }
        if (hasFocus) {
            this.action.getValue();
        }
    }
}
