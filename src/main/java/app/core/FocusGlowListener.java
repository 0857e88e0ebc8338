/*
 * Reacts to focus changes on one app tile. It shows the tile's background only while it has focus
 * and, on API 28 and later, recolours the tile layout's outline shadows. On gaining focus it gives
 * tap feedback and tells the HomeScreen2 controller to select the tile's position.
 */
package app.core;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;

public final class FocusGlowListener implements View.OnFocusChangeListener {
    public final AppTile view;
    public final HomeScreen2 controller;
    /**
     * Index passed to selectSource, fixed when the listener is made for one tile.
     */
    public final int position;

    public FocusGlowListener(AppTile view, HomeScreen2 controller, int position) {
        this.view = view;
        this.controller = controller;
        this.position = position;
    }

    @Override
    public final void onFocusChange(View focusedView, boolean hasFocus) {
        AppTile tile = this.view;
        HomeScreen2 controller = this.controller;
        int position = this.position;
        FrameLayout layout = tile.layout;
        // The background is removed on blur, so only the focused tile draws it.
        tile.setBackground(hasFocus ? tile.background : null);
        // при фокусе тень окрашивается в цвет свечения, если свечение включено в настройках; иначе чёрная
        if (Build.VERSION.SDK_INT >= 28) {
            int shadowColor;
            if (hasFocus) {
                Context context = tile.getContext();
                if (Prefs.getBoolean(context, "glow", true)) {
                    shadowColor = tile.host.primaryColor;
                } else {
                    shadowColor = Color.BLACK;
                }
            } else {
                shadowColor = Color.BLACK;
            }
            layout.setOutlineAmbientShadowColor(shadowColor);
            layout.setOutlineSpotShadowColor(shadowColor);
        }
        // Selection happens only on gaining focus; losing focus changes only the appearance.
        if (hasFocus) {
            AppStyle.tapFeedback(focusedView);
            controller.selectSource(position, false);
        }
    }
}
