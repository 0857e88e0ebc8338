// A CameraView worker thread: mode 0 shows a fresh snapshot every interval, mode 1 runs the MJPEG stream loop; both end when the view's request changes or the thread is interrupted.
package app.core;

import android.content.Context;
import android.graphics.Bitmap;

public final class PollTask implements Runnable {
    public final CameraView view;
    public final int requestId;
    public final Context context;
    public final String entityId;
    public final long intervalMs;
    public final byte mode;

    public PollTask(CameraView view, int requestId, Context context, String entityId, long intervalMs, byte mode) {
        this.view = view;
        this.requestId = requestId;
        this.context = context;
        this.entityId = entityId;
        this.intervalMs = intervalMs;
        this.mode = mode;
    }

    @Override
    public final void run() {
        CameraView view = this.view;
        if (this.mode == 1) {
            CameraView.runStreamLoop(view, this.requestId, this.context, this.entityId, this.intervalMs);
            return;
        }
        while (view.active && view.requestCounter.get() == this.requestId && !Thread.currentThread().isInterrupted()) {
            Bitmap snapshot = view.fetchSnapshot(this.context, this.entityId, false);
            view.mainHandler.post(new BitmapDisplayTask(view, this.requestId, snapshot, (byte) 0));
            try {
                Thread.sleep(this.intervalMs);
            } catch (InterruptedException stopped) {
                return;
            }
        }
    }
}
