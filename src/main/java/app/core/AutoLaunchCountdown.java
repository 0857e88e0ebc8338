/*
 * Self-reposting countdown tick. While an auto-launch is pending, it toasts the seconds left and
 * reposts itself every second. At zero it calls cancelPendingLaunch and launches the package,
 * toasting a failure message if the launch fails.
 */
package app.core;

import ru.brivotra.launcher.MainActivity;

public final class AutoLaunchCountdown implements Runnable {
    public final MainActivity activity;
    public final String appName;
    public final MutableInt countdown;
    public final String packageName;

    public AutoLaunchCountdown(MainActivity mainActivity, MutableInt mutableInt, String packageName, String appName) {
        this.activity = mainActivity;
        this.countdown = mutableInt;
        this.packageName = packageName;
        this.appName = appName;
    }

    @Override
    public final void run() {
        MainActivity mainActivity = this.activity;
        // If any condition fails, the chain ends, because the runnable is reposted only from
        // inside this block.
        if (mainActivity.autoLaunchPending && !mainActivity.activationChecked && mainActivity.isForeground) {
            MutableInt mutableInt = this.countdown;
            int i = mutableInt.value;
            String str = this.appName;
            if (i <= 0) {
                mainActivity.cancelPendingLaunch(false);
                if (StringUtils2.launchPackage(mainActivity, this.packageName)) {
                    return;
                }
                mainActivity.showToast2("Не удалось запустить «" + str + "»");
                return;
            }
            mainActivity.showToast("Автозапуск «" + str + "» через " + i + " с · Назад — отменить");
            // Example: a counter of 3 shows 3, 2 and 1, then launches on the fourth run, about
            // three seconds after the first.
            mutableInt.value = mutableInt.value + (-1);
            mainActivity.uiHandler.postDelayed(this, 1000L);
        }
    }
}
