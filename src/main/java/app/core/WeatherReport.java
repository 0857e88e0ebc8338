/*
 * Immutable weather snapshot for one city: the raw JSON payload, the fetch time in epoch
 * milliseconds, and a temperature and condition code held next to it. Equality and hashing cover
 * all five fields.
 */
package app.core;

import org.json.JSONObject;

public final class WeatherReport {
    public final WeatherCity city;
    public final JSONObject data;
    public final long fetched;
    public final int temperature;
    public final int code;

    public WeatherReport(WeatherCity weatherCity, JSONObject jSONObject, long j, int i, int i2) {
        this.city = weatherCity;
        this.data = jSONObject;
        this.fetched = j;
        this.temperature = i;
        this.code = i2;
    }

    public final boolean isStale() {
        // A report is stale once more than 86,400,000 ms (one day) has passed since fetched; a
        // fetched time in the future reads as fresh.
        return System.currentTimeMillis() - this.fetched > 86400000;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof WeatherReport)) {
            return false;
        }
        WeatherReport weatherReport = (WeatherReport) obj;
        return StringUtils2.areEqual(this.city, weatherReport.city) && StringUtils2.areEqual(this.data, weatherReport.data) && this.fetched == weatherReport.fetched && this.temperature == weatherReport.temperature && this.code == weatherReport.code;
    }

    @Override
    public final int hashCode() {
        // Calls hashCode on city and data, so a report holding null in either throws
        // NullPointerException here.
        return Integer.hashCode(this.code) + TextFormat.hashInt(this.temperature, TextFormat.hashLong((this.data.hashCode() + (this.city.hashCode() * 31)) * 31, 31, this.fetched), 31);
    }

    @Override
    public final String toString() {
        return "WeatherReport(city=" + this.city + ", data=" + this.data + ", fetched=" + this.fetched + ", temperature=" + this.temperature + ", code=" + this.code + ")";
    }
}
