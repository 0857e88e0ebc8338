/*
 * Routes SharedPreferences change events to one of four reactions, chosen by the mode byte fixed
 * at construction; each reaction casts target to the type it expects. Modes 0 and 1 react only to
 * the kidsMode and pinHash keys, mode 2 reacts to every change, and any other mode reacts to
 * aerialDelay and uiRevision. In the filtered modes a null key, which Android sends when
 * preferences are cleared, also passes. A target that does not match its mode fails with
 * ClassCastException on the first event.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import java.util.Map;

import ru.brivotra.launcher.HomeButtonService;

public final class PrefChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Selects the branch in onSharedPreferenceChanged; every value other than 0, 1 and 2 takes the
     * BaseActivity branch.
     */
    public final byte mode;
    public final Object target;

    public PrefChangeListener(Object target, byte mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override // android.content.SharedPreferences.OnSharedPreferenceChangeListener
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        byte mode = this.mode;
        Object target = this.target;
        switch (mode) {
            case 0: {
                Context context = (Context) target;
                // A null key (preferences cleared) also triggers the update
                if (key != null) {
                    // The hash comparison only narrows the candidate. equals then confirms the
                    // exact key, so a different key with the same hash still returns early.
                    int hashCode = key.hashCode();
                    if (hashCode != -827725392 ? hashCode != -568912829 || !key.equals("pinHash")
                            : !key.equals("kidsMode")) {
                        return;
                    }
                }
                // The task is posted, not run directly, so it always runs on the handler's thread
                // whatever thread wrote the preference.
                DoorbellHelper.mainHandler.post(new BackgroundTask4(context, (byte) 16));
                return;
            }
            case 1: {
                CameraView imageRequest = (CameraView) target;
                if (key != null) {
                    int hashCode = key.hashCode();
                    if (hashCode != -827725392 ? hashCode != -568912829 || !key.equals("pinHash")
                            : !key.equals("kidsMode")) {
                        return;
                    }
                }
                imageRequest.networkWatcher.getValue();
                return;
            }
            case 2: {
                HomeButtonService homeButtonService = (HomeButtonService) target;
                homeButtonService.reloadOptions();
                return;
            }
            default: {
                BaseActivity baseActivity = (BaseActivity) target;
                if (key != null) {
                    int hashCode = key.hashCode();
                    if (hashCode != 887870045 ? hashCode != 1777424015 || !key.equals("uiRevision")
                            : !key.equals("aerialDelay")) {
                        return;
                    }
                }
                // The old delay is kept so the update below runs only when the parsed value
                // differs.
                int i = baseActivity.aerialDelay;
                Map defaults = AerialDelayPrefs.DELAY_LABELS;
                SharedPreferences sharedPreferences2 = baseActivity.prefs;
                // Fetches the home preferences on first use and caches them on the activity, so
                // later events reuse that instance.
                if (sharedPreferences2 == null) {
                    sharedPreferences2 = baseActivity.getSharedPreferences("home", 0);
                    baseActivity.prefs = sharedPreferences2;
                    sharedPreferences2.getClass();
                }
                // Integer.parseInt throws NumberFormatException if the stored delay is not a
                // decimal integer.
                baseActivity.aerialDelay = Integer.parseInt(AerialDelayPrefs.getAerialDelay(sharedPreferences2));
                if (baseActivity.aerialDelay != i) {
                    // Applies the change directly when StringUtils2.areEqual holds for the current and main
                    // loopers. Otherwise it hands the change to the activity's main handler as
                    // AerialLaunchTask mode 1.
                    if (StringUtils2.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
                        baseActivity.applyDelayChange();
                    } else {
                        baseActivity.mainHandler.post(new AerialLaunchTask(baseActivity, (byte) 1));
                    }
                }
                return;
            }
        }
    }
}
