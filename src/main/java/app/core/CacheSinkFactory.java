// Makes the CacheSink that a CachingSourceFactory's sources write what they read into.
package app.core;

public final class CacheSinkFactory {
    public MediaCache cache;
    public long fragmentSize;

    /** kind 0 is the only kind: a factory of sinks into a MediaCache. */
    public CacheSinkFactory(byte kind) {
        this.fragmentSize = Long.MAX_VALUE;
    }

    public void setCache(MediaCache cache) {
        this.cache = cache;
    }

    /** Cached files of at most 5 MiB each, so the evictor frees space in small steps. */
    public void applyDefaults() {
        this.fragmentSize = 5242880L;
    }

    public CacheSink createSink() {
        return new CacheSink(cache, fragmentSize);
    }
}
