/*
 * The VPN seats of the account as the server reports them: how many devices may use the VPN, how
 * many do, how many devices may be released per day and how many releases are left today, and
 * the devices themselves.
 */
package app.core;

import java.util.ArrayList;

public final class DeviceList {
    public final int limit;
    public final int used;
    public final int releasesPerDay;
    public final int releasesLeft;
    public final ArrayList devices;

    public DeviceList(int limit, int used, int releasesPerDay, int releasesLeft, ArrayList devices) {
        this.limit = limit;
        this.used = used;
        this.releasesPerDay = releasesPerDay;
        this.releasesLeft = releasesLeft;
        this.devices = devices;
    }
}
