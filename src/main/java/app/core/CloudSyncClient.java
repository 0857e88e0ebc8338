/*
 * Sends authenticated JSON requests to a fixed cloud-sync endpoint for an activated device. The
 * constructor keeps a snapshot of the activation token. isActivated compares that snapshot with
 * the stored token and asks ActivationManager. request calls requireActivated before connecting, just
 * before sending a body and after reading the reply, so a token change during the call aborts it.
 * request picks one of four URLs from flag bits, adds the guard's signature and device headers,
 * caps body and reply sizes and turns bad status codes into SizeException. Any throwable,
 * checked or not, is rethrown through sneakyThrow.
 */
package app.core;

import android.content.Context;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import ru.brivotra.launcher.RedeskGuard;

public final class CloudSyncClient {
    public final Context context;
    public final String deviceId;
    public final String token;

    public CloudSyncClient(Context context, String deviceId) {
        this.context = context;
        this.deviceId = deviceId;
        String storedToken = context.getApplicationContext().getSharedPreferences("reelo_activation", 0).getString("token", "");
        // A missing token becomes "", which isActivated treats as blank.
        this.token = storedToken != null ? storedToken : "";
    }

    public static JSONObject request(CloudSyncClient client, String slot, JSONObject body, int defaults) throws IOException, SizeException, JSONException {
        try {
            // defaults is a bit mask: bit 1 drops slot, bit 4 drops body, clearing bit 2 selects
            // the base URL and clearing bit 8 selects the key URL.
            if ((defaults & 1) != 0) {
                slot = null;
            }
            boolean useBaseUrl = (defaults & 2) == 0;
            if ((defaults & 4) != 0) {
                body = null;
            }
            boolean withKey = (defaults & 8) == 0;
            Context context = client.context;
            client.requireActivated();
            // The base URL and the slot URL take no body, and the key URL needs one; so the base
            // URL needs bit 8 set, and a POST without the key goes only to the slotless URL.
            if (body != null && (useBaseUrl || slot != null)) {
                Checks.fail("Check failed.");
                return null;
            }
            if (withKey && body == null) {
                Checks.fail("Check failed.");
                return null;
            }
            String url;
            if (useBaseUrl) {
                url = "https://nimbo.example/launcher/cloud-sync";
            } else if (withKey) {
                url = "https://nimbo.example/launcher/cloud-sync?encrypted=1&platform=android&key=1";
            } else if (slot == null) {
                url = "https://nimbo.example/launcher/cloud-sync?encrypted=1&platform=android";
            } else {
                // The slot is validated before it is appended to the query.
                Validation.checkSlot(slot);
                url = "https://nimbo.example/launcher/cloud-sync?encrypted=1&platform=android&slot=".concat(slot);
            }
            RedeskGuard guard = RedeskGuard.INSTANCE;
            String signature = guard.getApkSignature(context);
            // A blank signature aborts before any connection is opened.
            if (StringUtils.isBlank(signature)) {
                throw new SizeException("\u0423\u0441\u0442\u0430\u043d\u043e\u0432\u0438\u0442\u0435 \u043e\u0444\u0438\u0446\u0438\u0430\u043b\u044c\u043d\u044b\u0439 Redesk \u0441 nimbo.example/launcher");
            }
            HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
            RedeskGuard.applyPinnedSocketFactory(connection);
            connection.setInstanceFollowRedirects(false);
            connection.setRequestMethod(body == null ? "GET" : "POST");
            connection.setConnectTimeout(9000);
            connection.setReadTimeout(25000);
            connection.setUseCaches(false);
            // The token is the constructor's snapshot, which isActivated has just checked against
            // the stored value.
            connection.setRequestProperty("Authorization", "Bearer ".concat(client.token));
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Cache-Control", "no-store");
            connection.setRequestProperty("X-Redesk-Sig", signature);
            connection.setRequestProperty("X-Redesk-Device", RedeskGuard.getDeviceId(context));
            String model = Build.MODEL;
            connection.setRequestProperty("User-Agent",
                    "NimboAndroidTV Redesk/" + StringUtils.trim(model == null ? "" : model).toString());
            try {
                int maxBytes = 25165824;
                if (body != null) {
                    byte[] bytes = body.toString().getBytes(TextCharsets.UTF_8);
                    // The body is capped at the same 25165824 bytes as the default reply cap.
                    if (bytes.length > 25165824) {
                        throw new IllegalStateException("Check failed.");
                    }
                    connection.setDoOutput(true);
                    connection.setFixedLengthStreamingMode(bytes.length);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    // Activation is checked again just before the body is sent.
                    client.requireActivated();
                    try (OutputStream outputStream = connection.getOutputStream()) {
                        outputStream.write(bytes);
                    }
                }
                int responseCode = connection.getResponseCode();
                // The guard checks the response before its status code is interpreted.
                guard.verifyServerCertificates(connection);
                if (responseCode == 401 || responseCode == 403) {
                    throw new SizeException("\u041f\u0440\u043e\u0432\u0435\u0440\u044c\u0442\u0435 \u043f\u043e\u0434\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u0435 Nimbo+.");
                }
                if (responseCode == 409) {
                    throw new SizeException("\u041a\u043e\u043f\u0438\u044f \u0438\u0437\u043c\u0435\u043d\u0438\u043b\u0430\u0441\u044c. \u041e\u0431\u043d\u043e\u0432\u0438\u0442\u0435 \u0441\u043f\u0438\u0441\u043e\u043a \u0438 \u043f\u043e\u0432\u0442\u043e\u0440\u0438\u0442\u0435.");
                }
                if (responseCode == 413) {
                    throw new SizeException("\u041e\u0431\u044a\u0451\u043c \u043a\u043e\u043f\u0438\u0438 \u043f\u0440\u0435\u0432\u044b\u0448\u0430\u0435\u0442 16 \u041c\u0411.");
                }
                // Every status outside 200–299 fails, and its code is included in the message.
                if (200 > responseCode || responseCode >= 300) {
                    throw new SizeException("\u041e\u0431\u043b\u0430\u043a\u043e \u043d\u0435\u0434\u043e\u0441\u0442\u0443\u043f\u043d\u043e ("
                            + responseCode
                            + "). \u041f\u043e\u043f\u0440\u043e\u0431\u0443\u0439\u0442\u0435 \u043f\u043e\u0437\u0436\u0435.");
                }
                // Response size limit depends on the kind of request.
                if (withKey) {
                    // Key replies are capped at 4096 bytes, slotless list replies at 262144, and
                    // base or slot replies keep 25165824.
                    maxBytes = 4096;
                } else if (!useBaseUrl && slot == null) {
                    maxBytes = 262144;
                }
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                try (InputStream inputStream = connection.getInputStream()) {
                    byte[] buffer = new byte[16384];
                    while (true) {
                        int read = inputStream.read(buffer);
                        if (read < 0) {
                            break;
                        }
                        // The check comes before the write, so the buffer never exceeds the cap;
                        // e.g. with 4096, holding 4000 and reading 200 throws.
                        if (stream.size() + read > maxBytes) {
                            throw new IllegalStateException("Check failed.");
                        }
                        stream.write(buffer, 0, read);
                    }
                }
                // A reply read after the activation changed is discarded.
                client.requireActivated();
                return new JSONObject(stream.toString("UTF-8"));
            } finally {
                // The connection is released on success and on every exception.
                connection.disconnect();
            }
        } catch (Throwable thrown) {
            // Every throwable, including the IllegalStateException size failures, leaves
            // unchanged.
            throw sneakyThrow(thrown);
        }
    }

