/*
 * A TV launcher installed on the device, as the settings' launcher list shows it: its package,
 * its label and whether it is enabled (the ADB tools can disable stock launchers).
 */
package app.core;

public final class LauncherEntry {
    public final String packageName;
    public final String label;
    public final boolean enabled;

    public LauncherEntry(String packageName, String label, boolean enabled) {
        this.packageName = packageName;
        this.label = label;
        this.enabled = enabled;
    }
}
