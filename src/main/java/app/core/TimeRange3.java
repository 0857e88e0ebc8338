/*
 * Holds an immutable `startUs` and `endUs` pair; the shared `UNSET` instance puts `Long.MIN_VALUE
 * + 1` in both.
 */
package app.core;

public final class TimeRange3 {
    public static final TimeRange3 UNSET = new TimeRange3(Long.MIN_VALUE + 1, Long.MIN_VALUE + 1);
    public final long endUs;
    public final long startUs;

    public TimeRange3(long startUs, long endUs) {
        super();
        this.startUs = startUs;
        this.endUs = endUs;
    }
}
