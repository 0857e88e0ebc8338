/*
 * The fields are public and unsynchronized, so callers on different threads have to coordinate
 * access themselves.
 */
package app.core;

/** Mutable timing counters. */
public final class TimingState {
    public long startTime;
    public long endTime;
    public long elapsed;
    public boolean active;
    public long timeout;
    public int count;
    public long lastUpdate;
}
