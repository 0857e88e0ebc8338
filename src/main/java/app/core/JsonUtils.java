// Reads from parsed JSON.
package app.core;

import org.json.JSONObject;

public abstract class JsonUtils {
    /** The string under key; a missing key or a JSON null gives "". */
    public static String getString(JSONObject json, String key) {
        if (json.isNull(key)) {
            return "";
        }
        return json.optString(key, "");
    }
}
