/*
 * Deferred task whose call() forwards its stored dialog, bitmap, ActionDispatcher, Holder,
 * LabelItem and MainActivity to DialogFactory.showDialogImage and then returns Unit.INSTANCE. Nothing runs
 * until call().
 */
package app.core;

import android.app.Dialog;
import android.graphics.Bitmap;

import app.core.Unit;
import ru.brivotra.launcher.MainActivity;

public final class ShowDialogImageTask implements ValueProvider {
    public final LabelItem source;
    public final MainActivity activity;
    public final Bitmap bitmap;
    public final ActionDispatcher info;
    public final Dialog dialog;
    public final Holder state;

    /**
     * The constructor parameter order matches the argument order of showDialogImage, not the field
     * order.
     */
    public ShowDialogImageTask(Dialog dialog, Bitmap bitmap, ActionDispatcher info, 
                             Holder state, LabelItem source, MainActivity activity) {
        this.source = source;
        this.activity = activity;
        this.bitmap = bitmap;
        this.info = info;
        this.dialog = dialog;
        this.state = state;
    }

    @Override
    public final Object getValue() {
        Dialog dialog = this.dialog;
        Holder state = this.state;
        DialogFactory.showDialogImage(dialog, this.bitmap, this.info, state, this.source, this.activity);
        return Unit.INSTANCE;
    }
}
