/*
 * Runs a ValueProvider as a Runnable and discards its result; mode 0 first lowers the running
 * thread's priority and tolerates interruption, while every other mode just calls execute().
 */
package app.core;

public final class BackgroundTask6 implements Runnable {
    public final byte mode;
    public final ValueProvider task;

    public BackgroundTask6(ValueProvider task, byte mode) {
        this.mode = mode;
        this.task = task;
    }

    @Override
    public final void run() {
        byte mode = this.mode;
        ValueProvider work = this.task;
        switch (mode) {
            case 0:
                // Sets priority 10 on the calling thread, which is lower than the default of 0;
                // the change stays in effect after execute() returns.
                android.os.Process.setThreadPriority(10);
                try {
                    work.execute();
                    return;
                } catch (Exception e) {
                    // execute() may end with an undeclared InterruptedException; only that one is swallowed
                    if (!(e instanceof InterruptedException)) {
                        throw e;
                    }
                    return;
                }
            case 1:
                work.execute();
                return;
            default:
                work.execute();
                return;
        }
    }
}
