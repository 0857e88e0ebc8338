/* Click on the home's news badge (kind 0) or news panel (kind 1): opens the news section of the settings. */
package app.core;

import android.content.Intent;
import android.view.View;

import ru.brivotra.launcher.MainActivity;
import ru.brivotra.launcher.SettingsActivity;

public final class ActivityClickListener implements View.OnClickListener {
    public final LauncherActions actions;
    public final byte kind;

    public ActivityClickListener(LauncherActions actions, byte kind) {
        this.actions = actions;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        MainActivity activity = this.actions.activity;
        activity.startActivity(new Intent(activity, SettingsActivity.class).putExtra("section", "news"));
    }
}
