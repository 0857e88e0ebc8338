/*
 * Routes one settings callback to one of several outcomes chosen by mode, using the stored key and
 * SettingsActivity. Modes 0 and 1 take a boolean result and redraw the section when it is still
 * current. The other modes take entered text and then rename a section, push a screen, confirm a
 * PIN, or set a connecting status before queuing a ConnectTask on the activity's ioExecutor.
 */
package app.core;

import android.content.Context;
import android.view.animation.PathInterpolator;

import java.util.Set;

import ru.brivotra.launcher.SettingsActivity;

public final class SettingsAction6 implements ResultCallback2 {
    public final byte mode;
    public final String key;
    public final SettingsActivity activity;

    /**
     * The two constructors differ only in argument order and store the same three fields.
     */
    public SettingsAction6(String key, SettingsActivity activity, byte mode) {
        this.mode = mode;
        this.key = key;
        this.activity = activity;
    }

    public SettingsAction6(SettingsActivity activity, String key, byte mode) {
        this.mode = mode;
        this.activity = activity;
        this.key = key;
    }

    @Override
    public final Object invoke(Object input) {
        byte mode = this.mode;
        SettingsActivity activity = this.activity;
        String key = this.key;
        Unit unit = Unit.INSTANCE;
        // Each branch casts input to the type its mode expects, so a String passed to mode 0 or 1,
        // or a Boolean passed to any other mode, fails with ClassCastException.
        switch (mode) {
            case 0:
                {
                    boolean booleanValue = (Boolean) input;
                    Set mainSectionKeys = SettingsActivity.mainSectionKeys;
                    // Redraws only on true, only while the activity is not destroyed, and only
                    // when the last element of navStack equals key. A late result for a section
                    // the user has left is ignored, and so is an empty stack, where lastOrNull
                    // gives null.
                    if (booleanValue && !activity.isDestroyed() && StringUtils2.areEqual(CollectionUtils.lastOrNull(activity.navStack), key)) {
                        activity.showSection();
                    }
                    return unit;
                }
            case 1:
                {
                    boolean booleanValue = (Boolean) input;
                    Set mainSectionKeys = SettingsActivity.mainSectionKeys;
                    if (booleanValue && !activity.isDestroyed() && StringUtils2.areEqual(CollectionUtils.lastOrNull(activity.navStack), key)) {
                        activity.showSection();
                    }
                    return unit;
                }
            case 2:
                {
                    String text = (String) input;
                    Set mainSectionKeys = SettingsActivity.mainSectionKeys;
                    // Dereferencing text makes a null input fail here with NullPointerException.
                    text.getClass();
                    // Blank text leaves the title unchanged; otherwise the trimmed text is stored,
                    // e.g. "  Kitchen " becomes "Kitchen".
                    if (!StringUtils.isBlank(text)) {
                        SettingsActivity.sectionTitle(key, StringUtils.trim(text).toString(), activity);
                    }
                    return unit;
                }
            case 3:
                {
                    String text = (String) input;
                    Set mainSectionKeys = SettingsActivity.mainSectionKeys;
                    text.getClass();
                    activity.pushScreen(key);
                    return unit;
                }
            case 4:
                {
                    String text = (String) input;
                    Set mainSectionKeys = SettingsActivity.mainSectionKeys;
                    text.getClass();
                    // Here key holds the first PIN entry and text the confirmation; only a match
                    // is saved, and in both cases the section is redrawn to show the new status.
                    if (key.equals(text)) {
                        PathInterpolator interpolator = Prefs.INTERPOLATOR;
                        Prefs.save(activity, key);
                        activity.accessStatus = "PIN-код установлен";
                    } else {
                        activity.accessStatus = "PIN-коды не совпали — попробуйте снова";
                    }
                    activity.showSection();
                    return unit;
                }
            case 5:
                {
                    String text = (String) input;
                    Set mainSectionKeys = SettingsActivity.mainSectionKeys;
                    text.getClass();
                    SettingsActivity activity1 = this.activity;
                    // The status is set and drawn before the task is queued, so it is already on
                    // screen while ConnectTask runs on ioExecutor. This branch and the default
                    // differ only in the byte passed to ConnectTask, 1 versus 2.
                    activity1.accessStatus = "Подключение…";
                    activity1.showSection();
                    Context applicationContext = activity1.getApplicationContext();
                    activity1.ioExecutor.execute(new ConnectTask(applicationContext, this.key, text, activity1, (byte) 1));
                    return unit;
                }
            default:
                {
                    String text = (String) input;
                    Set mainSectionKeys = SettingsActivity.mainSectionKeys;
                    text.getClass();
                    SettingsActivity activity1 = this.activity;
                    activity1.accessStatus = "Подключение…";
                    activity1.showSection();
                    Context applicationContext = activity1.getApplicationContext();
                    activity1.ioExecutor.execute(new ConnectTask(applicationContext, this.key, text, activity1, (byte) 2));
                    return unit;
                }
        }
    }
}
