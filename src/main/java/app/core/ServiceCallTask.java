/*
 * Runnable that finishes a smart-home request in one of two modes chosen by the constructor. Mode
 * 0 posts a JSON body to a service endpoint on the configured server. It then refreshes the cached
 * entity states if the server and token are unchanged, and always notifies listeners, the callback
 * and the ValueProvider. Mode 1 applies the outcome of a device command and an optional state
 * refresh to CloudClient, showing a toast on error. Both modes drop results whose stamp or
 * generation no longer matches the current one.
 */
package app.core;

import android.content.Context;
import android.widget.Toast;

import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public final class ServiceCallTask implements Runnable {
    /**
     * 0 means a service call and 1 means applying a command result; the mode decides how run casts
     * target, payload and body.
     */
    public final byte mode;
    /**
     * This stamp is captured when the task is built. Mode 0 compares it with
     * SettingsHelper.refreshStamp, and mode 1 compares it with CloudClient.generation.
     */
    public final long timestamp;
    public final ResultCallback2 callback;
    public final Object target;
    public final Serializable payload;
    public final Object body;
    public final Context context;

    public ServiceCallTask(ResultCallback2 resultCallback2, ValueProvider valueProvider, Context context, long j, String str, JSONObject jSONObject) {
        this.mode = (byte) 0;
        this.timestamp = j;
        this.callback = resultCallback2;
        this.target = valueProvider;
        this.context = context;
        this.payload = str;
        this.body = jSONObject;
    }

    public ServiceCallTask(long j, ResultCallback2 resultCallback2, SmartEntity smartEntity, Serializable serializable, Result2 result2, Context context) {
        this.mode = (byte) 1;
        this.timestamp = j;
        this.callback = resultCallback2;
        this.target = smartEntity;
        this.payload = serializable;
        this.body = result2;
        this.context = context;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                ResultCallback2 resultCallback2 = this.callback;
                ValueProvider valueProvider = (ValueProvider) this.target;
                Context context = this.context;
                long j = this.timestamp;
                String str = (String) this.payload;
                JSONObject json = (JSONObject) this.body;
                Set set = SettingsHelper.supportedDomains;
                Object outcome;
                try {
                    String serverUrl = SettingsHelper.getServerUrl(context);
                    String token = SettingsHelper.getTokenFor(context, serverUrl);
                    boolean lanBypass = context.getApplicationContext().getSharedPreferences("smarthome", 0).getBoolean("lanBypass", false);
                    // A blank token or a changed refresh stamp aborts the call; the exception is
                    // caught below and reported as a failure.
                    if (StringUtils.isBlank(token) || j != SettingsHelper.refreshStamp) {
                        throw new IllegalStateException("Check failed.");
                    }
                    HttpURLConnection connection = SettingsHelper.openConnection(context, new URL(serverUrl + "/api/services/" + str), lanBypass);
                    // Connect and read limits of 6 s and 10 s make an unreachable or silent server
                    // end the call as a failure within bounded time.
                    connection.setConnectTimeout(6000);
                    connection.setReadTimeout(10000);
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Authorization", "Bearer ".concat(token));
                    connection.setRequestProperty("Content-Type", "application/json");
                    try {
                        OutputStream outputStream = connection.getOutputStream();
                        try {
                            String string = json.toString();
                            string.getClass();
                            Charset charset = StandardCharsets.UTF_8;
                            charset.getClass();
                            byte[] bytes = string.getBytes(charset);
                            bytes.getClass();
                            outputStream.write(bytes);
                        } catch (Throwable writeError) {
                            try {
                                throw writeError;
                            } finally {
                                CloseableUtils.closeFinally(outputStream, writeError);
                            }
                        }
                        outputStream.close();
                        int responseCode = connection.getResponseCode();
                        // Only a 2xx response counts as success; for example, 401 or 500 throws
                        // and the call is reported as false.
                        if (200 > responseCode || responseCode >= 300) {
                            throw new IllegalStateException("Check failed.");
                        }
                    } catch (Throwable requestError) {
                        // The connection is disconnected on every path, and on this path before
                        // rethrowing.
                        connection.disconnect();
                        throw requestError;
                    }
                    connection.disconnect();
                    // Refresh the cached states only while the server and token used for the call are still current
                    if (SettingsHelper.isSyncEnabled(context) && SettingsHelper.getServerUrl(context).equals(serverUrl) && StringUtils2.areEqual(SettingsHelper.getToken(context), token)) {
                        Object states;
                        try {
                            states = SettingsHelper.fetchStates(context, serverUrl, token, lanBypass);
                        } catch (Throwable fetchError) {
                            // A failed refresh stays local here, so the service call itself still
                            // counts as succeeded.
                            states = new Failure(fetchError);
                        }
                        if (!(states instanceof Failure)) {
                            List list = (List) states;
                            // The check is repeated after the fetch because settings may change
                            // while the fetch runs; a stale result is dropped rather than cached.
                            if (SettingsHelper.isSyncEnabled(context) && SettingsHelper.getServerUrl(context).equals(serverUrl) && StringUtils2.areEqual(SettingsHelper.getToken(context), token)) {
                                SettingsHelper.cachedStates = list;
                                SettingsHelper.connectionStatus = "ok";
                            }
                        }
                    }
                    outcome = Unit.INSTANCE;
                } catch (Throwable error) {
                    outcome = new Failure(error);
                }
                // Listeners, the callback and valueProvider.complete run whatever the outcome, so
                // the provider is completed once per run.
                boolean succeeded = !(outcome instanceof Failure);
                SettingsHelper.notifyListeners();
                resultCallback2.onResult(Boolean.valueOf(succeeded));
                valueProvider.complete();
                return;
            }
            default: {
                long generation = this.timestamp;
                ResultCallback2 resultCallback = this.callback;
                SmartEntity smartEntity = (SmartEntity) this.target;
                Serializable serializable = this.payload;
                Result2 result2 = (Result2) this.body;
                Context context = this.context;
                // A changed generation means the repository moved on while the command ran, so
                // false is reported and nothing is applied.
                if (generation != CloudClient.generation) {
                    resultCallback.onResult(Boolean.FALSE);
                } else {
                    // The entity leaves the in-flight set before anything else, so a new command
                    // for it is no longer blocked by this one.
                    CloudClient.inFlightIds.remove(smartEntity.id);
                    // The command's own failure takes precedence; the refresh failure held in
                    // result2 is used only when the command succeeded.
                    Throwable error = Result2.exceptionOrNull(serializable);
                    if (error == null && result2 != null) {
                        error = Result2.exceptionOrNull(result2.value);
                    }
                    // A NotAllowedException or a suppressed UI skips all state changes and reports
                    // false.
                    if (!(error instanceof NotAllowedException) && !Prefs.isUiSuppressed(context)) {
                        if (error != null) {
                            if (error instanceof AuthException) {
                                CloudClient.signOut(context);
                            }
                            CloudClient.lastError = CloudClient.errorMessage(error);
                            // If the command succeeded but the refresh failed, a fixed message is
                            // shown instead of the described error.
                            Toast.makeText(context, !(serializable instanceof Failure) ? "Команда отправлена. Состояние не обновилось" : CloudClient.lastError, 1).show();
                        } else {
                            // With no refresh result, the device list becomes empty rather than
                            // keeping the old entries.
                            List list = null;
                            if (result2 != null) {
                                Object value = result2.value;
                                if (!(value instanceof Failure)) {
                                    list = (List) value;
                                }
                            }
                            if (list == null) {
                                list = EmptyList.INSTANCE;
                            }
                            CloudClient.devices = list;
                            CloudClient.lastError = "";
                        }
                        SettingsHelper.notifyListeners();
                        // The reported result reflects only the command: a command that succeeded
                        // with a failed refresh still reports true.
                        resultCallback.onResult(Boolean.valueOf(!(serializable instanceof Failure)));
                        return;
                    }
                    resultCallback.onResult(Boolean.FALSE);
                }
                return;
            }
        }
    }
}
