/*
 * Declares lookup, insertion, removal, counting and clearing of entries keyed by long values.
 */
package app.core;

public interface DataStore {
    ImmutableList lookup(long key);

    boolean tryInsert(PlaybackWindow postable, long startTimeMs);

    void remove(long startTimeMs);

    void clear();

    long countOf(long mediaTimeMs);

    long lastTouched(long key);
}
