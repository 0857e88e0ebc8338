/*
 * Immutable value holding a server configuration: MTU, expiry time, DNS, domain, IP and package
 * lists, outbound and full JSON objects, and a geoip URL with its hash. equals compares every
 * field, and hashCode folds the same fields in the same order with multiplier 31, so equal configs
 * hash equally. toString prints every field after fixed label and detail text.
 */
package app.core;

import java.util.List;

import org.json.JSONObject;

public final class ServerConfig {
  public final JSONObject outbound;
  public final long expiresAtMs;
  public final List blockDomains;
  public final int mtu;
  public final List bypassPackages;
  public final JSONObject fullXrayConfig;
  public final List dns;
  public final List directDomains;
  public final String geoipSha256;
  public final String geoipUrl;
  public final List proxyDomains;
  public final List directIps;

  public final String getGeoipUrl() {
    return geoipUrl;
  }

  public ServerConfig(int size, long tsMs, List ads,List directDomains,List directIps, List allowedRules,List blockedRules ,List packages, JSONObject proxy, JSONObject raw, String url, String sha256) {
    // geoipUrl must be non-null; getClass throws NullPointerException otherwise, before any field
    // is set.
    url.getClass();
    this.mtu = size;
    expiresAtMs = tsMs;
    dns = ads;
    this.directDomains = directDomains;
    this.directIps = directIps;
    proxyDomains = allowedRules;
    blockDomains = blockedRules;
    bypassPackages = packages;
    outbound = proxy;
    fullXrayConfig = raw;
    geoipUrl = url;
    geoipSha256 = sha256;
  }

  @Override
  public final boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (other instanceof ServerConfig) {
      ServerConfig config = (ServerConfig) other;
      // outbound, fullXrayConfig and geoipUrl go through StringUtils2.areEqual, while the lists
      // and geoipSha256 call equals directly and so need non-null values on this side.
      return mtu == config.mtu && expiresAtMs == config.expiresAtMs && dns.equals(config.dns) && directDomains.equals(config.directDomains) && directIps.equals(config.directIps) && proxyDomains.equals(config.proxyDomains) && blockDomains.equals(config.blockDomains) && bypassPackages.equals(config.bypassPackages) && StringUtils2.areEqual(outbound, config.outbound) && StringUtils2.areEqual(fullXrayConfig, config.fullXrayConfig) && StringUtils2.areEqual(geoipUrl, config.geoipUrl) && geoipSha256.equals(config.geoipSha256);
    }
    return false;
  }

  @Override
  public final int hashCode() {
    // 1516023520 stands for the fixed label and detail texts
    int result = TextFormat.hashLong(TextFormat.hashAdd(mtu, 1516023520, 31), 31, expiresAtMs);
    result = (dns.hashCode() + result) * 31;
    result = (directDomains.hashCode() + result) * 31;
    result = (directIps.hashCode() + result) * 31;
    result = (proxyDomains.hashCode() + result) * 31;
    result = (blockDomains.hashCode() + result) * 31;
    result = (bypassPackages.hashCode() + result) * 31;
    // A null outbound or fullXrayConfig contributes 0 instead of calling hashCode.
    int hash = 0;
    result = (result + (outbound == null ? 0 : outbound.hashCode())) * 31;
    if (fullXrayConfig != null) {
      hash = fullXrayConfig.hashCode();
    }
    // geoipUrl is folded in through hashString, and geoipSha256 is added last with no further
    // multiply.
    hash = TextFormat.hashString((result + hash) * 31, 31, geoipUrl);
    result = hash + geoipSha256.hashCode();
    return result;
  }

  public final String getGeoipSha256() {
    return geoipSha256;
  }

  public final int getMtu() {
    return mtu;
  }

  public final JSONObject getOutbound() {
    return outbound;
  }

  public final List getDirectIps() {
    return directIps;
  }

  public final List getDirectDomains() {
    return directDomains;
  }

  public final List getProxyDomains() {
    return proxyDomains;
  }

  public final JSONObject getFullXrayConfig() {
    return fullXrayConfig;
  }

  public final List getBlockDomains() {
    return blockDomains;
  }

  @Override
  public final String toString() {
    // Fields print in the same order equals compares them, with the last two pairs appended
    // through TextFormat.appendPairs.
    StringBuilder sb = new StringBuilder("ServerConfig(label=Reelo VPN, detail=Reelo VPN, mtu=");
    sb.append(mtu);
    sb.append(", expiresAtMs=");
    sb.append(expiresAtMs);
    sb.append(", dns=");
    sb.append(dns);
    sb.append(", directDomains=");
    sb.append(directDomains);
    sb.append(", directIps=");
    sb.append(directIps);
    sb.append(", proxyDomains=");
    sb.append(proxyDomains);
    sb.append(", blockDomains=");
    sb.append(blockDomains);
    sb.append(", bypassPackages=");
    sb.append(bypassPackages);
    sb.append(", outbound=");
    sb.append(outbound);
    sb.append(", fullXrayConfig=");
    sb.append(this.fullXrayConfig);
    TextFormat.appendPairs(sb, ", geoipUrl=", geoipUrl, ", geoipSha256=", geoipSha256);
    sb.append(")");
    return sb.toString();
  }
}
