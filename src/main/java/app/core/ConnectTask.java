/*
 * Applies the result of a background device request to CloudClient, but only while requestId
 * still equals CloudClient.generation, so a newer request makes older results inert. Kind 0
 * stores the device list or an error message, clears stored access on an AuthException, notifies
 * SettingsHelper listeners and then always runs the ValueProvider. Kind 1 completes an account
 * connection: it saves the access string and device list, refreshes doorbells, notifies listeners
 * and sends the error text or the default message to the SettingsStringAction, or sends a
 * cancellation text when the request is stale or a session already exists. Kinds 2 and 3 connect
 * Home Assistant or the ad blocker with what was typed in the settings and show the outcome there.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.Serializable;
import java.util.List;

import app.core.Pair2;
import app.core.Failure;
import app.core.Result2;

public final class ConnectTask implements Runnable {
    /**
     * Branch selector fixed by the constructor used: 0 for a device-list result, 1 for a
     * connection result.
     */
    public final byte kind;
    public final long requestId;
    public final Context context;
    /**
     * Holds the raw result for kind 0 and the SettingsStringAction for kind 1; secondary holds the
     * ValueProvider or the Serializable outcome respectively.
     */
    public final Object primary;
    public final Object secondary;
    /** The settings screen that hears the outcome of a server connection (kinds 2 and 3), else null. */
    public ru.brivotra.launcher.SettingsActivity activity;

    @Override // java.lang.Runnable
    public final void run() {
        byte b = this.kind;
        String str = "";
        long requestId = this.requestId;
        switch (b) {
            case 0:
                Object result = this.primary;
                ValueProvider valueProvider = (ValueProvider) this.secondary;
                Context callerContext = this.context;
                // A stale generation skips every repository write, but the provider below still
                // runs.
                if (requestId == CloudClient.generation) {
                    // Any result that is not an Failure replaces the device list and resets lastError;
                    // an Failure leaves the previous list in place.
                    if (!(result instanceof Failure)) {
                        CloudClient.devices = (List) result;
                        CloudClient.lastError = str;
                    }
                    Throwable error = Result2.exceptionOrNull(result);
                    if (error != null) {
                        // An AuthException also wipes stored access through clearAccess before the
                        // message is recorded.
                        if (error instanceof AuthException) {
                            CloudClient.signOut(callerContext);
                        }
                        CloudClient.lastError = CloudClient.errorMessage(error);
                    }
                    SettingsHelper.notifyListeners();
                }
                valueProvider.provide();
                return;
            case 2:
            case 3:
                connectServer();
                return;
            default:
                Context context = this.context;
                SettingsStringAction callback = (SettingsStringAction) this.primary;
                Serializable outcome = (Serializable) this.secondary;
                if (requestId == CloudClient.generation) {
                    // Once a session exists the outcome is discarded and the cancellation text is
                    // sent instead.
                    if (!Prefs.hasSession(context)) {
                        if (!(outcome instanceof Failure)) {
                            Pair2 pair = (Pair2) outcome;
                            String access = (String) pair.first;
                            List list = (List) pair.second;
                            Context applicationContext = context.getApplicationContext();
                            // Writes to the application context's "alice" preferences; apply()
                            // stores the access string asynchronously.
                            SharedPreferences.Editor edit = applicationContext.getSharedPreferences("alice", 0).edit();
                            edit.putString("access", access).apply();
                            CloudClient.devices = list;
                            CloudClient.lastError = str;
                            DoorbellHelper.refreshDoorbells(context);
                            SettingsHelper.notifyListeners();
                        }
                        Throwable error2 = Result2.exceptionOrNull(outcome);
                        // With no Throwable, str keeps its initial value, so a success sends the
                        // callback the same value lastError is reset to.
                        String describeError = error2 != null ? CloudClient.errorMessage(error2) : null;
                        if (describeError != null) {
                            str = describeError;
                        }
                        callback.accept(str);
                        return;
                    }
                }
                callback.accept("Подключение отменено");
                return;
        }
    }

    public ConnectTask(long requestId, Object result, ValueProvider valueProvider, Context context) {
        this.kind = (byte) 0;
        this.requestId = requestId;
        this.primary = result;
        this.secondary = valueProvider;
        this.context = context;
    }

    public ConnectTask(long requestId, Context context, SettingsStringAction settingsStringAction, Serializable serializable) {
        this.kind = (byte) 1;
        this.requestId = requestId;
        this.context = context;
        this.primary = settingsStringAction;
        this.secondary = serializable;
    }

    /**
     * A connection typed in the settings, run on the activity's ioExecutor: service 1 is Home
     * Assistant (address and token, kind 2), service 2 the ad blocker (address and password of
     * Pi-hole or AdGuard Home, kind 3).
     */
    public ConnectTask(Context context, String address, String secret, ru.brivotra.launcher.SettingsActivity activity, byte service) {
        this.kind = (byte) (service + 1);
        this.requestId = 0L;
        this.context = context;
        this.primary = address;
        this.secondary = secret;
        this.activity = activity;
    }

    /** Connects the server (the helpers save it once it answers) and shows the outcome in the status line. */
    private void connectServer() {
        String address = (String) this.primary;
        String secret = (String) this.secondary;
        boolean homeAssistant = this.kind == 2;
        String error = homeAssistant ? SettingsHelper.connect(this.context, address, secret)
                : PiHoleClient.connectToServer(this.context, address, "", secret);
        String name = homeAssistant ? "Home Assistant" : "Блокировщик";
        String status = error.length() == 0 ? name + " подключён" : name + ": " + error;
        ru.brivotra.launcher.SettingsActivity activity = this.activity;
        activity.runOnUiThread(() -> {
            if (!activity.isDestroyed() && !activity.isFinishing()) {
                activity.accessStatus = status;
                activity.showSection();
            }
        });
    }
}
