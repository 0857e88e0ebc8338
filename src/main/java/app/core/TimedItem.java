/*
 * Groups a list of entries under one timestamp, which starts at the same sentinel value Chapter
 * treats as unset. compareTo orders items by timestamp ascending, so sorting puts sentinel items
 * ahead of normal timestamps.
 */
package app.core;

import java.util.ArrayList;

public final class TimedItem implements Comparable {
    public long timestampMs;
    public final ArrayList entries;

    public TimedItem() {
        this.entries = new ArrayList();
        this.timestampMs = -9223372036854775807L;
    }

    @Override // java.lang.Comparable
    public final int compareTo(Object obj) {
        return Long.compare(this.timestampMs, ((TimedItem) obj).timestampMs);
    }
}
