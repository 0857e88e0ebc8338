/*
 * Handles one token-verification result: it drops the result unless pageState.enabled is false and
 * the request is still current, then does one of four things. It can keep polling, store a
 * verified token, report an expired code, or show a waiting message and poll again. All state
 * lives in holders passed in by the creator. This task therefore reads and writes the same
 * BooleanHolder, MutableInt and Holder instances that DialogFactory.pollActivation receives and
 * hands to the next task.
 */
package app.core;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

public final class TokenVerifyTask implements Runnable {
    public final BooleanHolder pageState;
    public final int requestId;
    public final MutableInt pageLoader;
    public final CloseableUtils tokenResult;
    public final Session retryHandler;
    public final long startTime;
    public final Holder sessionState;
    public final Activity activity;
    public final Holder tokenState;
    public final BooleanHolder activationState;
    public final Holder primaryButton;
    public final int attempt;
    public final Handler handler;
    public final View statusView;
    public final TextView messageView;

    public TokenVerifyTask(BooleanHolder pageState, int requestId, MutableInt pageLoader, CloseableUtils tokenResult, Session retryHandler, long startTime, Holder sessionState, Activity activity, Holder tokenState, BooleanHolder activationState, Holder primaryButton, int attempt, Handler handler, View statusView, TextView messageView) {
        this.pageState = pageState;
        this.requestId = requestId;
        this.pageLoader = pageLoader;
        this.tokenResult = tokenResult;
        this.retryHandler = retryHandler;
        this.startTime = startTime;
        this.sessionState = sessionState;
        this.activity = activity;
        this.tokenState = tokenState;
        this.activationState = activationState;
        this.primaryButton = primaryButton;
        this.attempt = attempt;
        this.handler = handler;
        this.statusView = statusView;
        this.messageView = messageView;
    }

    /**
     * Acts only when pageState.enabled is false and requestId still equals pageLoader.value. In
     * every other case the task does nothing, so a result for an older request never touches the
     * views or the holders.
     */
    @Override
    public final void run() {
        BooleanHolder pageState = this.pageState;
        if (!pageState.enabled) {
            MutableInt pageLoader = this.pageLoader;
            int currentValue = pageLoader.value;
            int requestId = this.requestId;
            if (requestId == currentValue) {
                CloseableUtils result = this.tokenResult;
                boolean isSuccess = result instanceof PendingResult;
                Session retryHandler = this.retryHandler;
                long startTime = this.startTime;
                Holder sessionState = this.sessionState;
                Activity activity = this.activity;
                Holder tokenState = this.tokenState;
                BooleanHolder activationState = this.activationState;
                Holder primaryButton = this.primaryButton;
                Handler handler = this.handler;
                View statusView = this.statusView;
                TextView messageView = this.messageView;
                // A PendingResult restarts polling with attempt 0 and carries every shared holder
                // forward, so the next task checks the same page and request state.
                if (isSuccess) {
                    ActivationManager.startPolling(retryHandler, handler, activationState, requestId, pageLoader, startTime, sessionState, activity, primaryButton, pageState, tokenState, 0, statusView, messageView);
                    return;
                }
                boolean isVerified = result instanceof TokenResult;
                String empty = "";
                // A TokenResult ends the flow. The session code is cleared and the token is
                // compared with the one already saved in preferences. When they differ,
                // ActivationCache.unregisterAll runs before the new token overwrites the saved one.
                if (isVerified) {
                    sessionState.value = "";
                    String token = ((TokenResult) result).token;
                    activity.getClass();
                    String savedToken = activity.getApplicationContext().getSharedPreferences("reelo_activation", 0).getString("token", "");
                    // A missing saved value is read as the empty string, so any non-empty token
                    // differs from it and triggers unregisterAll.
                    if (!(savedToken != null ? savedToken : empty).equals(token)) {
                        ActivationCache.INSTANCE.unregisterAll(activity);
                    }
                    activity.getApplicationContext().getSharedPreferences("reelo_activation", 0).edit().putString("token", token).apply();
                    // By this point tokenState must hold a BiAction; a null value raises the
                    // uninitialized error naming verifyToken. The action receives the token with
                    // FALSE as its second argument.
                    Object value = tokenState.value;
                    if (value == null) {
                        StringUtils2.throwUninitialized("verifyToken");
                        throw null;
                    }
                    ((BiAction) value).invoke(token, Boolean.FALSE);
                    return;
                }
                // An EmptyHolder means the code expired. The session code is cleared, a message
                // asking to refresh the code is shown, activationState is switched off, and the
                // primary button must already be set before it is relabelled with the refresh
                // wording.
                if (result instanceof EmptyHolder) {
                    sessionState.value = "";
                    ActivationManager.setStatus(statusView, activity, messageView, "Срок действия кода истёк — нажмите «Обновить код».", -680437);
                    activationState.enabled = false;
                    Object value = primaryButton.value;
                    if (value == null) {
                        StringUtils2.throwUninitialized("primaryBtn");
                        throw null;
                    }
                    ((TextView) value).setText("Обновить код");
                    return;
                }
                // Only the four handled result types are expected; any other type throws
                // AppRuntimeException.
                if (!(result instanceof ErrorResult)) {
                    throw new AppRuntimeException(0);
                }
                // An ErrorResult shows a waiting-for-connection message and polls again with
                // attempt raised by one, whereas a PendingResult restarts the count at 0.
                ActivationManager.setStatus(statusView, activity, messageView, "Ожидание связи с activation.example…", -680437);
                ActivationManager.startPolling(retryHandler, handler, activationState, requestId, pageLoader, startTime, sessionState, activity, primaryButton, pageState, tokenState, attempt + 1, statusView, messageView);
            }
        }
    }
}
