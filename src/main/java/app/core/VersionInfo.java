/* A package's last update time and version code, as AppIconLoader caches them per package. */
package app.core;

public final class VersionInfo {
    public final long lastUpdateTime;
    public final long versionCode;

    public VersionInfo(long lastUpdateTime, long versionCode) {
        this.lastUpdateTime = lastUpdateTime;
        this.versionCode = versionCode;
    }
}
