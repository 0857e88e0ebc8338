/*
 * Settings screen refresh posted as a Runnable: all values are captured at construction and
 * written into the row commands when it runs, if enabledSupplier still returns true. It sets the
 * network row's text and enabled state, the status row's text and state, a short label for the
 * sound mode, and the autostart text.
 */
package app.core;

public final class SettingsUpdateTask implements Runnable {
    public final ValueProvider enabledSupplier;
    public final String autostartText;
    public final boolean skipStatus;
    public final String networkName;
    public final String soundMode;
    public final Command autostartRow;
    public final Command networkRow;
    public final Command soundRow;
    public final Command statusRow;
    public final boolean enabled;

    public SettingsUpdateTask(ValueProvider valueProvider, Command command, String str, boolean z, Command command2, boolean z2, Command command3, String str2, Command command4, String str3) {
        this.enabledSupplier = valueProvider;
        this.networkRow = command;
        this.networkName = str;
        this.skipStatus = z;
        this.statusRow = command2;
        this.enabled = z2;
        this.soundRow = command3;
        this.soundMode = str2;
        this.autostartRow = command4;
        this.autostartText = str3;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // A false supplier makes the whole update a no-op, so nothing is written.
        if (!((Boolean) this.enabledSupplier.get()).booleanValue()) {
            return;
        }
        this.networkRow.valueText.accept(this.networkName);
        // The row is disabled only for the exact "Нет сети" label.
        this.networkRow.setEnabled(!this.networkName.equals("Нет сети"));
        // skipStatus keeps the current status text, but the enabled state below is always applied.
        if (!this.skipStatus) {
            this.statusRow.valueText.accept(this.enabled ? "Вкл." : "Выкл.");
        }
        this.statusRow.setEnabled(this.enabled);
        ResultCallback2 resultCallback2 = this.soundRow.valueText;
        String str = this.soundMode;
        // Hash switch followed by equals maps the three known long labels to short ones; for
        // example "Оптика / Aux" becomes "Оптика", and any other string is passed on unchanged.
        switch (str.hashCode()) {
            case -1631281857:
                if (str.equals("Динамики ТВ")) {
                    str = "Звук";
                    break;
                }
                break;
            case 1358072480:
                if (str.equals("Оптика / Aux")) {
                    str = "Оптика";
                    break;
                }
                break;
            case 1364661105:
                if (str.equals("Наушники")) {
                    str = "Наушники";
                    break;
                }
                break;
        }
        resultCallback2.accept(str);
        this.autostartRow.valueText.accept(this.autostartText);
    }
}
