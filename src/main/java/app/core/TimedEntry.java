/*
 * Immutable value that pairs a Timeline with an index and a time in milliseconds.
 */
package app.core;

public final class TimedEntry {
    public final Timeline source;
    public final int index;
    public final long timeMs;

    public TimedEntry(Timeline timeline, int index, long timeMs) {
        this.source = timeline;
        this.index = index;
        this.timeMs = timeMs;
    }
}
