// Reads back a stored weather report: {"city": …, "data": the forecast response, "fetched": ms}.
package app.core;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a WeatherReport from the stored object; the org.json get calls throw JSONException when a
 * key is missing.
 */
public final class WeatherJson {
    private WeatherJson() {
    }

    public static WeatherReport parseReport(JSONObject stored) throws JSONException {
        WeatherCity city = WeatherCity.fromJson(stored.getJSONObject("city"));
        JSONObject data = stored.getJSONObject("data");
        JSONObject current = data.getJSONObject("current");
        // Rounded to the nearest degree: 21.5 gives 22.
        int temperature = (int) Math.round(current.getDouble("temperature_2m"));
        return new WeatherReport(city, data, stored.getLong("fetched"), temperature, current.getInt("weather_code"));
    }
}
