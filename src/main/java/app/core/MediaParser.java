/*
 * Where a media cache keeps its index of cached entries: whether it exists, deleting it, loading
 * it into the key map and id array the caller supplies, storing it whole or only when changed,
 * and the notices of entries updated or removed.
 */
package app.core;

import android.util.SparseArray;

import java.io.IOException;
import java.util.HashMap;

public interface MediaParser {
    boolean exists();

    void delete();

    void storeFully(HashMap cachedSpans) throws IOException;

    void storeIncremental(HashMap cachedSpans) throws IOException;

    void load(HashMap map, SparseArray idToKey);

    void onUpdate(RangeLock rangeLock);

    void initialize(long id);

    void onRemove(RangeLock rangeLock, boolean neverStored);
}
