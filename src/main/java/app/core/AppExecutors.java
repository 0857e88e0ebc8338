/*
 * Another name for the launcher's shared thread pools (BackgroundExecutors): executor is the io
 * pool, pool the decode pool.
 */
package app.core;

import java.util.concurrent.ThreadPoolExecutor;

public abstract class AppExecutors extends BackgroundExecutors {
    public static final ThreadPoolExecutor executor = ioExecutor;
    public static final ThreadPoolExecutor pool = decodeExecutor;
}
