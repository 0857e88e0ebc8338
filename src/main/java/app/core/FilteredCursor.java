/*
 * Wraps a cursor so that forward stepping lands only on rows whose given column holds the expected
 * string.
 */
package app.core;

import android.database.Cursor;
import android.database.CursorWrapper;

public final class FilteredCursor extends CursorWrapper {
    public final int columnIndex;
    public final String expectedValue;

    public FilteredCursor(Cursor cursor, int columnIndex, String expectedValue) {
        super(cursor);
        this.columnIndex = columnIndex;
        this.expectedValue = expectedValue;
    }

    @Override
    public final boolean moveToNext() {
        // Rows that don't match are skipped; when the underlying cursor runs out, the result is
        // false.
        while (super.moveToNext()) {
            if (StringUtils2.areEqual(getString(this.columnIndex), this.expectedValue)) {
                return true;
            }
        }
        return false;
    }
}
