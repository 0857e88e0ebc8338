/*
 * Holds retry settings: a fixed attempt count, a fixed sticky flag and a changeable delay.
 */
package app.core;

public final class RetryState {

    public final int attempts;

    public final boolean sticky;

    public int delayMs;

    public RetryState(int attempts, int delayMs, boolean sticky) {
        this.attempts = attempts;
        this.sticky = sticky;
        this.delayMs = delayMs;
    }
}
