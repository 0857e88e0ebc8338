// Shows the media session read off the view's thread on the screensaver's music card, on the view's
// own thread.
package app.core;

public final class SessionViewUpdate implements Runnable {
    public final ScreensaverView view;
    public final boolean alignEnd;
    public final PlayerSession session;

    public SessionViewUpdate(ScreensaverView view, boolean alignEnd, PlayerSession session) {
        this.view = view;
        this.alignEnd = alignEnd;
        this.session = session;
    }

    @Override
    public final void run() {
        this.view.updateMusicCard(this.alignEnd, this.session);
    }
}
