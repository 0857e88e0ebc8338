/*
 * Runnable with three behaviours chosen by kind. Kind 0 re-posts the same timestamp and text to
 * the IO executor as kind 1. Kind 1 saves the text through ProfileStore under its lock, but only
 * when the timestamp still equals ProfileStore.revision. Any other kind is a callback that posts a
 * MultiTask to the player's dispatcher.
 */
package app.core;

import android.content.Context;

import app.core.Util;

public final class DeferredAction implements Runnable {
    public final byte kind;
    public final long timestamp;
    public final Object target;
    public final Object payload;

    /**
     * Only kinds 0 and 1 fit this constructor; any other kind would reach the default branch and
     * cast the Context target to CallbackPoster.
     */
    public DeferredAction(long timestamp, Context context, String value, byte kind) {
        this.kind = kind;
        this.timestamp = timestamp;
        this.target = context;
        this.payload = value;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                {
                    long timestamp = this.timestamp;
                    Context context = (Context) this.target;
                    String value = (String) this.payload;
                    // Kind 0 moves the work from the caller's thread onto the IO executor without
                    // doing any save itself.
                    AppExecutors.ioExecutor.execute(new DeferredAction(timestamp, context, value, (byte) 1));
                    return;
                }
            case 1:
                {
                    long timestamp = this.timestamp;
                    Context context = (Context) this.target;
                    String value = (String) this.payload;
                    ProfileStore store = ProfileStore.instance;
                    // The check and the save run under the store's lock, so an action whose
                    // timestamp no longer matches revision writes nothing and an older snapshot
                    // cannot be saved after the revision has moved on.
                    synchronized (store) {
                        // Only the latest scheduled save is written
                        if (timestamp == ProfileStore.revision) {
                            store.saveSnapshot(context, value);
                        }
                    }
                    return;
                }
            default:
                {
                    CallbackPoster callbackPoster = (CallbackPoster) this.target;
                    Object payload = this.payload;
                    long timestamp = this.timestamp;
                    Controller controller = callbackPoster.listener;
                    String libraryInfo = Util.DEVICE_INFO;
                    Player player = controller.player;
                    Dispatcher dispatcher = player.dispatcher;
                    Request request = dispatcher.obtainRequest();
                    dispatcher.post(request, 26, new MultiTask(request, payload, timestamp));
                    // The extra message is sent only when the payload is the very object the
                    // player holds as active, by identity rather than equals.
                    if (player.activePayload == payload) {
                        player.listeners.sendEvent(26, new ExtractorFactory((byte) 8));
                    }
                    return;
                }
        }
    }

    /**
     * Always kind 2, so run takes the dispatcher branch.
     */
    public DeferredAction(CallbackPoster callbackPoster, Object payload, long timestamp) {
        this.kind = 2;
        this.target = callbackPoster;
        this.payload = payload;
        this.timestamp = timestamp;
    }
}
