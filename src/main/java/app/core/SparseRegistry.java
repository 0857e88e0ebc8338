/*
 * Holds a row and column count fixed at construction, five initially empty SparseArray tables, and
 * two mutable links, parent and callback, that start null.
 */
package app.core;

import android.util.SparseArray;

public final class SparseRegistry {
    public RegistryParent parent;
    public RegistryCallback callback;
    public final int columnCount;
    public final int rowCount;
    public final SparseArray byKey = new SparseArray<>();
    public final SparseArray byTag = new SparseArray<>();
    public final SparseArray byType = new SparseArray<>();
    public final SparseArray byIndex = new SparseArray<>();
    public final SparseArray byPosition = new SparseArray<>();

    /**
     * Arguments come in row-then-column order, the reverse of the field order.
     */
    public SparseRegistry(int rowCount, int columnCount) {
        this.rowCount = rowCount;
        this.columnCount = columnCount;
    }
}
