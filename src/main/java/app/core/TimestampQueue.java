/*
 * Values keyed by a time, in the order added (times must not decrease); pollFloor takes the
 * newest value whose time has been reached, dropping the older ones.
 */
package app.core;

import java.util.ArrayDeque;

public final class TimestampQueue<T> {
    public final ArrayDeque<Long> times = new ArrayDeque<>();
    public final ArrayDeque<T> values = new ArrayDeque<>();

    public final void add(long timeUs, T value) {
        this.times.add(timeUs);
        this.values.add(value);
    }

    public final int size() {
        return this.values.size();
    }

    public final T poll() {
        this.times.poll();
        return this.values.poll();
    }

    public final T pollFloor(long timeUs) {
        T found = null;
        while (!this.times.isEmpty() && this.times.peek() <= timeUs) {
            found = poll();
        }
        return found;
    }
}
