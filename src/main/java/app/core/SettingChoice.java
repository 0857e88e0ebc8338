// One choice of a SettingEntry: the value stored when it is chosen.
package app.core;

public final class SettingChoice {
    public final String value;

    public SettingChoice(String value) {
        this.value = value;
    }
}
