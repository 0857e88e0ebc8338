/*
 * Keeps the shared SettingsHelper.lanNetworks set in step with which networks count as LAN and
 * counts down a waiting CountDownLatch when one appears. A network counts when it has transport 3
 * or 1 (Ethernet or Wi-Fi) and lacks transport 4 (VPN); onAvailable and onCapabilitiesChanged add
 * such networks, while losing those capabilities or onLost removes them.
 */
package app.core;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import java.util.concurrent.CountDownLatch;

public final class NetworkAvailabilityCallback extends ConnectivityManager.NetworkCallback {
    public final CountDownLatch latch;
    public final ConnectivityManager connectivityManager;

    public NetworkAvailabilityCallback(CountDownLatch latch, ConnectivityManager connectivityManager) {
        this.latch = latch;
        this.connectivityManager = connectivityManager;
    }

    @Override
    public final void onAvailable(Network network) {
        network.getClass();
        NetworkCapabilities networkCapabilities;
        Object obj;
        ConnectivityManager connectivityManager = this.connectivityManager;
        // Any exception from getNetworkCapabilities is caught and wrapped in Failure, which then
        // becomes null, so that network is simply not added.
        try {
            networkCapabilities = connectivityManager.getNetworkCapabilities(network);
            obj = networkCapabilities;
        } catch (Throwable th) {
            obj = new Failure(th);
        }
        networkCapabilities = obj instanceof Failure ? null : (NetworkCapabilities) obj;
        if (networkCapabilities != null && !networkCapabilities.hasTransport(4) && (networkCapabilities.hasTransport(3) || networkCapabilities.hasTransport(1))) {
            SettingsHelper.lanNetworks.add(network);
            // countDown can run again for later qualifying callbacks; a CountDownLatch stops at
            // zero, so extra calls do not change it.
            latch.countDown();
        }
    }

    @Override
    public final void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        network.getClass();
        networkCapabilities.getClass();
        if (!networkCapabilities.hasTransport(4) && (networkCapabilities.hasTransport(3) || networkCapabilities.hasTransport(1))) {
            SettingsHelper.lanNetworks.add(network);
            latch.countDown();
            return;
        }
        // A network that stops qualifying, e.g. one that gains transport 4, is removed, but the
        // latch is never counted back up.
        SettingsHelper.lanNetworks.remove(network);
    }

    @Override
    public final void onLost(Network network) {
        network.getClass();
        SettingsHelper.lanNetworks.remove(network);
    }
}
