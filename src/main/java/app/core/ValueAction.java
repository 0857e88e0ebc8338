/*
 * Packs a callback and up to four captured objects into one BiAction chosen by kind. Kind 0
 * receives a weather report and a message and may show a status in the settings activity. The
 * other kind receives a report and a failure flag from a WeatherLoader and forwards them, turning
 * the flag into a message, only when the request is still current.
 */
package app.core;

import java.util.Set;

import ru.brivotra.launcher.SettingsActivity;

public final class ValueAction implements BiAction {
    public final byte kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    public ValueAction(Object first, Object second, Object third, Object fourth, byte kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    @Override
    public final Object invoke(Object value1, Object value2) {
        byte kind = this.kind;
        Unit unit = Unit.INSTANCE;
        Object fourth = this.fourth;
        Object third = this.third;
        Object second = this.second;
        Object first = this.first;
        switch (kind) {
            case 0:
                {
                    SettingsActionTask task = (SettingsActionTask) first;
                    WeatherReport original = (WeatherReport) second;
                    SettingsActivity activity = (SettingsActivity) third;
                    String fallback = (String) fourth;
                    WeatherReport report = (WeatherReport) value1;
                    String message = (String) value2;
                    Set mainSectionKeys = SettingsActivity.mainSectionKeys;
                    // task.execute() runs first and must return true. A status is then shown only
                    // when the report is a different object from the original or a message came
                    // with it, and fallback is used when message is null.
                    if ((Boolean) task.execute() && (report != original || message != null)) {
                        activity.accessStatus = message != null ? message : fallback;
                        activity.showSection();
                    }
                    return unit;
                }
            default:
                {
                    BiAction callback = (BiAction) first;
                    WeatherLoader loader = (WeatherLoader) second;
                    WeatherReport report = (WeatherReport) value1;
                    boolean failed = (Boolean) value2;
                    // Results are forwarded only when isCurrentRequest accepts third and fourth. A
                    // failure passes a fixed message as the second argument, and success passes
                    // null.
                    if (WeatherLoader.isCurrentRequest(loader, third, fourth)) {
                        callback.invoke(
                            report,
                            failed
                                ? "Не удалось обновить погоду"
                                : null
                        );
                    }
                    return unit;
                }
        }
    }
}
