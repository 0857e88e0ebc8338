/*
 * Lets a SparseBooleanArray be used as a key or compared by forwarding equality and hashing to the
 * array. The array is held by reference, so later changes to it change both results.
 */
package app.core;

import android.util.SparseBooleanArray;

/** Wraps a {@link SparseBooleanArray} and compares by its contents. */
public final class SparseFlags {
    public final SparseBooleanArray flags;

    public SparseFlags(SparseBooleanArray arr) {
        this.flags = arr;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SparseFlags)) {
            return false;
        }
        return this.flags.equals(((SparseFlags) other).flags);
    }

    @Override
    public final int hashCode() {
        return this.flags.hashCode();
    }
}
