/*
 * Click handler that opens the label dialog for one label item. It reads the enabled flag at click
 * time and passes a ProfileEditor, built from the captured holders, dialog and options, as the
 * dialog's callback.
 */
package app.core;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;

import ru.brivotra.launcher.MainActivity;

public final class DialogClickListener implements View.OnClickListener {
    public final BooleanHolder owner;
    public final LabelItem session;
    public final MainActivity activity;
    public final Holder header;
    public final MutableInt item;
    public final Holder footer;
    public final Dialog dialog;
    public final DispatchTask5 options;
    public final Bitmap thumbnail;

    public DialogClickListener(BooleanHolder booleanHolder, LabelItem labelItem, MainActivity mainActivity, Holder holder, MutableInt mutableInt, Holder holder2, Dialog dialog, DispatchTask5 dispatchTask5, Bitmap bitmap) {
        this.owner = booleanHolder;
        this.session = labelItem;
        this.activity = mainActivity;
        this.header = holder;
        this.item = mutableInt;
        this.footer = holder2;
        this.dialog = dialog;
        this.options = dispatchTask5;
        this.thumbnail = bitmap;
    }

    @Override
    public final void onClick(View view) {
        // enabled is read on every click, so a change made after this listener was built affects
        // the next dialog.
        BooleanHolder booleanHolder = this.owner;
        boolean bl = booleanHolder.enabled;
        LabelItem labelItem = this.session;
        MainActivity mainActivity = this.activity;
        // A new editor is built on each click, wrapping the same holder objects every time.
        ProfileEditor profileEditor = new ProfileEditor(labelItem, mainActivity, this.header, this.item, this.footer, booleanHolder, this.dialog, this.options);
        DialogFactory.showLabelDialog(mainActivity, this.thumbnail, labelItem, bl, false, profileEditor);
    }
}
