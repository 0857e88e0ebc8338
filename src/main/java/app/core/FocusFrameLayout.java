/*
 * Hosts a ReeloView card row and turns remote-control keys into actions on it. Center or enter
 * starts a press that either becomes a click on release or, after 520 ms, runs the long-press
 * runnable. Left and right move the selection, down opens the current card and up focuses the
 * selected one. pressStartMs and longPressFired carry the press state from key-down to key-up.
 * Drawing can be clipped around the selected card and uses the grid's cached child drawing order.
 */
package app.core;

import android.graphics.Canvas;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import ru.brivotra.launcher.MainActivity;

public final class FocusFrameLayout extends FrameLayout {
    public final ReeloView grid;
    public long pressStartMs;
    public final ActivationPostTask longPressRunnable;
    public boolean longPressFired;

    public FocusFrameLayout(ReeloView grid, MainActivity activity) {
        super(activity);
        this.grid = grid;
        this.longPressRunnable = new ActivationPostTask(this, grid, (byte) 24);
        this.setChildrenDrawingOrderEnabled(true);
        grid.actionTask = new OnSpeedStop(this, (byte) 6);
    }

    @Override
    public final void dispatchDraw(Canvas canvas) {
        ReeloView grid = this.grid;
        if (!grid.clipToBounds) {
            super.dispatchDraw(canvas);
        } else {
            // The clip cuts the same width from both edges. For example, a width of 1920 and a
            // clipLeft of 200 keep x from 200 to 1720.
            int clipLeft = grid.dpInt(this.grid.selectedIndex) - this.grid.cardWidth / 2;
            int width = this.getWidth();
            int clipRight = width - clipLeft;
            int clipBottom = this.getHeight();
            // save and restore limit the clip to this child drawing pass.
            canvas.save();
            canvas.clipRect(clipLeft, 0, clipRight, clipBottom);
            super.dispatchDraw(canvas);
            canvas.restore();
        }
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // Action 0 is key-down; action 1 below is key-up.
        if (event.getAction() == 0) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_NUMPAD_ENTER:
                    // Only the first down event of a press records the start time and schedules
                    // the long press. Auto-repeats are consumed without re-arming it.
                    if (event.getRepeatCount() == 0) {
                        this.pressStartMs = System.currentTimeMillis();
                        this.longPressFired = false;
                        this.postDelayed(this.longPressRunnable, 520L);
                        // The row is laid out again only when the held state actually changes.
                        if (!this.grid.keyHeld) {
                            this.grid.keyHeld = true;
                            this.grid.layoutCards(this.grid.scrollPosition);
                        }
                    }

                    return true;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    this.grid.moveSelection(1);
                    return true;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    this.grid.moveSelection(-1);
                    return true;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // Down opens a card only once per press, while left and right above move the
                    // selection on every repeat.
                    if (event.getRepeatCount() == 0) {
                        this.grid.openCurrentItem();
                    }

                    return true;
                case KeyEvent.KEYCODE_DPAD_UP:
                    this.grid.focusSelected();
                    return true;
                default:
                    return super.dispatchKeyEvent(event);
            }
        } else {
            // Releases are handled here only for key codes in ReeloView.PASSIVE_IDS, and the
            // pending long press is cancelled first.
            if (event.getAction() == 1 && ReeloView.PASSIVE_IDS.contains(event.getKeyCode())) {
                this.removeCallbacks(this.longPressRunnable);
                if (this.grid.keyHeld) {
                    this.grid.keyHeld = false;
                    this.grid.layoutCards(this.grid.scrollPosition);
                }

                // A click needs a release that was not cancelled, no long press having run, and a
                // recorded key-down. Resetting pressStartMs to 0 below stops a stray key-up from
                // clicking.
                if (!event.isCanceled() && !this.longPressFired && this.pressStartMs > 0L) {
                    this.performClick();
                }

                this.pressStartMs = 0L;
                return true;
            }

            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public final int getChildDrawingOrder(int childCount, int index) {
        ReeloView grid = this.grid;
        // The cached order is used only when it was built for the current child count; otherwise
        // children draw in their natural order.
        if (childCount == grid.childCountCache && index >= 0 && index < grid.childCountCache) {
            return grid.drawingOrder[index];
        } else {
            return index;
        }
    }
}
