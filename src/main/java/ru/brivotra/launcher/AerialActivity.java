/*
 * Full-screen screensaver activity that shows a ScreensaverView and closes on most user input.
 * onCreate builds the view unless a settings restore is pending or failed. onResume starts the
 * view and schedules hideRunnable, and onPause halts its animations, callbacks and playback.
 * onStop finishes the activity unless it is only changing configuration, and onDestroy releases
 * the view's resources. Every dispatch method returns true, so input never reaches the view tree;
 * only three key codes go to default handling.
 */
package ru.brivotra.launcher;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.PathInterpolator;

import app.core.DispatchTask6;
import app.core.OnSpeedStop;
import app.core.Player;
import app.core.Prefs;
import app.core.ScreensaverView;
import app.core.ShoreExecutors;
import app.core.StringUtils2;
import app.core.SynchronizedLazy;
import app.core.AerialFinishRunnable;

public final class AerialActivity extends Activity {
    public ScreensaverView saver;

    /**
     * Read by every dispatch method. While it yields false, a touch release or a generic motion of
     * type 7 or 8 ends the activity.
     */
    public final SynchronizedLazy lifecycleState = new SynchronizedLazy(new OnSpeedStop(this, (byte) 0));
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final AerialFinishRunnable hideRunnable = new AerialFinishRunnable(this, (byte) 0);

    @Override
    public final boolean dispatchGenericMotionEvent(MotionEvent motionEvent) {
        motionEvent.getClass();
        if (!((Boolean) this.lifecycleState.getValue()) && (motionEvent.getActionMasked() == 8 || motionEvent.getActionMasked() == 7)) {
            finish();
        }
        return true;
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent keyEvent) {
        keyEvent.getClass();
        int keyCode = keyEvent.getKeyCode();
        // Key codes 24, 25 and 164 go to the default handling instead of being consumed.
        if ((24 <= keyCode && keyCode < 26) || keyEvent.getKeyCode() == 164) {
            return super.dispatchKeyEvent(keyEvent);
        }
        // Acts on key release only. When lifecycleState is true, only key codes 4 and 23 close the
        // activity.
        if (keyEvent.getAction() == 1 && (!((Boolean) this.lifecycleState.getValue()).booleanValue() || keyEvent.getKeyCode() == 4 || keyEvent.getKeyCode() == 23)) {
            finish();
        }
        return true;
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent motionEvent) {
        motionEvent.getClass();
        if (!((Boolean) this.lifecycleState.getValue()) && motionEvent.getActionMasked() == 1) {
            finish();
        }
        return true;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Returns before saver is set, which is why onResume and onDestroy check it for null.
        if (StringUtils2.restorePending || StringUtils2.restoreFailed) {
            finish();
            return;
        }
        Context applicationContext = getApplicationContext();
        ShoreExecutors.ioExecutor.execute(new DispatchTask6(applicationContext, this, (byte) 0));
        // Window flag 128 is added here, cleared in onPause and added again in onResume.
        getWindow().addFlags(128);
        getWindow().getDecorView().setSystemUiVisibility(4102);
        ScreensaverView screensaverView = new ScreensaverView(this);
        this.saver = screensaverView;
        setContentView(screensaverView);
    }

    @Override
    public final void onDestroy() {
        this.handler.removeCallbacks(this.hideRunnable);
        ScreensaverView screensaverView = this.saver;
        if (screensaverView != null) {
            screensaverView.stopScreensaver();
            screensaverView.isDestroying = true;
            screensaverView.removeSlides();
            screensaverView.backdropView.setImageDrawable(null);
            screensaverView.weatherProvider.cancel();
            screensaverView.slideViews.clear();
        }
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        this.handler.removeCallbacks(this.hideRunnable);
        getWindow().clearFlags(128);
        ScreensaverView screensaverView = this.saver;
        if (screensaverView != null) {
            screensaverView.started = false;
            // Bumped together with clearing the view's handler, so the generation no longer
            // matches any value captured before this pause.
            screensaverView.generation++;
            screensaverView.handler.removeCallbacksAndMessages(null);
            screensaverView.infoColumn.animate().cancel();
            screensaverView.backdropView.animate().cancel();
            View view = screensaverView.currentSlide;
            if (view != null) {
                ViewPropertyAnimator animator = view.animate();
                if (animator != null) {
                    animator.cancel();
                }
            }
            screensaverView.clearAnimations();
            screensaverView.lastWeatherFx = null;
            screensaverView.weatherView.stopAnimation();
            // Stopping the player is wrapped, so a playback failure cannot keep onPause from
            // reaching super.onPause.
            try {
                Player player = screensaverView.player;
                if (player != null) {
                    player.setPlaying(false);
                }
            } catch (Throwable th) {
            }
        }
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (this.saver == null) {
            return;
        }
        getWindow().addFlags(128);
        // Removed first so that repeated resumes leave only one pending hideRunnable.
        this.handler.removeCallbacks(this.hideRunnable);
        PathInterpolator interpolator = Prefs.interpolator;
        long delay;
        // The delay is 5400000 ms (90 minutes) normally. It is 1800000 ms (30 minutes) when
        // oledProtect is on or svSource is "oled".
        if (!Prefs.getBoolean(this, "oledProtect", false) && !Prefs.getString(this, "svSource").equals("oled")) {
            delay = 5400000L;
        } else {
            delay = 1800000L;
        }
        this.handler.postDelayed(this.hideRunnable, delay);
        ScreensaverView screensaverView = this.saver;
        if (screensaverView != null) {
            screensaverView.startScreensaver();
        } else {
            StringUtils2.throwUninitialized("saver");
            throw null;
        }
    }

    @Override
    public final void onStop() {
        ScreensaverView screensaverView = this.saver;
        if (screensaverView != null) {
            if (screensaverView != null) {
                screensaverView.stopScreensaver();
            } else {
                StringUtils2.throwUninitialized("saver");
                throw null;
            }
        }
        super.onStop();
        // Finishing on stop means the activity does not wait in the background to be resumed.
        // Configuration changes and an activity that is already finishing are skipped.
        if (!isChangingConfigurations() && !isFinishing()) {
            finish();
        }
    }
}
