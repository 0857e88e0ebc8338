/*
 * Passes what has a key: kind 0 tests map entries for a non-null key, any other kind tests keys
 * themselves for null.
 */
package app.core;

import java.util.Map;

public final class NullKeyFilter implements Predicate {
    public final byte kind;

    public NullKeyFilter(byte kind) {
        this.kind = kind;
    }

    @Override
    public final boolean apply(Object value) {
        switch (this.kind) {
            case 0:
                return ((Map.Entry) value).getKey() != null;
            default:
                return value != null;
        }
    }
}
