/*
 * When run, opens a screen chosen by kind: 0 and 1 open MainActivity with the "page" extra set to
 * "HOME" or "REELO", 2 opens SettingsActivity, and any other value opens the system settings
 * action. Every launch goes through Navigator.launchIntent together with the stored
 * callback, and run always returns Unit.INSTANCE.
 */
package app.core;

import android.content.Context;
import android.content.Intent;

import ru.brivotra.launcher.MainActivity;
import ru.brivotra.launcher.SettingsActivity;

public final class NavigateTask implements ValueProvider {
    public final byte kind;
    public final ValueProvider callback;
    public final Context context;

    /**
     * Without an explicit kind the task uses 3, which falls to the default branch and opens system
     * settings.
     */
    public NavigateTask(Context context, ValueProvider valueProvider) {
        this.kind = (byte) 3;
        this.callback = valueProvider;
        this.context = context;
    }

    public NavigateTask(Context context, ValueProvider valueProvider, byte b) {
        this.kind = b;
        this.context = context;
        this.callback = valueProvider;
    }

    @Override
    public Object getValue() {
        byte b = this.kind;
        ValueProvider value = this.callback;
        Object obj = Unit.INSTANCE;
        Context context = this.context;
        switch (b) {
            case 0:
                Intent putExtra = new Intent(context, MainActivity.class).putExtra("page", "HOME");
                Navigator.launchIntent(value, context, putExtra);
                return obj;
            case 1:
                Intent putExtra2 = new Intent(context, MainActivity.class).putExtra("page", "REELO");
                Navigator.launchIntent(value, context, putExtra2);
                return obj;
            case 2:
                Navigator.launchIntent(value, context, new Intent(context, SettingsActivity.class));
                return obj;
            default:
                Navigator.launchIntent(value, context, new Intent("android.settings.SETTINGS"));
                return obj;
        }
    }
}
