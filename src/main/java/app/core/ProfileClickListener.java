/*
 * Handles taps on a profile row: kind 0 opens a text input dialog to rename the profile, and kind
 * 1 flips a boolean option and redraws the row. Both kinds carry the same views and mutable
 * holders and pass them whole to TextInputCallback or DialogFactory.showTabContent. Either path
 * therefore works on the same row state.
 */
package app.core;

import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import ru.brivotra.launcher.MainActivity;

public final class ProfileClickListener implements View.OnClickListener {

    public final FrameLayout container;
    public final Holder profile;
    public final MutableInt rows;
    public final Holder holder;
    public final BooleanHolder toggle;
    public final float scale;
    public final TextView label1;
    public final TextView label2;
    public final TextView label3;
    public final SettingsRow switchView;


    public final byte kind;
    public final MainActivity activityRef;

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                MainActivity activity = activityRef;
                // The dialog is prefilled with the profile holder's current value, cast to String.
                String name = (String) this.profile.value;
                DecelerateInterpolator decelerateInterpolator = SearchKeyboard.interpolator;
                // This LauncherCallback and a TextInputCallback are both handed to
                // showSearchDialog. The TextInputCallback receives every view and holder it needs
                // to apply the entered name.
                LauncherCallback launcherCallback = new LauncherCallback(activity, (byte) 18);
                BooleanHolder flag = this.toggle;
                FrameLayout root = this.container;
                Holder profile = this.profile;
                MutableInt rows = this.rows;
                Holder holder = this.holder;
                MainActivity activityRef = this.activityRef;
                float scale = this.scale;
                TextView label1 = this.label1;
                TextView label2 = this.label2;
                TextView label3 = this.label3;
                SettingsRow switchView = this.switchView;

                SearchKeyboard.showSearchDialog(activity, "Имя профиля", name, 24, "Готово", launcherCallback, new TextInputCallback(flag, root, profile, rows, holder, activityRef, scale, label1, label2, label3, switchView), null, null, 384);
                return;
            default:
                // The toggle is flipped before the refresh, so the redraw reads the new value.
                this.toggle.enabled = !this.toggle.enabled;
                DialogFactory.showTabContent((this.toggle), (this.container), (this.profile), (this.rows), (this.holder), (this.activityRef), (this.scale), (this.label1), (this.label2), (this.label3), (this.switchView));
                return;
        }
    }

    /**
     * Starting with the activity and profile holder builds the rename listener (kind 0); the
     * constructor starting with the BooleanHolder builds the toggle listener (kind 1).
     */
    public ProfileClickListener(MainActivity mainActivity, Holder dialogHolder, FrameLayout frameLayout, MutableInt mutableInt, Holder dialogHolder2, BooleanHolder booleanHolder, float f, TextView textView, TextView textView2, TextView textView3, SettingsRow settingsRow) {
        this.kind = (byte) 0;
        this.activityRef = mainActivity;
        this.profile = dialogHolder;
        this.container = frameLayout;
        this.rows = mutableInt;
        this.holder = dialogHolder2;
        this.toggle = booleanHolder;
        this.scale = f;
        this.label1 = textView;
        this.label2 = textView2;
        this.label3 = textView3;
        this.switchView = settingsRow;


    }

    /**
     * Fields are assigned in a different order than in the first constructor, but each keeps the
     * same role.
     */
    public ProfileClickListener(BooleanHolder booleanHolder, FrameLayout frameLayout, Holder dialogHolder, MutableInt mutableInt, Holder dialogHolder2, MainActivity mainActivity, float f, TextView textView, TextView textView2, TextView textView3, SettingsRow settingsRow) {
        this.kind = (byte) 1;
        this.toggle = booleanHolder;
        this.container = frameLayout;
        this.profile = dialogHolder;
        this.rows = mutableInt;
        this.holder = dialogHolder2;
        this.activityRef = mainActivity;
        this.scale = f;
        this.label1 = textView;
        this.label2 = textView2;
        this.label3 = textView3;
        this.switchView = settingsRow;


    }
}
