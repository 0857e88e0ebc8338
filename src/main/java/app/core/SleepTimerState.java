/*
 * Immutable value holding a time in milliseconds, an enabled flag and a boot count; the
 * constructor takes bootCount first.
 */
package app.core;

public final class SleepTimerState {
  public final long timeMillis;
  public final boolean enabled;
  public final int bootCount;

  public SleepTimerState(int bootCount, long timeMillis, boolean enabled) {
    this.timeMillis = timeMillis;
    this.enabled = enabled;
    this.bootCount = bootCount;
  }
}
