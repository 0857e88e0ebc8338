/*
 * Supplies deferred settings actions chosen by kind. Kinds 0 to 3 toggle one music setting each.
 * Any other kind opens a dialog built from the current background image.
 */
package app.core;

import android.graphics.Bitmap;

import java.util.Set;

import ru.brivotra.launcher.SettingsActivity;

public final class SettingsTask2 implements ValueProvider {
    public final byte kind;
    public final SettingsActivity activity;

    public SettingsTask2(SettingsActivity activity, byte kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object getValue() {
        byte kind = this.kind;
        SettingsActivity activity = this.activity;
        switch (kind) {
            case 0:
                Set set = SettingsActivity.mainSectionKeys;
                // The second argument is true for musicLyrics and musicWord and false for
                // musicTranslate and musicBeat.
                activity.toggleBooleanSetting("musicLyrics", true);
                return Unit.INSTANCE;

            case 1:
                Set set2 = SettingsActivity.mainSectionKeys;
                activity.toggleBooleanSetting("musicWord", true);
                return Unit.INSTANCE;

            case 2:
                Set set3 = SettingsActivity.mainSectionKeys;
                activity.toggleBooleanSetting("musicTranslate", false);
                return Unit.INSTANCE;

            case 3:
                Set set4 = SettingsActivity.mainSectionKeys;
                activity.toggleBooleanSetting("musicBeat", false);
                return Unit.INSTANCE;

            default:
                Bitmap bitmap = activity.backgroundBitmap;
                // The placeholder is used when no background bitmap is loaded yet.
                activity.showDialog(StringUtils2.buildDialog(activity, bitmap == null ? ImagePlaceholder.DEFAULT : bitmap, new SettingsAction7(activity, (byte) 18), null), true);
                return Unit.INSTANCE;
        }
    }
}
