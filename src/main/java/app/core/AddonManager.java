// The smart-home add-ons (the HomeKit bridge for the Apple remote): whether the home menu opens their section.
package app.core;

import android.content.Context;

public final class AddonManager {
    private AddonManager() {
    }

    /** True when the HomeKit bridge is switched on in its settings. */
    public static boolean hasAddons(Context context) {
        return context.getSharedPreferences(HomeKitServer.PREFS, 0).getBoolean("enabled", false);
    }
}
