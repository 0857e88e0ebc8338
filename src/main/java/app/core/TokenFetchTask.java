/*
 * Exchanges an authorization code for an access token on a background thread, then loads the
 * device list with that token. The token request is built by `account.buildTokenBody(code)` and
 * posted to the OAuth token endpoint. The response must contain a non-blank token and, if it lists
 * scopes, both required device scopes. Under the `CloudClient` lock the result is thrown away
 * if the repository's generation has moved on or the flags block it. Otherwise the token is
 * encrypted and paired with the devices. Success or failure is always delivered on the main
 * handler through a `ConnectTask`.
 */
package app.core;

import android.content.Context;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public final class TokenFetchTask implements Runnable {
    public final YandexOAuth account;
    public final String code;
    /**
     * The repository generation at the time the task was created. A different value at the end
     * means a newer attempt replaced this one.
     */
    public final long generation;
    public final Context context;
    public final SettingsStringAction callback;

    public TokenFetchTask(YandexOAuth yandexOAuth, String str, long j, Context context, SettingsStringAction tokenCallback) {
        this.account = yandexOAuth;
        this.code = str;
        this.generation = j;
        this.context = context;
        this.callback = tokenCallback;
    }

    @Override
    public final void run() {
        YandexOAuth account = this.account;
        String code = this.code;
        long generation = this.generation;
        Context ctx = this.context;
        SettingsStringAction callback = this.callback;
        CloudClient iot = CloudClient.INSTANCE;
        Serializable result;
        try {
            JSONObject jwtToken = CloudClient.httpRequestDefaults(2, "https://oauth.yandex.ru/token", null, account.buildTokenBody(code));
            String token = jwtToken.getString("access_token");
            if (StringUtils.isBlank(token)) {
                throw new EmptyTokenException();
            }
            String scope = jwtToken.optString("scope");
            List scopes = StringUtils.split(scope, new char[]{' '});
            // Required scopes are only checked when the response lists at least one non-blank scope.
            scopeCheck: {
                if (!scopes.isEmpty()) {
                    Iterator it = scopes.iterator();
                    // Skips blank entries. If the list runs out with only blanks, control leaves
                    // the block and no scope check is made. For example, "iot:view iot:control"
                    // passes, while "iot:view" alone fails with 403.
                    do {
                        if (!it.hasNext()) {
                            break scopeCheck;
                        }
                    } while (StringUtils.isBlank((String) it.next()));
                    if (!scopes.containsAll(ArrayUtils2.asList(new String[]{"iot:view", "iot:control"}))) {
                        throw new ErrorCodeException2(403, false);
                    }
                }
            }
            // The devices are fetched before taking the lock, so the network call never blocks
            // other users of the repository.
            List fetchDevices = CloudClient.fetchDevices(token);
            synchronized (iot) {
                // A changed generation, or either flag being set, turns this result into a
                // `StreamException` failure. A stale or cancelled attempt therefore never stores
                // or reports a token.
                if (generation != CloudClient.generation || StringUtils2.isRevoked || StringUtils2.isPaused) {
                    throw new StreamException();
                }
                String encryptToken = CloudClient.encryptToken(token, false);
                result = new Pair2(encryptToken, fetchDevices);
            }
        } catch (Throwable exception) {
            // Every error is caught here, including the blank-token and scope checks, so the
            // callback always gets exactly one result.
            result = new Failure(exception);
        }
        // The generation goes along with the result, so it can still be compared on the main
        // thread.
        CloudClient.mainHandler.post(new ConnectTask(generation, ctx, callback, result));
    }
}
