/*
 * Value holder for one settings row, compared and hashed by all four strings.
 */
package app.core;

public final class SettingsEntry {
    public final String route;
    public final String label;
    public final String value;
    public final String hint;

    public SettingsEntry(String route, String label, String value, String hint) {
        this.route = route;
        this.label = label;
        this.value = value;
        this.hint = hint;
    }

    @Override
    public final boolean equals(Object other) {
        if (this != other) {
            if (!(other instanceof SettingsEntry)) {
                return false;
            }
            SettingsEntry data = (SettingsEntry) other;
            // value is compared with areEqual, which accepts null; this entry's route, label and
            // hint are compared with equals directly, so they must be non-null or the call throws.
            if (!this.route.equals(data.route)
                    || !this.label.equals(data.label)
                    || !StringUtils2.areEqual(this.value, data.value)
                    || !this.hint.equals(data.hint)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Each field is mixed in with a multiplier of 31 through hashWith and hint is added last;
        // the same four fields as equals are used, so equal entries hash alike.
        return this.hint.hashCode()
                + FormatHelper.hashWith(FormatHelper.hashWith(this.route.hashCode() * 31, 31, this.label), 31, this.value);
    }

    @Override
    public final String toString() {
        StringBuilder sb2 = FormatHelper.concatOf("SettingsEntry(route=", this.route, ", label=", this.label, ", value=");
        sb2.append(this.value);
        sb2.append(", hint=");
        sb2.append(this.hint);
        sb2.append(")");
        return sb2.toString();
    }
}
