// Callbacks of the home hand-over and of settings dialogs, by kind: 0 hears whether the former launcher released the home role (then the home picker opens); 1 styles a dialog's root like the launcher's other dialogs.
package app.core;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

public final class MigrationResultCallback implements ResultCallback2 {
    public final Activity activity;
    public final byte kind;

    public MigrationResultCallback(Activity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object value) {
        Activity activity = this.activity;
        switch (this.kind) {
            case 0:
                if (!BrightnessPairFactory.canPick(activity)) {
                    return Unit.INSTANCE;
                }
                if ((Boolean) value) {
                    BrightnessPairFactory.release(activity);
                } else {
                    Toast.makeText(activity, "Прежний Redesk не отдал роль домашнего экрана", 0).show();
                }
                return Unit.INSTANCE;
            default:
                ((View) value).setBackground(Prefs.createRoundedBackground(activity, -266855650, 18.0f, 0, 0.0f));
                return Unit.INSTANCE;
        }
    }
}
