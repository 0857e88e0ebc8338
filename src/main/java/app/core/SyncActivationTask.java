/*
 * Polls a sync activation status in two stages. A type-0 task runs on the handler's thread and
 * checks the shared stop flag and generation counter; if both still allow it, it submits a type-1
 * copy to the background executor. The type-1 task sends the session id to the server, turns the
 * reply into a result object, and posts a TokenVerifyTask back to the handler with all captured
 * state. Setting stopped or changing currentGeneration makes any pending type-0 task return
 * without starting a request.
 */
package app.core;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

import org.json.JSONObject;

public final class SyncActivationTask implements Runnable {

    // 0: schedules a status check if still current; 1: performs the check.
    public final byte type;

    public final Session session;

    public final Handler handler;

    public final BooleanHolder stopped;

    public final int generation;

    public final MutableInt currentGeneration;

    public final long startedAt;

    public final Holder firstHolder;

    public final Activity activity;

    public final Holder secondHolder;

    public final BooleanHolder flag;

    public final Holder thirdHolder;

    public final int count;

    public final View view;

    public final TextView statusView;

    /**
     * Creates the type-0 scheduling task; the only difference from the other constructor is the
     * argument order, which selects the type.
     */
    public SyncActivationTask(BooleanHolder stopped, int generation, MutableInt currentGeneration, Session session, Handler handler, long startedAt, Holder firstHolder, Activity activity, Holder secondHolder, BooleanHolder flag, Holder thirdHolder, int count, View view, TextView statusView) {
        this.type = (byte) 0;
        this.stopped = stopped;
        this.generation = generation;
        this.currentGeneration = currentGeneration;
        this.session = session;
        this.handler = handler;
        this.startedAt = startedAt;
        this.firstHolder = firstHolder;
        this.activity = activity;
        this.secondHolder = secondHolder;
        this.flag = flag;
        this.thirdHolder = thirdHolder;
        this.count = count;
        this.view = view;
        this.statusView = statusView;
    }

    /**
     * Creates the type-1 network-check task.
     */
    public SyncActivationTask(Session session, Handler handler, BooleanHolder stopped, int generation, MutableInt currentGeneration, long startedAt, Holder firstHolder, Activity activity, Holder secondHolder, BooleanHolder flag, Holder thirdHolder, int count, View view, TextView statusView) {
        this.type = (byte) 1;
        this.session = session;
        this.handler = handler;
        this.stopped = stopped;
        this.generation = generation;
        this.currentGeneration = currentGeneration;
        this.startedAt = startedAt;
        this.firstHolder = firstHolder;
        this.activity = activity;
        this.secondHolder = secondHolder;
        this.flag = flag;
        this.thirdHolder = thirdHolder;
        this.count = count;
        this.view = view;
        this.statusView = statusView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int current;
        switch (this.type) {
            case 0:
                BooleanHolder stopped = this.stopped;
                // A stopped flag or a generation that moved on means this check is stale, so it is
                // skipped.
                if (stopped.enabled || this.generation != (current = this.currentGeneration.value)) {
                    return;
                }
                // Reuses the generation just read, which equals this task's own generation because
                // of the check above.
                AppExecutors.executor.execute(new SyncActivationTask(this.session, this.handler, stopped, current, this.currentGeneration, this.startedAt, this.firstHolder, this.activity, this.secondHolder, this.flag, this.thirdHolder, this.count, this.view, this.statusView));
                return;
            default:
                Session session = this.session;
                String str = session.session;
                // The pending result is the fallback for any status that is not recognized, so
                // polling can continue.
                PendingResult pending = PendingResult.INSTANCE;
                CloseableUtils result;
                try {
                    // This is a blocking network call, which is why it runs only on the executor
                    // thread, never on the handler.
                    String string = ActivationManager.postJson("https://launcher-sync.example/control/v1/sync/activate-status", new JSONObject().put("session", str).toString());
                    JSONObject jSONObject = new JSONObject(string);
                    // A missing status field gives an empty string, which matches no case below
                    // and so falls through to pending. Locale.ROOT keeps lowercase mapping the
                    // same on every device locale.
                    String strToLowerCase = jSONObject.optString("status").toLowerCase(Locale.ROOT);
                    strToLowerCase.getClass();
                    char match = 65535;
                    // Switches on the string hash and then confirms with equals, so a hash
                    // collision cannot pick the wrong status.
                    switch (strToLowerCase.hashCode()) {
                        case 1615526678:
                            if (strToLowerCase.equals("not_found")) {
                                match = 0;
                                break;
                            }
                            break;
                        case -1500711525:
                            if (strToLowerCase.equals("authorized")) {
                                match = 1;
                                break;
                            }
                            break;
                        case -123173735:
                            if (strToLowerCase.equals("canceled")) {
                                match = 2;
                                break;
                            }
                            break;
                        case 476588369:
                            if (strToLowerCase.equals("cancelled")) {
                                match = 3;
                                break;
                            }
                            break;
                        case -1309235419:
                            if (strToLowerCase.equals("expired")) {
                                match = 4;
                                break;
                            }
                            break;
                    }
                    // Not-found, both cancel spellings and expired all end polling with
                    // EmptyHolder. Authorized yields a token, or an error if the token is empty.
                    switch (match) {
                        case 0:
                        case 2:
                        case 3:
                        case 4:
                            result = EmptyHolder.INSTANCE;
                            break;
                        case 1:
                            String strOptString = jSONObject.optString("token");
                            strOptString.getClass();
                            if (strOptString.length() <= 0) {
                                result = new ErrorResult("Сервер не вернул токен");
                                break;
                            } else {
                                TokenResult tokenResult = new TokenResult(strOptString);
                                result = tokenResult;
                                break;
                            }
                        default:
                            result = pending;
                            break;
                    }
                } catch (Throwable th) {
                    String message = th.getMessage();
                    if (message == null) {
                        message = "Нет связи с launcher-sync.example";
                    }
                    result = new ErrorResult(message);
                }
                // The original generation and shared holders travel with the result, so the
                // handler-side task can judge whether the result is still current.
                this.handler.post(new TokenVerifyTask(this.stopped, this.generation, this.currentGeneration, result, session, this.startedAt, this.firstHolder, this.activity, this.secondHolder, this.flag, this.thirdHolder, this.count, this.handler, this.view, this.statusView));
                return;
        }
    }
}
