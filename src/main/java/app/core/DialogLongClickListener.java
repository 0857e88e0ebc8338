/*
 * Long-press handler that passes the dialog, icon, dispatcher, state holder, owner item and
 * activity captured at construction to DialogFactory.showItemMenu.
 */
package app.core;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;

import ru.brivotra.launcher.MainActivity;

public final class DialogLongClickListener implements View.OnLongClickListener {
    public final ActionDispatcher model;
    public final Bitmap icon;
    public final Dialog dialog;
    public final MainActivity activity;
    public final LabelItem owner;
    public final Holder state;
    
    public DialogLongClickListener(final Dialog dialog, final Bitmap icon, final ActionDispatcher model, final Holder state, final LabelItem owner, final MainActivity activity) {
        this.owner = owner;
        this.activity = activity;
        this.icon = icon;
        this.model = model;
        this.dialog = dialog;
        this.state = state;
    }
    
    /**
     * Returns true so the long press counts as consumed and no ordinary click follows it.
     */
    @Override
    public final boolean onLongClick(final View view) {
        DialogFactory.showItemMenu(this.dialog, this.icon, this.model, this.state, this.owner, this.activity);
        return true;
    }
}
