/*
 * Holds an immutable map from string keys to byte arrays and builds new instances from a set of
 * edits. withChanges copies the entries, drops removed keys, converts each update to bytes, and
 * returns this when nothing differs by content, so callers can detect a change by identity. equals
 * and hashCode compare array contents rather than array identity, and the hash is computed once
 * and cached.
 */
package app.core;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class HeaderMap implements ContentLengthHolder {
    public static final HeaderMap EMPTY = new HeaderMap(Collections.EMPTY_MAP);
    public final Map entries;
    /**
     * Zero means not yet computed; a map whose real hash is zero is recomputed on every call,
     * which still gives the same result.
     */
    public int hashCache;

    public HeaderMap(Map entries) {
        this.entries = Collections.unmodifiableMap(entries);
    }

    public final HeaderMap withChanges(ContextWrapper2 changes) {
        Map original;
        HashMap map = new HashMap<>(original = this.entries);
        List unmodifiableList = Collections.unmodifiableList(new ArrayList<>((ArrayList) changes.removedKeys));
        // Removals run before updates, so a key that is both removed and updated ends up holding
        // the update.
        for (int i = 0; i < unmodifiableList.size(); i++) {
            map.remove(unmodifiableList.get(i));
        }
        // Byte-array updates are copied, so later writes to the caller's arrays do not reach the
        // new map.
        HashMap updatesCopy = new HashMap<>((HashMap) changes.updates);
        for (Map.Entry entry : (Set<Map.Entry>) updatesCopy.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof byte[]) {
                byte[] bytes = (byte[]) value;
                entry.setValue(Arrays.copyOf(bytes, bytes.length));
            }
        }
        for (Iterator iterator = Collections.unmodifiableMap(updatesCopy).entrySet().iterator(); iterator.hasNext();) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String key = (String) entry.getKey();
            Object value = entry.getValue();
            byte[] bytes;
            // A Long becomes its 8 big-endian bytes, ByteBuffer's default order, e.g. 1L gives
            // seven zero bytes then 1. A String becomes UTF-8, and any other type throws
            // IllegalArgumentException.
            if (value instanceof Long) {
                bytes = ByteBuffer.allocate(8).putLong(((Long) value).longValue()).array();
            } else if (value instanceof String) {
                bytes = ((String) value).getBytes(StandardCharsets.UTF_8);
            } else {
                if (!(value instanceof byte[])) {
                    throw new IllegalArgumentException();
                }
                bytes = (byte[]) value;
            }
            map.put(key, bytes);
        }
        // Returns the same instance when the content is unchanged, e.g. when a key is set to bytes
        // equal to its current value.
        if (valuesEqual(original, map)) {
            return this;
        }
        return new HeaderMap(map);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || HeaderMap.class != other.getClass()) {
            return false;
        }
        return valuesEqual(this.entries, ((HeaderMap) other).entries);
    }

    @Override
    public final int hashCode() {
        int cached = this.hashCache;
        if (cached == 0) {
            for (Map.Entry entry : (Set<Map.Entry>) entries.entrySet()) {
                int keyHash = ((String) entry.getKey()).hashCode();
                cached += Arrays.hashCode((byte[]) entry.getValue()) ^ keyHash;
            }
            this.hashCache = cached;
        }
        return this.hashCache;
    }

    public static boolean valuesEqual(Map left, Map right) {
        // A key missing from right yields null, which Arrays.equals treats as unequal to any
        // non-null array.
        if (left.size() != right.size()) {
            return false;
        }
        for (Map.Entry entry : (Set<Map.Entry>) left.entrySet()) {
            if (!Arrays.equals((byte[]) entry.getValue(), (byte[]) right.get(entry.getKey()))) {
                return false;
            }
        }
        return true;
    }
}
