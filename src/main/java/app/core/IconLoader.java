/*
 * Calls ActivationManager.activate for one key on whatever thread runs it. It then posts an
 * ActivationCheckTask to the handler, carrying the returned IconSet together with every holder,
 * flag and view it was built with. It does no UI work itself; all follow-up, including any use of
 * the attempt number and retry flag, is left to the posted task. The holders are passed by
 * reference, so the posted task works on the same shared state as the code that created this
 * loader.
 */
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public final class IconLoader implements Runnable {

    public final Activity activity;
    public final String key;
    public final Handler handler;
    public final BooleanHolder stateFlag;
    /**
     * Copied into the posted task unchanged; this class never changes it.
     */
    public final int attempt;
    public final MutableInt counter;
    public final BooleanHolder resultFlag;
    public final Holder resultValue;
    public final Holder errorValue;
    public final boolean retry;
    public final Holder stateValue;
    public final TextView titleView;
    public final View progressView;
    public final TextView statusView;
    public final Holder messageValue;
    public final ValueProvider onDone;
    public final Dialog dialog;
    public final ImageView iconView;

    public IconLoader(Activity activity, String key, Handler handler, BooleanHolder stateFlag, int attempt, MutableInt counter, BooleanHolder resultFlag, Holder resultValue, Holder errorValue, boolean retry, Holder stateValue, TextView titleView, View progressView, TextView statusView, Holder messageValue, ValueProvider onDone, Dialog dialog, ImageView iconView) {
        this.activity = activity;
        this.key = key;
        this.handler = handler;
        this.stateFlag = stateFlag;
        this.attempt = attempt;
        this.counter = counter;
        this.resultFlag = resultFlag;
        this.resultValue = resultValue;
        this.errorValue = errorValue;
        this.retry = retry;
        this.stateValue = stateValue;
        this.titleView = titleView;
        this.progressView = progressView;
        this.statusView = statusView;
        this.messageValue = messageValue;
        this.onDone = onDone;
        this.dialog = dialog;
        this.iconView = iconView;
    }

    @Override
    public final void run() {
        Activity activity = this.activity;
        String key = this.key;
        // Blocks until activation returns; the result is passed on unchecked, whatever it is.
        IconSet iconSet = ActivationManager.activate(activity, key);
        // the result is handed back to the handler's thread
        this.handler.post(new ActivationCheckTask(this.stateFlag, this.attempt, this.counter, iconSet, this.resultFlag, this.resultValue, this.errorValue, key, activity, this.handler, this.retry, this.stateValue, this.titleView, this.progressView, this.statusView, this.messageValue, this.onDone, this.dialog, this.iconView));
    }
}
