/*
 * Adds an order counter to TimedBuffer so that entries with the same timeUs still get a definite
 * order when sorted.
 */
package app.core;

public final class SortableItem extends TimedBuffer implements Comparable {
    public long order;

    public SortableItem(int i) {
        super(i);
    }

    // Flag 4 entries sort last; then by time, then by insertion order.
    @Override
    public int compareTo(Object obj) {
        SortableItem sortableItem = (SortableItem) obj;
        if (hasFlag(4) != sortableItem.hasFlag(4)) {
            return hasFlag(4) ? 1 : -1;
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
