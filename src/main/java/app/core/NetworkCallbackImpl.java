/*
 * Sends every network-available, link-properties-changed and network-lost callback to
 * HomeKitServer by queuing a DispatchTask4 of kind 2 on its IO executor, only while the server is
 * running.
 */
package app.core;

import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;

public final class NetworkCallbackImpl extends ConnectivityManager.NetworkCallback {
    /**
     * Callbacks that arrive after the server stops are dropped rather than queued.
     */
    public static void notifyNetworkChanged() {
        if (!HomeKitServer.running.get()) {
            return;
        }
        HomeKitServer.ioExecutor.execute(new DispatchTask4((byte) 2));
        // Without the in-app responder (NSD fallback or a failed start), the new network restarts mDNS.
        android.content.Context context = HomeKitServer.appContext;
        if (HomeKitServer.mdnsResponder == null && context != null) {
            HomeKitServer.mainHandler.post(new BackgroundTask4(context, (byte) 2));
        }
    }

    @Override
    public final void onAvailable(Network network) {
        notifyNetworkChanged();
    }

    @Override
    public final void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
        notifyNetworkChanged();
    }

    @Override
    public final void onLost(Network network) {
        notifyNetworkChanged();
    }
}
