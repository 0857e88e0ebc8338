/*
 * Key that combines a Format with a host and a path, used for equality and hashing.
 */
package app.core;

import java.util.Objects;

public final class CacheKey {
    public final String host;
    public final String path;
    public final Format request;

    public CacheKey(Format format, String host, String path) {
        // Copies the format with label and shape cleared, so formats that differ only in those
        // fields produce equal keys.
        WeatherConfig c = format.toBuilder();
        c.id = null;
        c.label = null;
        this.request = new Format(c);
        this.host = host;
        this.path = path;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (!(obj instanceof CacheKey)) {
                return false;
            }
            CacheKey cacheKey = (CacheKey) obj;
            // host and path may be null; Objects.equals treats two nulls as equal, and
            // Objects.hash accepts them too.
            if (!this.request.equals(cacheKey.request) || !Objects.equals(this.host, cacheKey.host) || !Objects.equals(this.path, cacheKey.path)) {
                return false;
            }
            return true;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return Objects.hash(this.request, this.host, this.path);
    }
}
