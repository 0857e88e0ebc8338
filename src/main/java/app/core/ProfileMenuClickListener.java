/*
 * Click handler for a profile menu whose behaviour is fixed by the constructor that built it: the
 * LabelItem constructor sets mode 0 and the ActionDispatcher constructor sets mode 1. Mode 0 asks
 * for confirmation before deleting the profile, and any other mode passes the click to
 * DialogFactory.handleIconClick. profile and payload are held as Object and cast back in onClick
 * to the types their constructor accepted.
 */
package app.core;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;

import ru.brivotra.launcher.MainActivity;

public final class ProfileMenuClickListener implements View.OnClickListener {
    public final byte mode;
    public final MainActivity activity;
    public final Bitmap icon;
    public final Object profile;
    public final Dialog dialog;
    public final Object payload;

    public ProfileMenuClickListener(MainActivity activity, Bitmap icon, ActionDispatcher profile, Dialog dialog, Holder payload) {
        this.mode = 1;
        this.activity = activity;
        this.icon = icon;
        this.profile = profile;
        this.dialog = dialog;
        this.payload = payload;
    }

    @Override
    public void onClick(View view) {
        Object payload = this.payload;
        Object profile = this.profile;
        switch (this.mode) {
            case 0:
                {
                    // Builds a two-choice dialog in which the first pair keeps the profile. The
                    // second pair runs a BackgroundTask5 given the activity, profile, dialog,
                    // DispatchTask5 payload and icon, so deletion starts only when the user picks
                    // that choice.
                    Pair2[] pairArr = new Pair2[2];
                    LabelItem labelItem = (LabelItem) profile;
                    DispatchTask5 dismissLauncher = (DispatchTask5) payload;
                    String title = TextFormat.concat("Удалить профиль «", labelItem.name, "»?");
                    UiTaskDispatcher keepAction = new UiTaskDispatcher((byte) 16);
                    pairArr[0] = new Pair2("Оставить профиль", keepAction);
                    MainActivity activity = this.activity;
                    BackgroundTask5 deleteAction = new BackgroundTask5(activity, labelItem, this.dialog, dismissLauncher, this.icon, (byte) 4);
                    pairArr[1] = new Pair2("Удалить", deleteAction);
                    DialogFactory.showChoiceDialog(activity, title,
                            "Настройки этого профиля будут удалены.",
                            CollectionUtils2.listOf(pairArr));
                    return;
                }
            default:
                {
                    // This branch skips the confirmation and hands the dialog, icon, dispatcher
                    // and holder straight to handleIconClick, with null for its fifth argument.
                    ActionDispatcher dispatcher = (ActionDispatcher) profile;
                    Holder holder = (Holder) payload;
                    DialogFactory.handleIconClick(this.dialog, this.icon, dispatcher, holder, null, this.activity);
                    return;
                }
        }
    }

    public ProfileMenuClickListener(MainActivity activity, LabelItem profile, Dialog dialog, DispatchTask5 payload, Bitmap icon) {
        this.mode = 0;
        this.activity = activity;
        this.profile = profile;
        this.dialog = dialog;
        this.payload = payload;
        this.icon = icon;
    }
}
