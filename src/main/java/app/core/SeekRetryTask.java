/*
 * Checks, every 250 ms after a VideoBackground's player became ready, whether it has rendered
 * frames yet; once it has, playback is attached (detach() hides the still and starts the
 * watchdog). A newer load, another player, an attached or released background ends the checks;
 * after 80 checks (20 s) they stop and the 22 s start timer decides.
 */
package app.core;

public final class SeekRetryTask implements Runnable {
    public final VideoBackground background;
    public final int generation;
    public final Player player;
    /** Checks made so far, shared by the tasks of one readiness check. */
    public final MutableInt attempts;

    public SeekRetryTask(VideoBackground background, int generation, Player player, MutableInt attempts) {
        this.background = background;
        this.generation = generation;
        this.player = player;
        this.attempts = attempts;
    }

    @Override
    public final void run() {
        VideoBackground background = this.background;
        if (background.pendingSeek == this) {
            background.pendingSeek = null;
        }
        if (generation != background.loadGeneration || background.player != player || background.attached
                || background.released || !background.active) {
            return;
        }
        boolean rendered = VideoBackground.readPlayerState(player) > 0
                || (background.surfaceMode.textured && background.renderedFrames > 0);
        if (rendered) {
            background.detach();
            return;
        }
        if (attempts.value < 80) {
            attempts.value++;
            background.pendingSeek = this;
            background.handler.postDelayed(this, 250L);
        }
    }
}
