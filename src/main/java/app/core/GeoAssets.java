/*
 * Where the VPN core's geo data files are and whether geoip.dat and geosite.dat are usable.
 */
package app.core;

public final class GeoAssets {
    public final String dir;
    public final boolean geoIpAvailable;
    public final boolean geoSiteAvailable;

    public GeoAssets(String dir, boolean geoIpAvailable, boolean geoSiteAvailable) {
        this.dir = dir;
        this.geoIpAvailable = geoIpAvailable;
        this.geoSiteAvailable = geoSiteAvailable;
    }
}
