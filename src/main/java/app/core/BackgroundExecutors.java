/*
 * Holds two static thread pools, created once when the class is initialised. Each pool has an
 * unbounded LinkedBlockingQueue, its own NamedThreadFactory name and its own counter starting at
 * 1.
 */
package app.core;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class BackgroundExecutors {
    public static final ThreadPoolExecutor ioExecutor;
    public static final ThreadPoolExecutor decodeExecutor;
    public static final ThreadPoolExecutor worker;

    static {
        LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>();
        AtomicInteger atomicInteger = new AtomicInteger(1);
        NamedThreadFactory threadFactory = new NamedThreadFactory("LauncherIo", atomicInteger);
        TimeUnit timeUnit = TimeUnit.SECONDS;
        // Core and maximum size are both 4, so with an unbounded queue extra tasks wait rather
        // than adding threads. allowCoreThreadTimeOut lets idle threads exit after 25 seconds.
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(4, 4, 25L, timeUnit, workQueue, threadFactory);
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        ioExecutor = threadPoolExecutor;

        LinkedBlockingQueue<Runnable> workQueue2 = new LinkedBlockingQueue<Runnable>();
        AtomicInteger atomicInteger2 = new AtomicInteger(1);
        NamedThreadFactory threadFactory2 = new NamedThreadFactory("LauncherDecode", atomicInteger2);
        // The second pool has the same shape with 2 threads and a 15-second idle timeout.
        ThreadPoolExecutor threadPoolExecutor2 = new ThreadPoolExecutor(2, 2, 15L, timeUnit, workQueue2, threadFactory2);
        threadPoolExecutor2.allowCoreThreadTimeOut(true);
        decodeExecutor = threadPoolExecutor2;
        worker = threadPoolExecutor2;
    }
}
