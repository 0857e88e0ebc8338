/*
 * Immutable pairing of an Entry with an int, plus one shared Comparator2 constant.
 */
package app.core;

import java.util.Map.Entry;

public final class Pair3 {
    public static final Comparator2 EMPTY = new Comparator2((byte) 14);
    public final Entry first;
    public final int second;

    public Pair3(Entry direction, int index) {
        this.first = direction;
        this.second = index;
    }
}
