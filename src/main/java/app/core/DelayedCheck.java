/*
 * The cause of a playback error that a PlayerHolder watchdog reports: which check found the stall
 * (2 position not moving, 3 stuck at the end of a period, 4 playback suppressed) and for how long.
 */
package app.core;

public final class DelayedCheck extends Exception {
    public final int check;
    public final int delayMs;

    public DelayedCheck(int check, int delayMs) {
        super("Playback stalled (check " + check + ") for " + delayMs + " ms");
        this.check = check;
        this.delayMs = delayMs;
    }
}
