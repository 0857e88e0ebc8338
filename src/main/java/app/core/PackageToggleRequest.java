// A request to switch an installed package off (disable) or back on through ADB, as the settings' app list makes it.
package app.core;

public final class PackageToggleRequest {
    public final String packageName;
    /** True to disable the package, false to enable it again. */
    public final boolean disable;

    public PackageToggleRequest(String packageName, boolean disable) {
        this.packageName = packageName;
        this.disable = disable;
    }
}
