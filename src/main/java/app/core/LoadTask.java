// One load of an Allocator acting as loader (primary: its executor, secondary: this task, slot: a
// fatal error). The job runs on the executor; the outcome comes back as a message to the looper
// that started the load, where the callback hears of it. Failed loads are retried as the callback
// answers.
package app.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import java.io.IOException;

public final class LoadTask extends Handler implements Runnable {
    private static final int MSG_START = 1;
    private static final int MSG_FINISH = 2;
    private static final int MSG_IO_EXCEPTION = 3;
    private static final int MSG_FATAL_ERROR = 4;

    public final Allocator loader;
    public final LoadJob job;
    public LoadCallback callback;
    public final int minRetryCount;
    public final long startTimeMs;
    public IOException currentError;
    public int errorCount;
    public Thread executorThread;
    public volatile boolean canceled;
    public volatile boolean released;

    public LoadTask(Allocator loader, Looper looper, LoadJob job, LoadCallback callback, int minRetryCount, long startTimeMs) {
        super(looper);
        this.loader = loader;
        this.job = job;
        this.callback = callback;
        this.minRetryCount = minRetryCount;
        this.startTimeMs = startTimeMs;
    }

    public final void start() {
        start(0L);
    }

    public final void start(long delayMs) {
        this.loader.secondary = this;
        if (delayMs > 0L) {
            sendEmptyMessageDelayed(MSG_START, delayMs);
        } else {
            execute();
        }
    }

    private void execute() {
        this.currentError = null;
        ((ExecutorWrapper) this.loader.primary).execute(this);
    }

    /** Throws the last error once the load has failed more than minRetryCount times. */
    public final void maybeThrowError(int minRetryCount) throws IOException {
        IOException error = this.currentError;
        if (error != null && this.errorCount > minRetryCount) {
            throw error;
        }
    }

    public final void cancel(boolean released) {
        this.released = released;
        this.currentError = null;
        if (hasMessages(MSG_START)) {
            // Waiting to retry: nothing runs, so the cancel is reported at once.
            this.canceled = true;
            removeMessages(MSG_START);
            if (!released) {
                sendEmptyMessage(MSG_FINISH);
            }
        } else {
            synchronized (this) {
                this.canceled = true;
                this.job.cancel();
                Thread thread = this.executorThread;
                if (thread != null) {
                    thread.interrupt();
                }
            }
        }
        if (released) {
            finish();
            long now = SystemClock.elapsedRealtime();
            LoadCallback callback = this.callback;
            callback.getClass();
            callback.onLoadCanceled(this.job, now, now - this.startTimeMs, true);
            this.callback = null;
        }
    }

    @Override
    public final void run() {
        boolean shouldLoad;
        synchronized (this) {
            shouldLoad = !this.canceled;
            this.executorThread = Thread.currentThread();
        }
        try {
            if (shouldLoad) {
                this.job.load();
            }
            synchronized (this) {
                this.executorThread = null;
                // A cancel may have interrupted the thread; the flag must not outlive the load.
                Thread.interrupted();
            }
            if (!this.released) {
                sendEmptyMessage(MSG_FINISH);
            }
        } catch (IOException e) {
            if (!this.released) {
                obtainMessage(MSG_IO_EXCEPTION, e).sendToTarget();
            }
        } catch (Exception | OutOfMemoryError e) {
            if (!this.released) {
                obtainMessage(MSG_IO_EXCEPTION, new IOException("Unexpected " + e.getClass().getSimpleName() + ": " + e.getMessage(), e)).sendToTarget();
            }
        } catch (Error e) {
            if (!this.released) {
                obtainMessage(MSG_FATAL_ERROR, e).sendToTarget();
            }
            throw e;
        }
    }

    @Override
    public final void handleMessage(Message msg) {
        if (this.released) {
            return;
        }
        if (msg.what == MSG_START) {
            execute();
            return;
        }
        if (msg.what == MSG_FATAL_ERROR) {
            throw (Error) msg.obj;
        }
        finish();
        long now = SystemClock.elapsedRealtime();
        long duration = now - this.startTimeMs;
        LoadCallback callback = this.callback;
        callback.getClass();
        if (this.canceled) {
            callback.onLoadCanceled(this.job, now, duration, false);
            return;
        }
        if (msg.what == MSG_FINISH) {
            callback.onLoadCompleted(this.job, now, duration);
            return;
        }
        this.currentError = (IOException) msg.obj;
        this.errorCount++;
        RecordHeader action = callback.onLoadError(this.job, now, duration, this.currentError, this.errorCount);
        if (action.flags == 3) {
            this.loader.slot = this.currentError;
        } else if (action.flags != 2) {
            if (action.flags == 1) {
                this.errorCount = 1;
            }
            // Without a delay from the callback, retries wait a second more for each failure, at
            // most five.
            start(action.timestamp != -9223372036854775807L ? action.timestamp : Math.min((this.errorCount - 1) * 1000L, 5000L));
        }
    }

    private void finish() {
        this.loader.secondary = null;
    }
}
