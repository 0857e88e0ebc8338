/*
 * Hands an intermediate speed-test figure (Mbit/s) to the settings screen's progress callback on
 * the main thread.
 */
package app.core;

public final class SpeedProgressTask implements Runnable {
    public final ResultCallback2 callback;
    public final double mbps;

    public SpeedProgressTask(ResultCallback2 callback, double mbps) {
        this.callback = callback;
        this.mbps = mbps;
    }

    @Override
    public final void run() {
        this.callback.invoke(this.mbps);
    }
}
