/*
 * Tracks which networks are usable and keeps a VPN service's underlying network in step with them,
 * depending on kind. With kind 0, target is a ConnectivityManager and
 * SyncScheduler.statusListeners is kept as the set of non-VPN networks with internet capability,
 * updated on availability, capability changes and loss. With any other kind, target is a
 * RedeskVpnService: onAvailable records the accepted network in activeNetwork and networkId, and
 * onLost clears them when they match. While the service is CONNECTED and not switching, those
 * changes are passed on through setUnderlyingNetworks, and a move to a different network schedules
 * reconnectTask.
 */
package app.core;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Handler;

import ru.brivotra.launcher.RedeskVpnService;

public final class VpnNetworkCallback extends ConnectivityManager.NetworkCallback {
    /**
     * Selects the behaviour; 0 keeps the shared network set, any other value drives
     * RedeskVpnService, and the type of target must match it.
     */
    public final byte kind;
    public final Object target;

    public VpnNetworkCallback(Object obj, byte b) {
        super();
        this.kind = b;
        this.target = obj;
    }

    @Override // android.net.ConnectivityManager.NetworkCallback
    public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        switch (this.kind) {
            case 0:
                // Both getClass calls only force a NullPointerException on null arguments.
                network.getClass();
                networkCapabilities.getClass();
                // Same test as onAvailable for kind 0: internet capability (12) and no VPN
                // transport (4); any failing capability change removes the network, so the set
                // follows the latest state.
                boolean hasCapability = networkCapabilities.hasCapability(12);
                if (hasCapability && !networkCapabilities.hasTransport(4)) {
                    SyncScheduler.statusListeners.add(network);
                    return;
                } else {
                    SyncScheduler.statusListeners.remove(network);
                    return;
                }
            default:
                super.onCapabilitiesChanged(network, networkCapabilities);
                return;
        }
    }

    @Override // android.net.ConnectivityManager.NetworkCallback
    public final void onLost(Network network) {
        byte b = this.kind;
        network.getClass();
        switch (b) {
            case 0:
                SyncScheduler.statusListeners.remove(network);
                return;
            default:
                // Also used for capability changes on non-zero kinds, where the superclass default
                // applies instead.
                RedeskVpnService redeskVpnService = (RedeskVpnService) this.target;
                Network network2 = redeskVpnService.activeNetwork;
                // A lost network matches either by Network equality or by its toString matching
                // the stored networkId; the length check stops an empty id from matching.
                if ((network2 != null && network2.equals(network)) || (((RedeskVpnService) this.target).networkId.length() > 0 && StringUtils2.equal(((RedeskVpnService) this.target).networkId, network.toString()))) {
                    redeskVpnService.activeNetwork = null;
                    redeskVpnService.networkId = "";
                    // Underlying networks change only while connected and not mid-switch;
                    // otherwise only the stored fields are cleared.
                    if (redeskVpnService.state == ConnectionState.CONNECTED && !redeskVpnService.switching.get()) {
                        try {
                            // Passing null tells VpnService to follow the system default network;
                            // any failure here is ignored.
                            redeskVpnService.setUnderlyingNetworks(null);
                            return;
                        } catch (Throwable unused) {
                            return;
                        }
                    }
                    return;
                }
                return;
        }
    }

    @Override // android.net.ConnectivityManager.NetworkCallback
    public final void onAvailable(Network network) {
        byte b = this.kind;
        Object obj = null;
        network.getClass();
        switch (b) {
            case 0:
                ConnectivityManager connectivityManager = (ConnectivityManager) this.target;
                Object obj2;
                try {
                    // Any Throwable is wrapped in Failure and then turned into null below, so a
                    // failed lookup behaves like unknown capabilities.
                    obj2 = connectivityManager.getNetworkCapabilities(network);
                } catch (Throwable th) {
                    obj2 = new Failure(th);
                }
                NetworkCapabilities networkCapabilities = (NetworkCapabilities) (!(obj2 instanceof Failure) ? obj2 : obj);
                if (networkCapabilities == null) {
                    // Unknown capabilities mean the network is not added for kind 0.
                    return;
                }
                if (networkCapabilities.hasCapability(12) && !networkCapabilities.hasTransport(4)) {
                    SyncScheduler.statusListeners.add(network);
                    return;
                }
                return;
            default:
                // The service's own ConnectivityManager is used; if it is null, capabilities stay
                // null.
                ConnectivityManager connectivityManager2 = ((RedeskVpnService) this.target).getSystemService(ConnectivityManager.class);
                Object obj3 = null;
                try {
                    if (connectivityManager2 != null) {
                        obj3 = connectivityManager2.getNetworkCapabilities(network);
                    }
                } catch (Throwable th2) {
                    obj3 = new Failure(th2);
                }
                // Null capabilities, from a missing manager or a failed lookup, skip the check
                // below, so such a network is still adopted.
                NetworkCapabilities networkCapabilities2 = (NetworkCapabilities) (!(obj3 instanceof Failure) ? obj3 : obj);
                // Needs internet (12) and validation (16), and must not be a VPN transport (4)
                if (networkCapabilities2 != null) {
                    if (!networkCapabilities2.hasCapability(12) || !networkCapabilities2.hasCapability(16) || networkCapabilities2.hasTransport(4)) {
                        return;
                    }
                }
                String network2 = network.toString();
                network2.getClass();
                RedeskVpnService redeskVpnService = (RedeskVpnService) this.target;
                // The previous id is kept before overwriting so a real network change can be
                // detected.
                String str = redeskVpnService.networkId;
                redeskVpnService.activeNetwork = network;
                redeskVpnService.networkId = network2;
                if (redeskVpnService.state == ConnectionState.CONNECTED && !redeskVpnService.switching.get()) {
                    RedeskVpnService redeskVpnService2 = (RedeskVpnService) this.target;
                    try {
                        // Points the VPN at the new network; failures are ignored and the id is
                        // still updated.
                        redeskVpnService2.setUnderlyingNetworks(new Network[]{network});
                    } catch (Throwable unused) {
                    }
                    // Reconnects only when there was a previous network and it differs; the first
                    // network, or the same one again, gives no reconnect.
                    if (str.length() > 0 && !str.equals(network2)) {
                        Handler handler = ((RedeskVpnService) this.target).handler;
                        VpnTask vpnTask = ((RedeskVpnService) this.target).reconnectTask;
                        // Removing before posting leaves one pending reconnectTask, so quick
                        // switches push it back to 1800 ms (1.8 s) after the latest change.
                        handler.removeCallbacks(vpnTask);
                        handler.postDelayed(vpnTask, 1800L);
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
