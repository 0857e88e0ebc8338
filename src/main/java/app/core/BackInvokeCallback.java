/*
 * Handles the platform back gesture by forwarding it to the activity this callback was registered
 * for, with a type byte choosing the target.
 */
package app.core;

import android.window.OnBackInvokedCallback;

import java.util.Set;

import ru.brivotra.launcher.MainActivity;
import ru.brivotra.launcher.SettingsActivity;

public final class BackInvokeCallback implements OnBackInvokedCallback {
    public final byte type;
    public final BaseActivity owner;

    public BackInvokeCallback(BaseActivity owner, byte type) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public final void onBackInvoked() {
        byte type = this.type;
        BaseActivity baseActivity = this.owner;
        // Type 0 needs owner to be a MainActivity and any other value a SettingsActivity. A
        // mismatch fails with ClassCastException only when back is invoked.
        switch (type) {
            case 0:
                Pair2[] pair2Arr = MainActivity.propertyRefs;
                ((MainActivity) baseActivity).onBackPressed();
                break;
            default:
                Set set = SettingsActivity.mainSectionKeys;
                ((SettingsActivity) baseActivity).navigateBack();
                break;
        }
    }
}
