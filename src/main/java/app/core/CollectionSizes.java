/*
 * Starting sizes for new collections and arrays.
 */
package app.core;

public final class CollectionSizes {

    private CollectionSizes() {
    }

    /** The size of a collection, or 10 for any other iterable. */
    public static int collectionSizeOrDefault(Iterable<?> items) {
        return CollectionUtils2.collectionSizeOrDefault(items);
    }

    public static int collectionSize(Iterable<?> items) {
        return CollectionUtils2.collectionSizeOrDefault(items);
    }

    /**
     * The new length for an array of oldLength that must hold at least minLength: one and a half
     * times the old length plus one, but never less than minLength.
     */
    public static int expandedCapacity(int oldLength, int minLength) {
        if (minLength < 0) {
            throw new IllegalArgumentException("cannot store more than Integer.MAX_VALUE elements");
        }
        int newLength = oldLength + (oldLength >> 1) + 1;
        if (newLength < minLength) {
            newLength = Integer.highestOneBit(minLength - 1) << 1;
        }
        if (newLength < 0) {
            newLength = Integer.MAX_VALUE;
        }
        return newLength;
    }
}
