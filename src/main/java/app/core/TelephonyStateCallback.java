/*
 * Refines a 4G (LTE) connection on Android 12 and later: when the modem reports that it is
 * overriding the type with 5G (NR), the reporter gets the 5G code, else the 4G one.
 */
package app.core;

import android.telephony.TelephonyCallback;
import android.telephony.TelephonyDisplayInfo;

public final class TelephonyStateCallback extends TelephonyCallback implements TelephonyCallback.DisplayInfoListener {
    public final NetworkStateReporter reporter;

    public TelephonyStateCallback(NetworkStateReporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public final void onDisplayInfoChanged(TelephonyDisplayInfo info) {
        int override = info.getOverrideNetworkType();
        boolean nr = override == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA
                || override == TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_ADVANCED;
        this.reporter.report(nr ? 9 : 5);
    }
}
