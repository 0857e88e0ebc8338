/*
 * The timed steps of a VideoBackground, chosen by kind: 0 hides the still once its fade-out ends,
 * 1 retries a failed load after the network wait, 2 rotates to another video of the category,
 * 3 gives up on a video that has not started within its 22 s and asks for another, and 4 starts
 * the load that scheduleRetry put off.
 */
package app.core;

import android.view.View;
import android.widget.ImageView;

public final class VideoWallpaperTask implements Runnable {
    public final VideoBackground background;
    public final byte kind;

    public VideoWallpaperTask(VideoBackground background, byte kind) {
        this.background = background;
        this.kind = kind;
    }

    @Override
    public final void run() {
        VideoBackground background = this.background;
        switch (this.kind) {
            case 0: {
                // The alpha is restored so that the next time the still is shown it is opaque.
                ImageView imageView = background.imageView;
                imageView.setVisibility(View.GONE);
                imageView.setAlpha(1f);
                return;
            }
            case 1:
                background.networkRetryRunnable = null;
                if (!background.released && !background.paused && !background.active
                        && Prefs.getString(background.activity, "bg").equals("video")) {
                    background.show(true, background.photoAllowed);
                }
                return;
            case 2:
                if (background.active && !background.paused && !background.released) {
                    background.fetchVideoCategory();
                }
                return;
            case 3:
                // detach() cancels this timer, so a run here means playback never attached.
                background.fadeScheduled = false;
                if (background.active && !background.attached && !background.paused && !background.released) {
                    background.fetchVideoCategory();
                }
                return;
            default:
                background.transitionRunnable = null;
                if (background.active && !background.paused && background.surfaceReady && background.player == null) {
                    background.startLoad();
                }
                return;
        }
    }
}
