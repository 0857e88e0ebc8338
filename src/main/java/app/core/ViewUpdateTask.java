/*
 * Runs one deferred action, where kind picks both the target type and what value means. The action
 * is one of: report a changed flag to player listeners, move focus in a ReeloView, refresh a
 * ScreensaverView from the current session, release a playback source, or run a YaosHomeService
 * tick at once. target is cast per kind, so kind and target must match.
 */
package app.core;

import android.content.Context;
import android.os.Handler;

import java.io.IOException;

import ru.brivotra.launcher.YaosHomeService;

public final class ViewUpdateTask implements Runnable {
    public final byte kind;
    public final Object target;
    public final boolean value;

    public ViewUpdateTask(Object obj, boolean z, byte b) {
        this.kind = b;
        this.target = obj;
        this.value = z;
    }

    @Override // java.lang.Runnable
    public final void run() {
        PlayerSession session;
        byte b = this.kind;
        boolean z = this.value;
        Object obj = this.target;
        switch (b) {
            case 0:
                Controller controller = ((CallbackPoster) obj).listener;
                Player player = controller.player;
                // The event goes out only when the value differs from the last one reported, so
                // repeated posts of the same flag notify listeners once.
                if (player.lastReportedState != z) {
                    player.lastReportedState = z;
                    player.listeners.sendEvent(23, new FlagChangedEvent(z));
                    return;
                }
                return;
            case 1:
                ReeloView reeloView = (ReeloView) obj;
                if (reeloView.isShown()) {
                    // Focus is handled only while the view is shown. A true value requests default
                    // focus even when the view already holds focus.
                    if (z || !reeloView.hasFocus()) {
                        reeloView.requestDefaultFocus();
                        return;
                    }
                    return;
                }
                return;
            case 2:
                ScreensaverView screensaverView = (ScreensaverView) obj;
                Context context = screensaverView.getContext();
                context.getClass();
                session = ByteKey.currentSession(context);
                // The session is read on the running thread, and the view update is queued on the
                // view's own handler.
                screensaverView.handler.post(new SessionViewUpdate(screensaverView, z, session));
                return;
            case 3:
                PlaybackSourceController playbackSourceController = (PlaybackSourceController) ((HlsPlaylistLoader) ((AudioSinkOwner) obj).value).pathwayManager.value;
                StringUtils2.checkState(playbackSourceController.active);
                // Release happens only when value is true and no playlist is loaded.
                if (!z || playbackSourceController.playlist != null) {
                    return;
                }
                playbackSourceController.release();
                return;
            default:
                YaosHomeService yaosHomeService = (YaosHomeService) obj;
                Handler handler = yaosHomeService.worker;
                if (handler == null) {
                    StringUtils2.throwUninitialized("worker");
                    throw null;
                }
                ServiceTickTask serviceTickTask = yaosHomeService.homeTask;
                // The queued tick is removed before the direct run so it does not also fire later.
                // pending is set first so this run sees the requested value.
                handler.removeCallbacks(serviceTickTask);
                yaosHomeService.pending = z;
                serviceTickTask.run();
                return;
        }
    }

    /**
     * Always builds a kind 3 task; only the owner and the flag are stored.
     */
    public ViewUpdateTask(AudioSinkOwner owner, IOException iOException, boolean z) {
        this.kind = (byte) 3;
        this.target = owner;
        this.value = z;
    }
}
