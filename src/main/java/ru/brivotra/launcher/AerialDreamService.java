/*
 * Runs the same ScreensaverView as a system dream. The view is created when the dream window
 * attaches, started and stopped with dreaming, and released on detach. The dream ends at once,
 * without a view, if a settings restore is pending or failed or a migration is still needed.
 */
package ru.brivotra.launcher;

import android.service.dreams.DreamService;

import app.core.LauncherMigration;
import app.core.ScreensaverView;
import app.core.StringUtils2;

public final class AerialDreamService extends DreamService {
    public ScreensaverView saverView;

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (StringUtils2.restorePending || StringUtils2.restoreFailed) {
            finish();
            return;
        }
        LauncherMigration launcherMigration = LauncherMigration.INSTANCE;
        if (launcherMigration.needsMigration(this)) {
            finish();
            return;
        }
        // Non-interactive, so the system ends the dream on input instead of passing events to the
        // view.
        setInteractive(false);
        setFullscreen(true);
        setScreenBright(true);
        ScreensaverView screensaverView = new ScreensaverView(this);
        this.saverView = screensaverView;
        setContentView(screensaverView);
    }

    @Override
    public final void onDetachedFromWindow() {
        ScreensaverView screensaverView = this.saverView;
        if (screensaverView != null) {
            screensaverView.stopScreensaver();
            screensaverView.isDestroying = true;
            screensaverView.removeSlides();
            screensaverView.backdropView.setImageDrawable(null);
            screensaverView.weatherProvider.cancel();
            screensaverView.slideViews.clear();
        }
        // Cleared so that dreaming callbacks arriving after detach find no view and do nothing.
        this.saverView = null;
        super.onDetachedFromWindow();
    }

    @Override
    public final void onDreamingStarted() {
        super.onDreamingStarted();
        // Null when onAttachedToWindow finished early.
        ScreensaverView screensaverView = this.saverView;
        if (screensaverView != null) {
            screensaverView.startScreensaver();
        }
    }

    @Override
    public final void onDreamingStopped() {
        ScreensaverView screensaverView = this.saverView;
        if (screensaverView != null) {
            screensaverView.stopScreensaver();
        }
        super.onDreamingStopped();
    }
}
