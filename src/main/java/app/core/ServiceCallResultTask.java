// Main-thread end of a doorbell action sent to Home Assistant: frees the entity id in DoorbellHelper.startingIds and reports the result.
package app.core;

import android.content.Context;

public final class ServiceCallResultTask implements Runnable {
    public final boolean succeeded;
    public final Context context;
    public final String entityId;
    public final ResultCallback2 callback;

    public ServiceCallResultTask(boolean succeeded, Context context, String entityId, ResultCallback2 callback) {
        this.succeeded = succeeded;
        this.context = context;
        this.entityId = entityId;
        this.callback = callback;
    }

    @Override
    public final void run() {
        DoorbellHelper.startingIds.remove(this.entityId);
        this.callback.onResult(this.succeeded);
    }
}
