/*
 * Makes the download threads of the VPN speed test: daemon threads named RedeskSpeed-N that run at
 * background priority, so a test never keeps the process alive or slows the UI.
 */
package app.core;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class SpeedThreadFactory implements ThreadFactory {
    public final Object service;
    public final byte kind;
    public final AtomicInteger counter = new AtomicInteger(1);

    public SpeedThreadFactory(Object service, byte kind) {
        this.service = service;
        this.kind = kind;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        Thread thread = new Thread(new PriorityRunnable(this.service, runnable, (byte) 3), "RedeskSpeed-" + this.counter.getAndIncrement());
        thread.setDaemon(true);
        return thread;
    }
}
