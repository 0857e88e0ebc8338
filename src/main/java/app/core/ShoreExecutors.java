/*
 * The launcher's shared thread pools under the name most callers use; the pools themselves are
 * BackgroundExecutors' (io for network and disk, decode for bitmaps and other CPU work).
 */
package app.core;

import java.util.concurrent.ThreadPoolExecutor;

public abstract class ShoreExecutors extends BackgroundExecutors {
    public static final ThreadPoolExecutor io = ioExecutor;
    public static final ThreadPoolExecutor backgroundExecutor = decodeExecutor;
}
