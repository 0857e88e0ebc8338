// Background work on one string. Kind 0: a token the launcher no longer uses (reset, or replaced by
// a new one) is signed out at the activation server; failures are ignored. Kind 1: the activation session the screen asked for before is
// given up at the server (a new code replaces it); failures are ignored, the session then lapses.
package app.core;

import org.json.JSONObject;

public final class StringTask implements Runnable {
    public final String value;
    public final byte kind;

    public StringTask(String value, byte kind) {
        this.value = value;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (kind == 0) {
            try {
                ActivationManager.postJson("https://launcher.example/control/v1/sync/sign-out", new JSONObject().put("token", value).toString());
            } catch (Throwable ignored) {
            }
        } else if (kind == 1) {
            try {
                ActivationManager.postJson("https://launcher.example/control/v1/sync/activate-cancel", new JSONObject().put("session", value).toString());
            } catch (Throwable ignored) {
            }
        }
    }
}
