/*
 * The process's default uncaught-exception handler: saves and sends a crash report
 * (CrashReporter.recordCrash), then hands the exception to the handler that was installed before.
 */
package app.core;

import android.content.Context;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {
    public final Thread.UncaughtExceptionHandler previous;
    public final Context context;

    public CrashHandler(Thread.UncaughtExceptionHandler previous, Context context) {
        this.previous = previous;
        this.context = context;
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable throwable) {
        try {
            CrashReporter.recordCrash(this.context, thread, throwable);
        } catch (Throwable ignored) {
        }
        Thread.UncaughtExceptionHandler previous = this.previous;
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
