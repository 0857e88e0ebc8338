/*
 * Runs periodic home-screen jobs posted on MainActivity.uiHandler, with $kind choosing which job
 * this instance performs. The repeating kinds reschedule by posting this same instance again. They
 * stop simply by returning without reposting once the activity leaves the foreground,
 * activationChecked is set, or the home page is no longer current. Kind 2 works differently: it
 * nudges the home containers by a small offset, then arms MainActivity.idleTimeoutTask instead of
 * itself.
 */
package app.core;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;

import ru.brivotra.launcher.MainActivity;

public final class HomeTickRunnable implements Runnable {

    // 0: status rotation, 1: now-playing refresh, 2: OLED burn-in shift, other: clock tick.
    public final byte $kind;
    public final MainActivity activity;

    /**
     * The kind is stored as given, and any value other than 0, 1 or 2 runs the clock tick.
     */
    public HomeTickRunnable(MainActivity mainActivity, byte kind) {
        this.$kind = kind;
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        switch (this.$kind) {
            case 0:
                MainActivity mainActivity = this.activity;
                // All four conditions must hold. If any fails, the rotation chain ends and runs
                // again only when this runnable is posted anew.
                if (mainActivity.isForeground && !mainActivity.activationChecked && mainActivity.currentPage == HomeScreen.HOME && mainActivity.isNewsEnabled()) {
                    mainActivity.updateStatus(NewsRepository.pickRotatingHeadline(mainActivity), true);
                    NewsRepository.refresh(mainActivity, false, new ActionDispatcher(mainActivity, (byte) 12));
                    // The delay is read again on each round, so a changed getAutoLaunchDelay value
                    // applies to the next headline.
                    mainActivity.uiHandler.postDelayed(this, mainActivity.getAutoLaunchDelay());
                    return;
                }
                return;
            case 1:
                MainActivity mainActivity2 = this.activity;
                if (mainActivity2.isForeground && !mainActivity2.activationChecked && mainActivity2.currentPage == HomeScreen.HOME && ByteKey.isPlaybackActive(mainActivity2)) {
                    mainActivity2.scheduleRefresh();
                    // Refreshes repeat every 4000 ms while playback is active, and the chain ends
                    // once it is not.
                    mainActivity2.uiHandler.postDelayed(this, 4000);
                    return;
                }
                return;
            case 2:
                MainActivity mainActivity3 = this.activity;
                // Cleared first so the flag stays false when the early exit below returns without
                // re-arming.
                mainActivity3.idleTimerArmed = false;
                // When off-screen, not on home, or with oledProtect disabled, any shift is undone
                // and the timer is not re-armed.
                if (!mainActivity3.isForeground || mainActivity3.activationChecked || mainActivity3.currentPage != HomeScreen.HOME || !Prefs.getBoolean(mainActivity3, "oledProtect", false)) {
                    mainActivity3.resetLayoutOffsets();
                    return;
                }
                // The shift is skipped while focus is locked, a grid controller exists or isLoaded
                // is set. The timer is still re-armed below, so the shift is tried again on a
                // later run.
                if (!mainActivity3.focusLocked && mainActivity3.gridController == null && !mainActivity3.isLoaded) {
                    int i = mainActivity3.columnCount2;
                    Pair2[] pair2Arr = MainActivity.cellPairs;
                    // columnCount2 cycles through cellPairs. With 4 pairs and a counter of 3, pair
                    // 3 is used and the counter wraps to 0 for the next run. The modulo also
                    // covers a stored counter beyond the array length.
                    Pair2 pair2 = pair2Arr[i % pair2Arr.length];
                    mainActivity3.columnCount2 = (mainActivity3.columnCount2 + 1) % pair2Arr.length;
                    int intValue = ((Number) pair2.first).intValue();
                    int intValue2 = ((Number) pair2.second).intValue();
                    // The pair holds dp amounts, converted here to pixel offsets for X and Y.
                    float dp = mainActivity3.dp(intValue);
                    float dp2 = mainActivity3.dp(intValue2);
                    boolean isMotionEnabled = AppStyle.isMotionEnabled(mainActivity3);
                    LinearLayout linearLayout = mainActivity3.topLeft;
                    if (linearLayout != null) {
                        LinearLayout linearLayout2 = mainActivity3.quietHomeControls;
                        if (linearLayout2 != null) {
                            LinearLayout linearLayout3 = mainActivity3.actionRow;
                            FrameLayout frameLayout = mainActivity3.pageHost;
                            if (frameLayout != null) {
                                // The same offset goes to all four home containers so they move
                                // together, animated over 400 ms when motion is enabled.
                                ArrayList list = CollectionUtils2.arrayListOf(new ViewGroup[]{linearLayout, linearLayout2, linearLayout3, frameLayout});
                                int size = list.size();
                                for (int index = 0; index < size; index++) {
                                    View next = (ViewGroup) list.get(index);
                                    if (isMotionEnabled) {
                                        next.animate().translationX(dp).translationY(dp2).setDuration(400L).start();
                                    } else {
                                        next.setTranslationX(dp);
                                        next.setTranslationY(dp2);
                                    }
                                }
                                // Set only after every container has received the offset.
                                mainActivity3.layoutShifted = true;
                            } else {
                                StringUtils2.throwLateinitError("pageHost");
                                throw null;
                            }
                        } else {
                            StringUtils2.throwLateinitError("quietHomeControls");
                            throw null;
                        }
                    } else {
                        StringUtils2.throwLateinitError("topLeft");
                        throw null;
                    }
                }
                // Re-arms the idle task to run after 150000 ms, which is 2.5 minutes.
                mainActivity3.idleTimerArmed = true;
                mainActivity3.uiHandler.postDelayed(mainActivity3.idleTimeoutTask, 150000L);
                return;
            default:
                MainActivity mainActivity4 = this.activity;
                if (mainActivity4.isForeground && !mainActivity4.activationChecked) {
                    mainActivity4.updateClock(false);
                    // With seconds shown, the clock repeats every 1000 ms. Without them, this run
                    // updates once and does not repost.
                    if (Prefs.getBoolean(mainActivity4, "clockSec", false)) {
                        mainActivity4.uiHandler.postDelayed(this, 1000);
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
