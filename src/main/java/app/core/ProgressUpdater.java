/*
 * Callback that acts only when the reported holder is its model's root layout: it marks the
 * owner's controller ready and posts a ProgressTask carrying delayMillis on the poster's handler.
 * It does nothing when there is no owner or no handler.
 */
package app.core;

import android.os.Handler;

public final class ProgressUpdater implements Callback {
    public final long delayMillis;

    public ProgressUpdater(long delayMillis) {
        this.delayMillis = delayMillis;
    }

    @Override
    public final void onResult(Object o1) {
        StoreHolder holder = (StoreHolder) o1;
        Model model = holder.store;
        // Reports for any other holder are ignored.
        if (holder == model.rootLayout) {
            AudioSinkOwner owner = model.owner;
            if (owner != null) {
                Controller controller = (Controller) owner.target;
                controller.ready = true;
                CallbackPoster poster = controller.callbackPoster;
                Handler handler = poster.handler;
                if (handler != null) {
                    handler.post(new ProgressTask(poster, this.delayMillis));
                }
            }
        }
    }
}
