/*
 * Requests an activation session in the background, then hands the outcome to ActivationStatusTask
 * on the given handler. It posts a JSON body with a device name built from Build.MODEL. It reads
 * the session id and code from the reply and clamps the interval and ttl. Any exception, including
 * network and parse errors, becomes a Failure, so the status task always runs.
 */
package app.core;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public final class ActivationRequestTask implements Runnable {
    public final Handler handler;
    public final BooleanHolder session;
    public final int requestId;
    public final MutableInt state;
    public final Holder target;
    public final TextView statusText;
    public final ArrayList tiles;
    public final View container;
    public final Activity activity;
    public final TextView hintText;
    public final ImageView logo;
    public final BooleanHolder fallbackSession;
    public final Holder pendingAction;
    public final Holder retryAction;

    public ActivationRequestTask(Handler handler, BooleanHolder session, int requestId, MutableInt state, Holder target, TextView statusText, ArrayList tiles, View container, Activity activity, TextView hintText, ImageView logo, BooleanHolder fallbackSession, Holder pendingAction, Holder retryAction) {
        this.handler = handler;
        this.session = session;
        this.requestId = requestId;
        this.state = state;
        this.target = target;
        this.statusText = statusText;
        this.tiles = tiles;
        this.container = container;
        this.activity = activity;
        this.hintText = hintText;
        this.logo = logo;
        this.fallbackSession = fallbackSession;
        this.pendingAction = pendingAction;
        this.retryAction = retryAction;
    }

    @Override
    public final void run() {
        Object result;
        try {
            String model = Build.MODEL;
            // A null model is treated as empty. The fixed prefix plus the trimmed model is cut to
            // 48 characters by StringUtils.take.
            String deviceName = StringUtils.take(48, "Redesk \u00b7 " + StringUtils.trimmed(model == null ? "" : model).toString());
            String body = new JSONObject().put("name", deviceName).toString();
            String response = ActivationManager.postJson("https://launcher.example/control/v1/sync/activate", body);
            JSONObject object = new JSONObject(response);
            String sessionId = object.optString("session");
            String code = object.optString("code");
            String trimmedCode = StringUtils.trimmed(code).toString();
            // Locale.ROOT keeps the upper-casing the same on every device, whatever the user's
            // language.
            String upperCode = trimmedCode.toUpperCase(Locale.ROOT);
            // A reply without a session or without a code is handled as a failure, not as a
            // session with blank fields.
            if (sessionId.length() == 0 || upperCode.length() == 0) {
                throw new IllegalStateException("\u041f\u0443\u0441\u0442\u043e\u0439 \u043e\u0442\u0432\u0435\u0442 \u0441\u0435\u0440\u0432\u0435\u0440\u0430 \u0430\u043a\u0442\u0438\u0432\u0430\u0446\u0438\u0438");
            }
            // The interval defaults to 3 and is kept between 2 and 10, so 1 becomes 2 and 30
            // becomes 10.
            int interval = MathUtils2.clamp(object.optInt("interval", 3), 2, 10);
            // The ttl defaults to 600 and is kept between 60 and 1800.
            int ttl = MathUtils2.clamp(object.optInt("ttl", 600), 60, 1800);
            result = new Session(interval, ttl, sessionId, upperCode);
        } catch (Throwable e) {
            result = new Failure(e);
        }
        BooleanHolder session = this.session;
        int requestId = this.requestId;
        MutableInt state = this.state;
        Holder holder = this.target;
        TextView textView = this.statusText;
        ArrayList arrayList = this.tiles;
        View view = this.container;
        Activity activity = this.activity;
        TextView textView2 = this.hintText;
        Handler handler = this.handler;
        ImageView imageView = this.logo;
        BooleanHolder fallbackSession = this.fallbackSession;
        Holder holder2 = this.pendingAction;
        Holder holder3 = this.retryAction;
        // The same handler is passed on so that the status task can post its own follow-up work to
        // the same thread.
        handler.post(new ActivationStatusTask(session, requestId, state, result, holder, textView, arrayList, view, activity, textView2, handler, imageView, fallbackSession, holder2, holder3));
    }
}
