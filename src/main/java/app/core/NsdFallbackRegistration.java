/*
 * Records the outcome of a fallback NSD registration in the static HomeKitServer.mode and then
 * calls HomeKitServer.notifyChanged. The unregistration callbacks only reject a null service info.
 */
package app.core;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.util.Log;

// Reports the NSD fallback registration result to HomeKitServer
public final class NsdFallbackRegistration implements NsdManager.RegistrationListener {
    @Override
    public final void onRegistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
        serviceInfo.getClass();
        HomeKitServer data = HomeKitServer.instance;
        // On failure the mode is set to a failure label, and the error code is logged as a warning
        // before the notification.
        HomeKitServer.mode = "ошибка";
        Log.w("RedeskAppleRemote", "NSD fallback registration failed: " + errorCode);
        data = HomeKitServer.instance;
        HomeKitServer.notifyChanged();
    }

    @Override
    public final void onServiceRegistered(NsdServiceInfo serviceInfo) {
        serviceInfo.getClass();
        HomeKitServer data = HomeKitServer.instance;
        // Success sets the mode before notifying, so listeners read the new value.
        HomeKitServer.mode = "NSD";
        serviceInfo.getServiceName();
        data = HomeKitServer.instance;
        HomeKitServer.notifyChanged();
    }

    @Override
    public final void onServiceUnregistered(NsdServiceInfo serviceInfo) {
        serviceInfo.getClass();
    }

    @Override
    public final void onUnregistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
        serviceInfo.getClass();
    }
}
