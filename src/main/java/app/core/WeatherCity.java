/*
 * Immutable value for a named place with its region and coordinates. It serializes to JSON under
 * the keys name, region, lat and lon, and it compares, hashes and prints by those four fields.
 */
package app.core;

import org.json.JSONException;
import org.json.JSONObject;

public final class WeatherCity {
    public final String name;
    public final String region;
    public final double latitude;
    public final double longitude;

    public WeatherCity(String name, String region, double latitude, double longitude) {
        this.name = name;
        this.region = region;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public final double getLatitude() {
        return this.latitude;
    }

    public final double getLongitude() {
        return this.longitude;
    }

    public final String getName() {
        return this.name;
    }

    /**
     * Any exception from the JSON puts is rethrown unchecked through sneakyThrow, so callers need
     * no try block. Each call builds a new object.
     */
    /** The city as toJson writes it; a missing name or coordinate throws. */
    public static WeatherCity fromJson(JSONObject json) throws JSONException {
        return new WeatherCity(json.getString("name"), json.optString("region"), json.getDouble("lat"), json.getDouble("lon"));
    }

    public final JSONObject toJson() {
        try {
            return new JSONObject().put("name", this.name).put("region", this.region).put("lat", this.latitude).put("lon", this.longitude);
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            // Coordinates are compared with Double.compare rather than ==, so NaN equals NaN and
            // 0.0 differs from -0.0, which matches Double.hashCode. Name and region are
            // dereferenced, so both must be non-null.
            return (obj instanceof WeatherCity) && this.name.equals(((WeatherCity) obj).name) && this.region.equals(((WeatherCity) obj).region) && Double.compare(this.latitude, ((WeatherCity) obj).latitude) == 0 && Double.compare(this.longitude, ((WeatherCity) obj).longitude) == 0;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Combines the same four fields that equals compares, in declaration order with the 31
        // multiplier, so equal cities hash alike.
        int c = TextFormat.hashStep(this.name.hashCode() * 31, 31, this.region);
        int i = (Double.hashCode(this.latitude) + c) * 31;
        return Double.hashCode(this.longitude) + i;
    }

    @Override
    public final String toString() {
        return TextFormat.builderOf("WeatherCity(name=", this.name, ", region=", this.region, ", latitude=").append(this.latitude).append(", longitude=").append(this.longitude)
                .append(")").toString();
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
