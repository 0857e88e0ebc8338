/*
 * A VPN profile as the server hands it out (decrypted JSON): the proxy outbound of the tunnel
 * core, or a whole custom core config, the routing lists (domains and IPs that go direct, through
 * the proxy or nowhere), the tunnel MTU and where a fresh geoip.dat can be had.
 */
package app.core;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class VpnProfile {
    public final JSONObject outbound;
    public final JSONObject customConfig;
    public final List directDomains;
    public final List proxyDomains;
    public final List blockedDomains;
    public final List directIps;
    public final int mtu;
    public final String geoIpUrl;
    public final String geoIpSha256;

    public VpnProfile(JSONObject outbound, JSONObject customConfig, List directDomains, List proxyDomains, List blockedDomains,
                      List directIps, int mtu, String geoIpUrl, String geoIpSha256) {
        this.outbound = outbound;
        this.customConfig = customConfig;
        this.directDomains = directDomains;
        this.proxyDomains = proxyDomains;
        this.blockedDomains = blockedDomains;
        this.directIps = directIps;
        this.mtu = mtu;
        this.geoIpUrl = geoIpUrl;
        this.geoIpSha256 = geoIpSha256;
    }

    /** A profile needs either an outbound or a custom config; anything else is refused. */
    public static VpnProfile fromJson(JSONObject json) throws JSONException {
        JSONObject outbound = json.optJSONObject("outbound");
        JSONObject custom = json.optJSONObject("customConfig");
        if (outbound == null && custom == null) {
            throw new JSONException("profile without outbound");
        }
        return new VpnProfile(outbound == null ? new JSONObject() : outbound, custom,
                strings(json.optJSONArray("directDomains")), strings(json.optJSONArray("proxyDomains")),
                strings(json.optJSONArray("blockedDomains")), strings(json.optJSONArray("directIps")),
                json.optInt("mtu", 1500), json.optString("geoIpUrl", ""), json.optString("geoIpSha256", ""));
    }

    public static List strings(JSONArray array) {
        ArrayList<String> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                String value = array.optString(i, "");
                if (value.length() > 0) list.add(value);
            }
        }
        return list;
    }

    public final JSONObject getOutbound() {
        return this.outbound;
    }

    public final JSONObject getCustomConfig() {
        return this.customConfig;
    }

    public final List getDirectDomains() {
        return this.directDomains;
    }

    public final List getProxyDomains() {
        return this.proxyDomains;
    }

    public final List getBlockedDomains() {
        return this.blockedDomains;
    }

    public final List getDirectIps() {
        return this.directIps;
    }

    public final int getMtu() {
        return this.mtu;
    }

    public final String getGeoIpUrl() {
        return this.geoIpUrl;
    }

    public final String getGeoIpSha256() {
        return this.geoIpSha256;
    }
}
