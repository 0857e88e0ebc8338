/*
 * Sends one service call for an entity to the configured server and reports on the main thread
 * whether it worked. run() builds a POST to "/api/services/<domain>" with the JSON body
 * {"entity_id": id} and a bearer token. Just before the body is written, it checks again that the
 * request is still current and that the sync settings, server URL and token have not changed. A
 * call succeeds only on a 2xx status whose body parses as a JSON array. Every thrown error becomes
 * a Failure, which is reported as false.
 */
package app.core;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ServiceCallTask2 implements Runnable {
    public final String entityId;
    public final Context context;
    public final String baseUrl;
    public final String token;
    public final ValueProvider action;
    public final long startedAt;
    public final Doorbell config;
    public final ResultCallback2 callback;

    /**
     * The bearerToken parameter is stored in the token field.
     */
    public ServiceCallTask2(String entityId, Context context, String baseUrl, String bearerToken, ValueProvider action, long startedAt, Doorbell config, ResultCallback2 callback) {
        this.entityId = entityId;
        this.context = context;
        this.baseUrl = baseUrl;
        this.token = bearerToken;
        this.action = action;
        this.startedAt = startedAt;
        this.config = config;
        this.callback = callback;
    }

    @Override
    public final void run() {
        String entityId = this.entityId;
        Context context = this.context;
        String baseUrl = this.baseUrl;
        String token = this.token;
        ValueProvider action = this.action;
        long startedAt = this.startedAt;
        Doorbell config = this.config;
        Object result;
        try {
            String domain = Utils.domainOf(entityId);
            // A null domain throws here; the outer catch turns this into a false result instead of
            // letting it escape the thread.
            if (domain == null) {
                throw new IllegalArgumentException("Required value was null.");
            }
            HttpURLConnection connection = SettingsHelper.openConnection(context, new URL(baseUrl + "/api/services/" + domain));
            boolean success;
            try {
                // With redirects off, a 3xx response falls outside the 200–299 range and counts as
                // a failure rather than being followed.
                connection.setInstanceFollowRedirects(false);
                connection.setConnectTimeout(4000);
                connection.setReadTimeout(7000);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                String requestBody = new JSONObject().put("entity_id", entityId).toString();
                Charset charset = TextCharsets.DEFAULT;
                byte[] bytes = requestBody.getBytes(charset);
                // The declared length comes from the encoded bytes, so it matches exactly what
                // write() sends below.
                connection.setFixedLengthStreamingMode(bytes.length);
                connection.setRequestProperty("Authorization", "Bearer " + token);
                connection.setRequestProperty("Content-Type", "application/json");
                // Abort if the request is no longer current or the server settings changed meanwhile
                if (!DoorbellHelper.isStillValid(action, startedAt, context, config) || !SettingsHelper.isSyncEnabled(context) || !baseUrl.equals(SettingsHelper.getServerUrl(context)) || !StringUtils2.areEqual(token, SettingsHelper.getTokenFor(context, SettingsHelper.getServerUrl(context)))) {
                    // The check comes after setup but before the body is written, so a stale
                    // request sends no body and is reported as false through the outer catch.
                    throw new IllegalStateException("Check failed.");
                }
                OutputStream output = connection.getOutputStream();
                try {
                    output.write(bytes);
                } catch (Throwable th) {
                    // The stream is closed even when writing fails, and the original error then
                    // travels on to the outer catch.
                    CloseUtils.closeFinally(output, th);
                    throw th;
                }
                output.close();
                int responseCode = connection.getResponseCode();
                // For example, 204 with an empty body goes to the else branch, and "" fails to
                // parse as a JSONArray, so the call still reports false.
                if (200 > responseCode || responseCode >= 300) {
                    success = false;
                } else {
                    InputStream input = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(input, charset), 8192);
                    try {
                        // The response only has to parse as a JSON array
                        new JSONArray(MathUtils2.readText(reader));
                    } catch (Throwable th) {
                        CloseUtils.closeFinally(reader, th);
                        throw th;
                    }
                    reader.close();
                    success = true;
                }
            } finally {
                // Runs on success, on a non-2xx status and on any exception alike.
                connection.disconnect();
            }
            result = success;
        } catch (Throwable th) {
            result = new Failure(th);
        }
        Boolean fallback = Boolean.FALSE;
        // A Failure maps to FALSE; otherwise result holds the boxed success flag.
        boolean succeeded = (Boolean) (result instanceof Failure ? fallback : result);
        // The callback is always reached through mainHandler, so it runs on that handler's thread.
        DoorbellHelper.mainHandler.post(new ServiceCallResultTask(succeeded, context, entityId, this.callback));
    }
}
