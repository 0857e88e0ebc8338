/*
 * Key listener that hands focus to the view held in a Holder.
 */
package app.core;

import android.view.KeyEvent;
import android.view.View;

import java.util.Set;

import ru.brivotra.launcher.SettingsActivity;

public final class DpadDownFocusListener implements View.OnKeyListener {
    public final Holder holder;

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        Set set = SettingsActivity.mainSectionKeys;
        // Moves focus to the held view when D-pad down is pressed.
        if (keyEvent.getAction() != 0 || keyCode != 20) {
            return false;
        }
        View view2 = (View) holder.value;
        return view2 != null && view2.requestFocus();
    }

    public DpadDownFocusListener(Holder view) {
        this.holder = view;
    }
}
