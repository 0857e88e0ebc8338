// Lays out a Reelo rail that was marked pending, once the posts queued before it have run.
package app.core;

public final class LayoutTask implements Runnable {
    public final ReeloView view;
    public final byte kind;

    public LayoutTask(ReeloView view, byte kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (view.layoutPending) {
            view.layoutCards(view.scrollPosition);
        }
    }
}
