/*
 * Adds an order counter to SampleDataBuffer so that entries with the same timeUs still get a definite
 * order when sorted.
 */
package app.core;

public final class SortableItem extends SampleDataBuffer implements Comparable {
    public long order;

    public SortableItem(int i) {
        super(i);
    }

    // Flag 4 entries sort last; then by time, then by insertion order.
    @Override
    public int compareTo(Object obj) {
        SortableItem sortableItem = (SortableItem) obj;
        if (hasFlags(4) != sortableItem.hasFlags(4)) {
            return hasFlags(4) ? 1 : -1;
        }
        long j = this.timeUs - sortableItem.timeUs;
        if (j == 0) {
            j = this.order - sortableItem.order;
            if (j == 0) {
                // Zero only when the flag, time and order all match.
                return 0;
            }
        }
        return j > 0 ? 1 : -1;
    }
}
