// Runs one background load at a time and delivers its result on the main thread; a start while a
// load runs asks for one more run after it instead of a second parallel one (see CallbackAdapter 3).
package app.core;

import android.os.Handler;
import android.os.Looper;

public final class DataLoader {
    static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public final ValueProvider source;
    public final ResultCallback2 callback;
    public boolean running;
    public boolean restartRequested;
    /** A one-time listener for the next result, after callback. */
    public ResultCallback2 pendingCallback;

    public DataLoader(ValueProvider source, ResultCallback2 callback) {
        this.source = source;
        this.callback = callback;
    }

    public static void start(DataLoader loader, int flags) {
        if (loader.running) {
            loader.restartRequested = true;
            return;
        }
        loader.running = true;
        ResultCallback2 deliver = new CallbackAdapter(1, loader, DataLoader.class, "deliver", "deliver(Ljava/lang/Object;)V", (byte) 3);
        ShoreExecutors.ioExecutor.execute(() -> {
            Object result = loader.source.getValue();
            mainHandler.post(() -> deliver.invoke(result));
        });
    }

    public static void run(DataLoader loader, int flags) {
        if (loader != null) {
            start(loader, flags);
        }
    }
}
