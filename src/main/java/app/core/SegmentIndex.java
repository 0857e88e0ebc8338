/*
 * Lookups between times and indexes, items at a time, and a count.
 */
package app.core;

import java.util.List;

public interface SegmentIndex {
    int indexOfTime(long timeUs);

    long getTimeUs(int index);

    List getItemsAt(long timeUs);

    int size();
}
