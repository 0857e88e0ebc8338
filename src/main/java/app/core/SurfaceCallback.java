/*
 * Passes a ScreensaverView's SurfaceView holder events on (kind 0, the only kind): the player may
 * start only while the surface exists, and a clip chosen while there was none starts once it is
 * created.
 */
package app.core;

import android.view.SurfaceHolder;

public final class SurfaceCallback implements SurfaceHolder.Callback {
    public final ScreensaverView view;
    public final byte kind;

    public SurfaceCallback(ScreensaverView view, byte kind) {
        this.view = view;
        this.kind = kind;
    }

    @Override // android.view.SurfaceHolder.Callback
    public final void surfaceCreated(SurfaceHolder holder) {
        ScreensaverView view = this.view;
        view.playerEnabled = true;
        // startAerialPlayer clears currentUrl once it runs, so a URL still set here was chosen
        // while there was no surface and waits for this one.
        String url = view.currentUrl;
        if (url != null) {
            view.startAerialPlayer(view.sessionId, url);
        }
    }

    @Override // android.view.SurfaceHolder.Callback
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The player scales the video to the view itself; a new size needs nothing here.
    }

    @Override // android.view.SurfaceHolder.Callback
    public final void surfaceDestroyed(SurfaceHolder holder) {
        this.view.playerEnabled = false;
    }
}
