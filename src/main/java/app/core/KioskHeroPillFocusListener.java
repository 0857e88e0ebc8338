/* Focus of the now-playing pill on the kiosk home: the secondary-colour background while focused, its own backdrop otherwise. */
package app.core;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

/**
 * Swaps the pill between two ready-made drawables on each focus change. The view passed in is not
 * used; the pill field is always the one restyled.
 */
public final class KioskHeroPillFocusListener implements View.OnFocusChangeListener {
    public final Drawable focusedBackground;
    public final Drawable idleBackground;
    public final TextView pill;
    public final ThemeColors theme;
    public final byte kind;

    public KioskHeroPillFocusListener(Drawable focusedBackground, Drawable idleBackground, TextView pill, ThemeColors theme, byte kind) {
        this.focusedBackground = focusedBackground;
        this.idleBackground = idleBackground;
        this.pill = pill;
        this.theme = theme;
        this.kind = kind;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        // Neither drawable is rebuilt per change; the same two instances are reused on every focus
        // flip, with no other state touched.
        this.pill.setBackground(hasFocus ? this.focusedBackground : this.idleBackground);
    }
}
