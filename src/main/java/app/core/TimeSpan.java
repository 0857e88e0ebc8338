/*
 * Immutable record of a named interval between two long time values. The constructor does not
 * check that start precedes end.
 */
package app.core;

public final class TimeSpan {
    public final long endTime;
    public final String name;
    public final long startTime;

    public TimeSpan(long startTime, long endTime, String name) {
        this.name = name;
        this.startTime = startTime;
        this.endTime = endTime;
    }
}
