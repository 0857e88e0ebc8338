/*
 * Tells the type of the network the device is on: 1 offline, 2 Wi-Fi, 3 to 5 cellular (2G, 3G,
 * 4G), 7 Ethernet, 8 other, 0 unknown.
 */
package app.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Each call reads the active network from the system once and maps it in three steps: a permission
 * failure, then whether it is connected, then its transport type and, for cellular, its radio
 * subtype.
 */
public final class ListenerOwner {
    public final Context context;

    public ListenerOwner(Context context) {
        // The application context is kept so this object does not hold on to the context it was
        // given.
        this.context = context.getApplicationContext();
    }

    public final int getNetworkType() {
        ConnectivityManager manager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info;
        try {
            info = manager == null ? null : manager.getActiveNetworkInfo();
        } catch (SecurityException e) {
            // Reading the active network without the network-state permission throws
            // SecurityException, which is reported as unknown (0) rather than offline.
            return 0;
        }
        // A network that exists but is not connected still counts as offline.
        if (info == null || !info.isConnected()) {
            return 1;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
            case ConnectivityManager.TYPE_WIMAX:
                return 2;
            case ConnectivityManager.TYPE_ETHERNET:
                return 7;
            case ConnectivityManager.TYPE_MOBILE:
            case ConnectivityManager.TYPE_MOBILE_DUN:
            case ConnectivityManager.TYPE_MOBILE_HIPRI:
                // Every subtype not listed, including unknown ones, falls to 4.
                switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                        return 3;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return 5;
                    default:
                        return 4;
                }
            default:
                // Any other transport, such as TYPE_BLUETOOTH, lands here.
                return 8;
        }
    }
}
