/*
 * Mutable long holder; the no-argument constructor starts at Long.MIN_VALUE, while the int
 * constructor leaves 0 and ignores its argument.
 */
package app.core;

public final class Timestamp {
    public long value;

    public Timestamp() {
        this.value = Long.MIN_VALUE;
    }

    public Timestamp(int i) {}
}
