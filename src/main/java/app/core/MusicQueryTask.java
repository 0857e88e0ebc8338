// Reads the playing media session off the main thread and hands it to the screensaver's music card.
package app.core;

public final class MusicQueryTask implements Runnable {
    public final ScreensaverView view;
    public final boolean alignEnd;
    public final byte kind;

    public MusicQueryTask(ScreensaverView view, boolean alignEnd, byte kind) {
        this.view = view;
        this.alignEnd = alignEnd;
        this.kind = kind;
    }

    @Override
    public final void run() {
        PlayerSession session = ByteKey.currentSession(view.getContext());
        view.handler.post(() -> {
            if (view.started && !view.isDestroying) view.updateMusicCard(alignEnd, session);
        });
    }
}
