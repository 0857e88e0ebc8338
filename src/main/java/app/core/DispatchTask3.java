/*
 * Runnable that delivers one LoadResult to a ResultCallback2 when run, so the call can be posted
 * to a queue or thread.
 */
package app.core;

public final class DispatchTask3 implements Runnable {
    public final ResultCallback2 target;
    public final LoadResult item;
    public final byte kind;

    public DispatchTask3(ResultCallback2 target, LoadResult item, byte toPost) {
        this.kind = toPost;
        this.target = target;
        this.item = item;
    }

    @Override
    public final void run() {
        byte kind = this.kind;
        LoadResult item = this.item;
        ResultCallback2 target = this.target;
        // Both branches call deliver, so kind never changes the outcome.
        switch (kind) {
            case 0:
                target.deliver(item);
                break;
            default:
                target.deliver(item);
                break;
        }
    }
}
