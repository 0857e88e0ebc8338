/*
 * Launches SettingsActivity with a section extra when called and returns the unit value. The kind
 * byte fixed at construction picks one of three paths: a launch skipped while the activity is
 * blocked, a direct launch that first stores a state snapshot on the activity, or a plain launch.
 */
package app.core;

import android.content.Intent;

import ru.brivotra.launcher.MainActivity;
import ru.brivotra.launcher.SettingsActivity;

/** Opens {@link SettingsActivity} at a section; {@link #kind} picks how. */
public final class SettingsOpenAction implements ValueProvider {
    public final MainActivity activity;
    public final String section;
    public final byte kind;

    public SettingsOpenAction(byte kind, String section, MainActivity activity) {
        this.activity = activity;
        this.section = section;
        this.kind = kind;
    }

    @Override
    public final Object getValue() {
        switch (kind) {
            case 0:
                // Not opened while the activity reports itself blocked.
                if (!(activity.isFinishing() || activity.isDestroyed())) {
                    activity.startActivity(new Intent(activity, SettingsActivity.class)
                            .putExtra("section", section));
                }
                break;
            case 1:
                // Saves the current state before opening the section directly.
                SavedStateSource stateSource = activity.stateSource;
                // With no state source the saved state is set to null, so an earlier snapshot is
                // never carried into this launch.
                activity.savedState = stateSource != null ? stateSource.saveState() : null;
                activity.startActivity(new Intent(activity, SettingsActivity.class)
                        .putExtra("section", section).putExtra("direct", true));
                break;
            // Any kind other than 0 or 1 launches with only the section extra and without the
            // blocking check.
            default:
                Intent i = new Intent(activity, SettingsActivity.class);
                i.putExtra("section", this.section);
                activity.startActivity(i);
                break;
        }
        // The action always returns the unit value, whichever branch ran or was skipped.
        return Unit.INSTANCE;
    }
}
