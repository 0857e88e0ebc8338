/*
 * Performs one doorbell settings action chosen by kind: open the doorbell's own screen, toggle
 * sound, cycle the seconds value, toggle the outside flag, or show a call overlay. The toggle and
 * cycle actions build an edited copy of the Doorbell, pass it to previewWidget, and then refresh
 * the section.
 */
package app.core;

import android.view.View;

import java.util.List;
import java.util.Set;

import ru.brivotra.launcher.SettingsActivity;

public final class SettingsActionTask5 implements ValueProvider {
    public final byte kind;
    public final Doorbell value;
    public final SettingsActivity activityRef;

    public SettingsActionTask5(Doorbell doorbell, SettingsActivity activity, byte kind) {
        this.kind = kind;
        this.value = doorbell;
        this.activityRef = activity;
    }

    @Override
    public final Object getValue() {
        byte kind = this.kind;
        Doorbell cfg = this.value;
        switch (kind) {
            case 0: {
                Set<String> set1 = SettingsActivity.mainSectionKeys;
                SettingsActivity settingsActivity = activityRef;
                // The screen key is "door:" followed by the slot, so slot 2 gives "door:2".
                settingsActivity.pushScreen("door:" + cfg.slot);
                return Unit.INSTANCE;
            }
            case 1: {
                Set<String> set6 = SettingsActivity.mainSectionKeys;
                SettingsActivity activity = activityRef;
                SettingsActivity.previewWidget(activity, Doorbell.copy(cfg, null, null, 0, !cfg.sound, false, 95));
                activityRef.showSection();
                return Unit.INSTANCE;
            }
            case 2: {
                Set<String> set3 = SettingsActivity.mainSectionKeys;
                List<Integer> secs = Doorbell.presetMinutes;
                SettingsActivity activity = activityRef;
                // Steps to the next preset and wraps to the start: with four presets and the
                // current value at index 3, (3+1)%4 selects index 0. A value that is not in the
                // list has indexOf -1, so it also lands on index 0.
                SettingsActivity.previewWidget(activity, Doorbell.copy(cfg, null, null, ((Number) secs.get((secs.indexOf(cfg.seconds) + 1) % secs.size())).intValue(), false, false, 111));
                activityRef.showSection();
                return Unit.INSTANCE;
            }
            case 3: {
                Set<String> set2 = SettingsActivity.mainSectionKeys;
                SettingsActivity activity = activityRef;
                SettingsActivity.previewWidget(activity, Doorbell.copy(cfg, null, null, 0, false, !cfg.outside, 63));
                activityRef.showSection();
                return Unit.INSTANCE;
            }
            default: {
                Set<String> set5 = SettingsActivity.mainSectionKeys;
                SettingsActivity activity = activityRef;
                View call = null;
                // The overlay is attempted only when isFinishingOrDestroyed returns false; otherwise call
                // stays null and the failure status below is shown.
                if (!AppSettings.isFinishingOrDestroyed(activity)) {
                    CallOverlay callOverlay = CallOverlay.current;
                    // Only one overlay is kept at a time: the previous current one is dismissed,
                    // and the new one is registered as current before show() runs.
                    if (callOverlay != null) callOverlay.dismiss();
                    CallOverlay callOverlay1 = new CallOverlay(activity, cfg, true);
                    CallOverlay.current = callOverlay1;
                    Object result;
                    // If show() throws, the error is wrapped in a Failure, the overlay is
                    // dismissed, and call stays null.
                    try {
                        callOverlay1.show();
                        result = callOverlay1.root;
                    } catch (Throwable th) {
                        result = new Failure(th);
                    }
                    Throwable throwable = Result2.exceptionOrNull(result);
                    if (throwable != null) callOverlay1.dismiss();
                    if (!(result instanceof Failure)) call = (View) result;
                }
                if (call == null) {
                    activity.accessStatus = "Не удалось показать окно звонка";
                    activityRef.showSection();
                }
                return Unit.INSTANCE;
            }
        }
    }

    public SettingsActionTask5(SettingsActivity activity, Doorbell doorbell, byte kind) {
        this.kind = kind;
        this.activityRef = activity;
        this.value = doorbell;
    }
}