    public final void requireActivated() {
        try {
            if (!isActivated()) {
                throw new SizeException("\u041f\u0440\u043e\u0444\u0438\u043b\u044c \u0438\u043b\u0438 \u043f\u043e\u0434\u043f\u0438\u0441\u043a\u0430 \u0438\u0437\u043c\u0435\u043d\u0438\u043b\u0438\u0441\u044c. \u041e\u0442\u043a\u0440\u043e\u0439\u0442\u0435 \u043e\u0431\u043b\u0430\u043a\u043e \u0437\u0430\u043d\u043e\u0432\u043e.");
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final boolean isActivated() {
        String token = this.token;
        // True only for a non-blank snapshot token that still equals the stored token on a device
        // whose activation ActivationManager verifies.
        if (!StringUtils.isBlank(token)) {
            Context context = this.context;
            String storedToken = context.getApplicationContext().getSharedPreferences("reelo_activation", 0).getString("token", "");
            if (token.equals(storedToken != null ? storedToken : "")) {
                if (ActivationManager.verifyActivation(context)) {
                    return true;
                }
            }
        }
        return false;
    }

    // Rethrows any throwable unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased, so the cast is not checked at run time; the RuntimeException return type
        // only lets callers write throw before the call.
        throw (T) thrown;
    }
}
