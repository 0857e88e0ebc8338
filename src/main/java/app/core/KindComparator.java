/*
 * Orders map entries by kind: kind 0 by their value (a label) as text, ignoring case.
 */
package app.core;

import java.util.Comparator;
import java.util.Map;

public final class KindComparator implements Comparator {
    public final byte kind;

    public KindComparator(byte kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(Object first, Object second) {
        return String.valueOf(((Map.Entry) first).getValue()).compareToIgnoreCase(String.valueOf(((Map.Entry) second).getValue()));
    }
}
