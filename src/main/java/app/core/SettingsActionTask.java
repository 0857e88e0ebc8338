/*
 * Runs one of four settings actions against a SettingsActivity when execute() is called; both
 * constructors fill the same fields and differ only in parameter order. Cases 0, 1 and the default
 * store their change, call showSection so the page redraws, and return Unit, while case 2
 * returns a Boolean.
 */
package app.core;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.brivotra.launcher.SettingsActivity;

// Settings actions selected by actionType: 0 cycles the camera interval, 1 pauses for the
// given minutes, 2 checks that the page is still shown, others set the sleep timer.
public final class SettingsActionTask implements ValueProvider {
    public final byte actionType;
    public final int value;
    public final SettingsActivity activity;

    public SettingsActionTask(int i, SettingsActivity activity, byte actionType) {
        this.actionType = actionType;
        this.value = i;
        this.activity = activity;
    }

    public SettingsActionTask(SettingsActivity activity, int i, byte actionType) {
        this.actionType = actionType;
        this.activity = activity;
        this.value = i;
    }

    @Override
    public final Object getValue() {
        byte b = actionType;
        int i = value;
        SettingsActivity settingsActivity = activity;
        Unit unit = Unit.INSTANCE;
        switch (b) {
            case 0: {
                Set domains = SettingsActivity.mainSectionKeys;
                List intervals = CollectionUtils2.listOf(new Integer[]{0, 3, 5, 10, 30});
                // Steps to the next interval in the cycle: 10 is at index 3, so the result is 30;
                // 30 wraps to 0; a value not in the list has index -1 and gives 0.
                int parseValue = ((Number) intervals.get((intervals.indexOf(i) + 1) % intervals.size())).intValue();
                Set domains2 = SettingsHelper.supportedDomains;
                boolean allowed = parseValue == 0 || parseValue == 3 || parseValue == 5 || parseValue == 10 || parseValue == 30;
                int interval = allowed ? parseValue : 0;
                // The new interval is saved in the "smarthome" preferences before listeners are
                // notified, so they read the updated value.
                settingsActivity.getApplicationContext().getSharedPreferences("smarthome", 0).edit().putInt("homecam_interval", interval).apply();
                SettingsHelper.notifyListeners();
                settingsActivity.refreshUi();
                settingsActivity.showSection();
                return unit;
            }
            case 1: {
                Set domains3 = SettingsActivity.mainSectionKeys;
                CopyOnWriteArrayList listeners = PiHoleClient.listeners;
                PiHoleClient.scheduleRefresh(i, settingsActivity);
                settingsActivity.accessStatus = "Пауза " + i + " мин";
                settingsActivity.showSection();
                return unit;
            }
            case 2:
                // True only when value equals the activity's current pageIndex and the activity is
                // neither destroyed nor finishing.
                return i == settingsActivity.pageIndex && !settingsActivity.isDestroyed() && !settingsActivity.isFinishing() ? true : false;
            default: {
                Set domains3 = SettingsActivity.mainSectionKeys;
                // The timer is scheduled before formatRemaining is called, so the status text
                // shows the new remaining time.
                SleepTimer.schedule(i, settingsActivity);
                settingsActivity.accessStatus = "Сон: ".concat(SleepTimer.formatRemaining(settingsActivity));
                settingsActivity.showSection();
                return unit;
            }
        }
    }
}
