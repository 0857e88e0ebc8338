/*
 * Adds every length to total, and sets changed once any positive length arrives; zero or negative
 * lengths leave changed as it was.
 */
package app.core;

/** Отмечает наличие изменений и суммирует их количество. */
public final class Accumulator {
    public int count, total;
    public boolean flag, changed;
    public PlaybackInfo owner;

    public Accumulator(PlaybackInfo owner) { this.owner = owner; }

    public final void accumulate(int length) { this.changed |= length > 0; this.total += length; }
}
