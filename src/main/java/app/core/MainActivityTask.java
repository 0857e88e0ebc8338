// Deferred steps of the launcher activity, posted on its handler; kind picks the step.
package app.core;

import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

import ru.brivotra.launcher.MainActivity;

public final class MainActivityTask implements Runnable {
    public final MainActivity activity;
    public final byte kind;

    public MainActivityTask(MainActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        MainActivity activity = this.activity;
        if (activity.isDestroying) {
            return;
        }
        switch (kind) {
            case 3:
                // The quiet-mode fade ended: the faded controls leave the layout while quiet mode holds.
                if (activity.focusLocked && activity.quietHomeControls != null) {
                    activity.quietHomeControls.setVisibility(View.GONE);
                }
                return;
            case 5:
                // News were refreshed: show the current headline.
                if (activity.isNewsEnabled()) {
                    activity.updateStatus(NewsRepository.pickRotatingHeadline(activity), false);
                }
                return;
            case 6:
                startAutostart(activity);
                return;
            default:
                // The first frame is drawn: focus goes to the page.
                activity.focusCurrentPage();
        }
    }

    /**
     * The TV woke: counts down (autostartDelay seconds, 5 by default) and starts the app named by
     * autostartTarget, or switches to the input when the target is an "hdmi:" key; Back cancels.
     */
    static void startAutostart(MainActivity activity) {
        if (!activity.isForeground || activity.activationChecked || activity.autoLaunchPending) {
            return;
        }
        SharedPreferences prefs = activity.getApplicationContext().getSharedPreferences("home", 0);
        String target = prefs.getString("autostartTarget", "");
        String label = prefs.getString("autostartLabel", "");
        if (target == null || target.trim().isEmpty()) {
            return;
        }
        target = target.trim();
        if (label == null || label.isEmpty()) {
            label = target;
        }
        if (target.startsWith("hdmi:")) {
            if (!AccessoryInfoSource.INSTANCE.openInput(activity, Uri.decode(target.substring(5)))) {
                activity.showToast2("Вход " + label + " недоступен");
            }
            return;
        }
        int delay;
        try {
            delay = Integer.parseInt(prefs.getString("autostartDelay", "5"));
        } catch (NumberFormatException e) {
            delay = 5;
        }
        MutableInt countdown = new MutableInt();
        countdown.value = Math.max(0, delay);
        activity.autoLaunchPending = true;
        activity.uiHandler.post(new AutoLaunchCountdown(activity, countdown, target, label));
    }
}
