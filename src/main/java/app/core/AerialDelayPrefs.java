/*
 * Reads the aerial delay preference and normalises it to one of the keys of a fixed table that
 * maps minute counts to display labels.
 */
package app.core;

import android.content.SharedPreferences;

import java.util.Map;

public abstract class AerialDelayPrefs {
    public static final Map DELAY_LABELS = MapUtils.mapOf(new Pair2("0", "Выкл."), new Pair2("1", "1 мин"), new Pair2("2", "2 мин"),
            new Pair2("5", "5 мин"), new Pair2("10", "10 мин"), new Pair2("15", "15 мин"));

    // "off" maps to "0"; missing or unknown values fall back to "5".
    public static String getAerialDelay(SharedPreferences preferences) {
        String string = preferences.getString("aerialDelay", "5");
        if (StringUtils2.areEqual(string, "off")) {
            return "0";
        }
        if (string != null) {
            // A stored value outside the table, such as "7", is dropped here and falls through to
            // "5".
            if (!DELAY_LABELS.containsKey(string)) {
                string = null;
            }
            if (string != null) {
                return string;
            }
        }
        return "5";
    }
}
