/*
 * Runs one of several unrelated actions chosen by the kind byte, with target holding the object
 * the action works on. provide switches on kind and casts target to match. Most branches perform a
 * side effect and return the shared Unit.INSTANCE value, while kinds 0 and 2 and the default branch return
 * real results. Each kind must be paired with a target of the matching type, or the cast throws
 * ClassCastException.
 */
package app.core;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

import app.core.Unit;
import app.core.Failure;
import app.core.Result2;

import ru.brivotra.launcher.AerialActivity;
import ru.brivotra.launcher.RedeskVpnService;

public final class OnSpeedStop implements ValueProvider {
    public final byte kind;
    public final Object target;

    /**
     * Always selects kind 5, so provide disconnects every connection in the given list.
     */
    public OnSpeedStop(CopyOnWriteArrayList connections, RedeskVpnService service) {
        this.kind = 5;
        this.target = connections;
    }

    /**
     * Any kind outside 0 to 9 falls to the default branch, which expects a WeatherLoader target.
     */
    public OnSpeedStop(Object obj, byte b) {
        this.kind = b;
        this.target = obj;
    }

    @Override
    public final Object getValue() {
        switch (this.kind) {
            case 0: {
                AerialActivity activity = (AerialActivity) this.target;
                // Returns the boxed boolean extra, or false when the launching intent lacks it.
                return activity.getIntent().getBooleanExtra("manual", false);
            }
            case 1:
                ((AutoScrollBar) this.target).state.editMode = true;
                return Unit.INSTANCE;
            case 2:
                return ((List) this.target).iterator();
            case 3:
                ((Navigator) this.target).dismiss();
                return Unit.INSTANCE;
            case 4: {
                CameraView camera = (CameraView) this.target;
                camera.mainHandler.post(new StreamTimeoutTask(camera, (byte) 1));
                return Unit.INSTANCE;
            }
            case 5: {
                CopyOnWriteArrayList connections = (CopyOnWriteArrayList) this.target;
                // A CopyOnWriteArrayList iterates over a snapshot, so connections added or removed
                // during the loop don't disturb it. Each disconnect failure is swallowed, so the
                // rest are still disconnected.
                for (HttpURLConnection connection : (CopyOnWriteArrayList<HttpURLConnection>) connections) {
                    try {
                        connection.disconnect();
                    } catch (Throwable ignored) {
                    }
                }
                return Unit.INSTANCE;
            }
            case 6: {
                FocusFrameLayout layout = (FocusFrameLayout) this.target;
                // Removing the pending long-press callback and resetting the start time and
                // handled flag returns the layout to its idle press state.
                layout.removeCallbacks(layout.longPressRunnable);
                layout.pressStartMs = 0L;
                layout.longPressFired = false;
                return Unit.INSTANCE;
            }
            case 7:
                ((ApkUpdater) this.target).startDownload();
                return Unit.INSTANCE;
            case 8: {
                Activity activity = (Activity) this.target;
                Unit unit = Unit.INSTANCE;
                Object result;
                try {
                    // A failure is captured as an Failure wrapping the throwable instead of
                    // propagating.
                    activity.startActivity(new Intent("android.settings.WIFI_SETTINGS"));
                    result = unit;
                } catch (Throwable th) {
                    result = new Failure(th);
                }
                // Fall back to the general settings screen when Wi-Fi settings can't be opened
                if (Result2.exceptionOrNull(result) != null) {
                    try {
                        activity.startActivity(new Intent("android.settings.SETTINGS"));
                    } catch (Throwable ignored) {
                    }
                }
                // Returns Unit.INSTANCE whether or not either screen opened; a failing fallback is
                // ignored.
                return unit;
            }
            case 9:
                ((LauncherActions) this.target).setQuietMode(false);
                return Unit.INSTANCE;
            default: {
                WeatherLoader loader = (WeatherLoader) this.target;
                SharedPreferences prefs = loader.prefs;
                Object result;
                try {
                    String report = prefs.getString("report", null);
                    if (report != null) {
                        // The auto preference, true when absent, decides whether the stored
                        // autoCity or city entry is compared.
                        WeatherCity city = prefs.getBoolean("auto", true) ? loader.loadLocation("autoCity") : loader.loadLocation("city");
                        WeatherReport parsed = WeatherJson.parseReport(new JSONObject(report));
                        result = parsed;
                        // A cached report for another city is not used
                        if (!parsed.city.equals(city)) {
                            result = null;
                        }
                    } else {
                        result = null;
                    }
                } catch (Throwable th) {
                    result = new Failure(th);
                }
                // Returns the parsed report only when one is stored, it matches the city and
                // parsing succeeded; any thrown error yields null.
                return (WeatherReport) (!(result instanceof Failure) ? result : null);
            }
        }
    }
}
