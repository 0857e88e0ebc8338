// The smart home as the quick-settings panel and the home menu show it: the Home Assistant
// connection (SettingsHelper), its state and its devices.
package app.core;

import android.content.Context;

import java.util.List;

public abstract class SmartHome {
    public static boolean isConfigured(Context context) {
        return SettingsHelper.isConfigured(context);
    }

    public static boolean isEnabled(Context context) {
        return SettingsHelper.isSyncEnabled(context);
    }

    /** "" while connected; otherwise what is wrong, for the tile's second line. */
    public static String getStatus(Context context) {
        String status = SettingsHelper.connectionStatus;
        if (StringUtils.areEqual(status, "ok")) {
            return "";
        }
        return StringUtils.areEqual(status, "error") ? "Нет связи" : "Не подключён";
    }

    /** The last states loaded from the server, one per device. */
    public static List getDevices(Context context) {
        return SettingsHelper.cachedStates;
    }

}
