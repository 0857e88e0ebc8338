/*
 * Delivers a message on the thread it is posted to, as BackgroundTask2 of the same kind; kind 5: an
 * error of the bridge updater goes to the waiting migration callback (ApkUpdater.dispatchError).
 */
package app.core;

public final class MessageTask implements Runnable {
    public final Object target;
    public final String message;
    public final byte kind;

    public MessageTask(Object target, String message, byte kind) {
        this.target = target;
        this.message = message;
        this.kind = kind;
    }

    @Override
    public final void run() {
        new BackgroundTask2(this.target, this.message, this.kind).run();
    }
}
