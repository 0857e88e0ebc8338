/*
 * Deferred settings action that, when called, opens a text-input dialog on the stored
 * SettingsActivity, prefilled with the stored label, and always returns Unit.INSTANCE. The dialog result
 * goes to a new SettingsStringAction bound to the same activity.
 */
package app.core;

import java.util.Set;

import app.core.Unit;
import ru.brivotra.launcher.SettingsActivity;

public final class SettingsItemTask implements ValueProvider {
    public final byte action;
    public final SettingsActivity activity;
    public final String label;

    public SettingsItemTask(SettingsActivity activity, String label, byte action) {
        this.action = action;
        this.activity = activity;
        this.label = label;
    }

    @Override
    public final Object getValue() {
        byte action = this.action;
        Unit unit = Unit.INSTANCE;
        SettingsActivity activity = this.activity;
        String label = this.label;
        // Only action 0 picks the "Ссылка iCal (.ics)" prompt with 300 as the second argument and
        // result code 19.
        switch (action) {
            case 0:
                Set mainSectionKeys = SettingsActivity.mainSectionKeys;
                activity.showTextInputDialog("Ссылка iCal (.ics)", 300, label, new SettingsStringAction(activity, (byte) 19));
                return unit;
            // Every value other than 0, not only 1, falls through to the "Имя профиля" prompt,
            // which passes 24 and result code 21, so the two prompts are told apart by that code.
            default:
                mainSectionKeys = SettingsActivity.mainSectionKeys;
                activity.showTextInputDialog("Имя профиля", 24, label, new SettingsStringAction(activity, (byte) 21));
                return unit;
        }
    }
}
