/*
 * Runs a wrapped task after setting the current thread's scheduling priority, which is picked by a
 * byte code given at construction. Positive Android priority values such as 10 lower the thread's
 * priority, and negative ones such as -4 and -19 raise it. Codes 0 to 8 each pick a fixed value,
 * and any other code falls back to 10.
 */
package app.core;

import android.os.Process;



public final class PriorityRunnable implements Runnable {
  public final byte priority;
  
  public final Runnable task;
  
  /**
   * owner is not stored, so this constructor behaves exactly like the two-argument one.
   */
  public PriorityRunnable(Object owner, Runnable task, byte priority) {
    this.priority = priority;
    this.task = task;
  }
  
  public PriorityRunnable(Runnable task, byte priority) {
    this.task = task;
    this.priority = priority;
  }
  
  @Override
  public final void run() {
    Runnable task = this.task;
    switch (this.priority) {
      // Codes 0 and 2 call setThreadPriority without a guard, so a failure there propagates and
      // the task never runs; every other code ignores the failure and still runs the task.
      case 0:
        Process.setThreadPriority(10);
        task.run();
        return;
      case 1:
        try {
          Process.setThreadPriority(10);
        } catch (Throwable ignored) {
        } 
        task.run();
        return;
      case 2:
        Process.setThreadPriority(2);
        task.run();
        return;
      case 3:
        // Codes 3 and 4 use priority 10 instead of 2.
        try {
          Process.setThreadPriority(10);
        } catch (Throwable ignored) {
        } 
        task.run();
        return;
      case 4:
        try {
          Process.setThreadPriority(10);
        } catch (Throwable ignored) {
        } 
        task.run();
        return;
      case 5:
        try {
          Process.setThreadPriority(10);
        } catch (Throwable ignored) {
        } 
        task.run();
        return;
      case 6:
        try {
          Process.setThreadPriority(10);
        } catch (Throwable ignored) {
        } 
        task.run();
        return;
      case 7:
        try {
          Process.setThreadPriority(-19);
        } catch (Throwable ignored) {
        } 
        task.run();
        return;
      case 8:
        try {
          Process.setThreadPriority(-4);
        } catch (Throwable ignored) {
        } 
        task.run();
        return;
      default:
        try {
          Process.setThreadPriority(10);
        } catch (Throwable ignored) {
        } 
        task.run();
        return;
    } 
  }
}
