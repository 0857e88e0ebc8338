// A task posted with a delay or to an executor that runs one action picked by its kind byte.
package app.core;

import android.view.Choreographer;

public final class DelayedFrameTask implements Runnable {
    public final byte kind;
    public final Object target;

    public DelayedFrameTask(Object target, byte kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // Warms the shared weather cache off the main thread.
                ((WeatherLoader) this.target).getWeather();
                return;
            default: {
                // No vsync came within the timeout: ask for the next one again.
                VsyncDisplaySync sync = (VsyncDisplaySync) this.target;
                Choreographer choreographer = sync.choreographer;
                choreographer.removeVsyncCallback(sync);
                choreographer.postVsyncCallback(sync);
                return;
            }
        }
    }
}
