// Bounds checks for array range copies.
package app.core;

public final class ArrayChecks {
    private ArrayChecks() {
    }

    /** Throws when the end of a copied range lies past the array's length. */
    public static void checkToIndex(int toIndex, int size) {
        if (toIndex > size) {
            throw new IndexOutOfBoundsException("toIndex (" + toIndex + ") is greater than size (" + size + ").");
        }
    }
}
