/*
 * Abstract base for items that carry an id, source file, size, priority, timestamp, payload,
 * titles, a start/end range and an enabled flag. Items compare against a Long timestamp, not
 * against another item.
 */
package app.core;

public abstract class TimedItem2 implements Comparable {
    public final String id;
    public final DrmInitData payload;
    public final int priority;
    public final FileEntry2 source;
    public final long sizeBytes;
    public final String subtitle;
    public final String title;
    public final long timestamp;
    public final long startTime;
    public final long endTime;
    public final boolean enabled;

    public TimedItem2(String id, FileEntry2 source, long sizeBytes, int priority, long timestamp, DrmInitData payload, String title, String subtitle, long startTime, long endTime, boolean enabled) {
        this.id = id;
        this.source = source;
        this.sizeBytes = sizeBytes;
        this.priority = priority;
        this.timestamp = timestamp;
        this.payload = payload;
        this.title = title;
        this.subtitle = subtitle;
        this.startTime = startTime;
        this.endTime = endTime;
        this.enabled = enabled;
    }

    @Override
    public final int compareTo(Object other) {
        // The argument must be a Long. Another TimedItem2 throws ClassCastException, and null
        // fails on unboxing. For example, timestamp 100 against 50L returns 1, and against 100L
        // returns 0.
        long value = (Long) other;
        if (this.timestamp > value) {
            return 1;
        }
        if (this.timestamp < value) {
            return -1;
        }
        return 0;
    }
}
