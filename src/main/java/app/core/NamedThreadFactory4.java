/*
 * Creates threads in one of two ways, chosen by the daemon byte. Mode 0 treats source as a
 * Config, wraps the task in a PriorityRunnable and numbers the thread from the
 * repository's counter. Any other mode uses source as the thread name.
 */
package app.core;

import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory4 implements ThreadFactory {
   public final byte daemon;
   public final Object source;

   public NamedThreadFactory4(Object source, byte daemon) {
      this.daemon = daemon;
      this.source = source;
   }

   public final Thread newThread(Runnable r) {
      byte daemon = this.daemon;
      Object source = this.source;
      switch (daemon) {
          case 0: {
              Config repository = (Config)source;
              // getAndIncrement gives each thread a distinct number after the fixed prefix.
              Thread thread = new Thread(new PriorityRunnable(repository, r, (byte) 5), TextFormat.join("KivoImg-", repository.sequence.getAndIncrement()));
              thread.setDaemon(false);
              return thread;
          }
          default:
              return new Thread(r, (String)source);
      }
   }
}
