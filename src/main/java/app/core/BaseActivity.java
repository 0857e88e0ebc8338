/*
 * Base of the launcher's full-screen activities. It runs the idle timer of the aerial screensaver:
 * every key or touch re-arms it, and after aerialDelay minutes without input AerialLaunchTask
 * starts AerialActivity. The delay comes from the "home" preferences and follows their changes
 * through a PrefChangeListener.
 */
package app.core;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public abstract class BaseActivity extends Activity {
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The "home" preferences, fetched on first use. */
    public SharedPreferences prefs;
    /** Minutes without input before the screensaver starts; 0 turns it off. */
    public int aerialDelay;
    /** True while the idle timer is armed. */
    public boolean aerialEnabled;
    public final AerialLaunchTask aerialTask = new AerialLaunchTask(this, (byte) 0);
    public final PrefChangeListener prefsListener = new PrefChangeListener(this, (byte) 3);

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        SharedPreferences sharedPreferences = getSharedPreferences("home", 0);
        this.prefs = sharedPreferences;
        this.aerialDelay = Integer.parseInt(AerialDelayPrefs.getAerialDelay(sharedPreferences));
        sharedPreferences.registerOnSharedPreferenceChangeListener(this.prefsListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        applyDelayChange();
    }

    @Override
    public void onPause() {
        this.mainHandler.removeCallbacks(this.aerialTask);
        this.aerialEnabled = false;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        this.mainHandler.removeCallbacks(this.aerialTask);
        this.prefs.unregisterOnSharedPreferenceChangeListener(this.prefsListener);
        super.onDestroy();
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        applyDelayChange();
    }

    /** Re-arms the idle timer with the current delay, or stops it when the delay is 0. */
    public final void applyDelayChange() {
        this.mainHandler.removeCallbacks(this.aerialTask);
        this.aerialEnabled = this.aerialDelay > 0;
        if (this.aerialEnabled) {
            this.mainHandler.postDelayed(this.aerialTask, this.aerialDelay * 60000L);
        }
    }

    /** A delay change that arrived off the main thread, applied on it. */
    public final void handleDelayedCallback() {
        applyDelayChange();
    }

    /** Runs just before the screensaver starts; the timer stays off until the next input. */
    public void onAerialLaunch() {
        this.aerialEnabled = false;
    }
}
