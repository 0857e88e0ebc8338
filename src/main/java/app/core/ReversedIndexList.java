/*
 * Read-only list over an interleaved key/value array, showing either the keys or the values.
 */
package app.core;

import java.util.Objects;

public final class ReversedIndexList extends ImmutableList {
    public final transient Object[] keysAndValues;

    public final transient boolean useValues;

    public final transient int count;

    public ReversedIndexList(Object[] keysAndValues, int offset, int count) {
        this.keysAndValues = keysAndValues;
        // Only whether offset is zero matters; any nonzero offset selects values.
        this.useValues = offset != 0;
        this.count = count;
    }

    @Override
    public final boolean isPartialView() {
        return true;
    }

    @Override
    public final Object get(int index) {
        Checks.checkElementIndex(index, this.count);
        // Example: index 2 reads slot 5 when useValues is set and slot 4 otherwise.
        int i = (index * 2) + (this.useValues ? 1 : 0);
        Object obj = this.keysAndValues[i];
        Objects.requireNonNull(obj);
        return obj;
    }

    @Override
    public final int size() {
        return this.count;
    }
}
