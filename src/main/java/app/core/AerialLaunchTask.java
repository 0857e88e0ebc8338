/*
 * Deferred work for a BaseActivity: kind 0 opens AerialActivity, and any other kind runs the
 * activity's delayed callback.
 */
package app.core;

import android.content.Intent;

import ru.brivotra.launcher.AerialActivity;

public final class AerialLaunchTask implements Runnable {

    public final byte kind;
    public final BaseActivity activity;

    public AerialLaunchTask(BaseActivity baseActivity, byte b) {
        this.kind = b;
        this.activity = baseActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int kind = this.kind;
        BaseActivity baseActivity = this.activity;
        switch (kind) {
            case 0:
                // The launch happens only if aerial mode is enabled, the window still has focus
                // and the activity is not finishing, so a stale post does nothing. onAerialLaunch
                // runs before the new activity starts.
                if (baseActivity.aerialEnabled && baseActivity.hasWindowFocus() && !baseActivity.isFinishing()) {
                    baseActivity.onAerialLaunch();
                    baseActivity.startActivity(new Intent(baseActivity, AerialActivity.class));
                    return;
                }
                return;
            default:
                baseActivity.handleDelayedCallback();
                return;
        }
    }
}
