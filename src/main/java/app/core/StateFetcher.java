/*
 * Fetches one entity's state over HTTP from the stored server and can stop its background work.
 * fetchState builds the URL from the server base and the entity id and sends a bearer token. It
 * returns the parsed JSON only after checking the status code and that the reply names the same
 * entity, and each failed check throws IllegalStateException. stop sets the stopped flag,
 * interrupts the registered threads and closes the socket on the I/O executor.
 */
package app.core;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class StateFetcher {
    public final Context context;
    public final List servers;
    public final BiAction listener;
    public final ArrayList threads;
    public volatile Socket socket;
    public volatile boolean stopped;

    public StateFetcher(Context context, List servers, BiAction listener) {
        this.context = context;
        this.servers = servers;
        this.listener = listener;
        this.threads = new ArrayList<>();
    }

    public final JSONObject fetchState(String entityId) throws IOException, JSONException {
        Set set = SettingsHelper.supportedDomains;
        Context context = this.context;
        String baseUrl = SettingsHelper.getServerUrl(context);
        // For an id of light.kitchen the path is the base URL followed by
        // /api/states/light.kitchen.
        String urlString = TextFormat.join(baseUrl, "/api/states/", entityId);
        URL url = new URL(urlString);
        HttpURLConnection conn = SettingsHelper.openConnection(context, url);
        try {
            // Redirects are refused and caching is off, so only a direct 200 from the server is
            // accepted. Connecting waits at most 3 s and reading at most 4 s.
            conn.setInstanceFollowRedirects(false);
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(4000);
            conn.setUseCaches(false);
            String token = SettingsHelper.getTokenFor(context, baseUrl);
            // A blank token aborts before the request is sent.
            if (StringUtils.isBlank(token)) {
                throw new IllegalStateException("Check failed.");
            }
            conn.setRequestProperty("Authorization", "Bearer ".concat(token));
            if (conn.getResponseCode() != 200) {
                throw new IllegalStateException("Check failed.");
            }
            InputStream body = conn.getInputStream();
            body.getClass();
            Charset charset = Charsets.UTF_8;
            InputStreamReader inputStreamReader = new InputStreamReader(body, charset);
            BufferedReader reader = new BufferedReader(inputStreamReader, 8192);
            String stateJson;
            try {
                stateJson = MathUtils2.readText(reader);
            } catch (Throwable failure) {
                // Closes the reader before the read failure is rethrown
                CloseUtils.closeFinally(reader, failure);
                throw failure;
            }
            reader.close();
            JSONObject json = new JSONObject(stateJson);
            // Rejects a reply for a different entity; a missing entity_id gives an empty string
            // and also fails.
            if (!StringUtils2.equal(json.optString("entity_id"), entityId)) {
                throw new IllegalStateException("Check failed.");
            }
            return json;
        } finally {
            // The connection is released on every path, including the thrown checks.
            conn.disconnect();
        }
    }

    public final void stop() {
        stopped = true;
        ArrayList threads = this.threads;
        int size = threads.size();
        for (int i = 0; i < size; i++) {
            Thread item = (Thread) threads.get(i);
            item.interrupt();
        }
        Socket s = socket;
        if (s != null) {
            // Closing the socket is handed to the I/O executor, so stop itself does no socket I/O.
            Runnable task = new SessionCloseTask(this, s, (byte) 14);
            AppExecutors.ioExecutor.execute(task);
        }
    }
}
