/*
 * Creates unstarted, non-daemon threads named from a prefix and a counter, wrapping each task in a
 * PriorityRunnable built with priority byte 6.
 */
package app.core;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class NamedThreadFactory implements ThreadFactory {
  public final String namePrefix;
  public final AtomicInteger threadCounter;

  public NamedThreadFactory(String namePrefix, AtomicInteger threadCounter) {
    this.namePrefix = namePrefix;
    this.threadCounter = threadCounter;
  }

  @Override
  public final Thread newThread(Runnable runnable) {
    PriorityRunnable r = new PriorityRunnable(runnable, (byte) 6);
    // getAndIncrement keeps names unique across factories sharing one counter; e.g. prefix "io"
    // with counter at 3 yields "io-3".
    int threadNum = this.threadCounter.getAndIncrement();
    Thread thread = new Thread(r, new StringBuilder(this.namePrefix).append("-").append(threadNum).toString());
    thread.setDaemon(false);
    return thread;
  }
}
