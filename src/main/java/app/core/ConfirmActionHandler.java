/*
 * Runs one step of a call overlay's command flow, chosen by mode. Mode 0 dismisses and mode 1
 * toggles full screen. Mode 2 swaps the buttons for a confirmation pair built from this class:
 * mode 3 cancels and restores the normal buttons, mode 4 confirms. Mode 4 sends the command
 * through DoorbellHelper and hands it a mode 5 instance, which reports whether the overlay is
 * still unreleased.
 */
package app.core;

import android.os.Handler;
import android.view.ViewGroup;
import android.widget.TextView;

import app.core.Unit;
import app.core.Failure;

public final class ConfirmActionHandler implements ConsentCheck {
    public final byte mode;
    public final CallOverlay dialog;

    public ConfirmActionHandler(CallOverlay dialog, byte mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public final Object getValue() {
        byte mode = this.mode;
        CallOverlay dialog = this.dialog;
        switch (mode) {
            case 0:
                dialog.dismiss();
                return Unit.INSTANCE;
            case 1: {
                Unit unit = Unit.INSTANCE;
                // The flag flips first, so updateLayoutParams recomputes layoutParams from the new
                // value before the window is updated.
                dialog.fullScreen = !dialog.fullScreen;
                dialog.updateLayoutParams();
                Object updateResult;
                try { dialog.windowManager.updateViewLayout(dialog.root, dialog.layoutParams); updateResult = unit; }
                catch (Throwable error) { updateResult = new Failure(error); }
                // If updateViewLayout throws, the overlay is dismissed; otherwise its buttons are
                // rebuilt.
                if (Result2.exceptionOrNull(updateResult) != null) dialog.dismiss(); else dialog.populateButtons();
                return unit;
            }
            case 2: {
                // closing records that confirmation was requested; mode 4 acts only when it is
                // set.
                dialog.closing = true;
                TextView titleView = dialog.titleView;
                Handler platformHandler = DoorbellHelper.mainHandler;
                titleView.setText("Выполнить «" + DoorbellHelper.getStatusText(dialog.context, dialog.call.action) + "»?");
                ViewGroup bar = dialog.buttonBar;
                bar.removeAllViews();
                dialog.addButton("Отмена", new ConfirmActionHandler(dialog, (byte) 3));
                dialog.addButton("Подтвердить", new ConfirmActionHandler(dialog, (byte) 4));
                // Focus goes to the first button added, Cancel, so confirming needs a deliberate
                // move.
                bar.getChildAt(0).requestFocus();
                return Unit.INSTANCE;
            }
            case 3:
                dialog.populateButtons();
                return Unit.INSTANCE;
            case 4: {
                Unit unit = Unit.INSTANCE;
                // doorUnlockable is set before sending, so pressing Confirm again does nothing
                // once this branch has run.
                if (dialog.closing && !dialog.doorUnlockable) {
                    dialog.doorUnlockable = true;
                    dialog.populateButtons();
                    boolean phone = dialog.isDoorphone;
                    TextView titleView = dialog.titleView;
                    // For a doorphone overlay nothing is sent; the title only reports that the
                    // command was not sent.
                    if (phone) titleView.setText("Проверка · Команда не отправлена");
                    else {
                        titleView.setText("Отправка команды…");
                        Handler platformHandler = DoorbellHelper.mainHandler;
                        DoorbellHelper.startDoorbell(dialog.context, dialog.call, new ConfirmActionHandler(dialog, (byte) 5), new ValueMapper(dialog, (byte) 5));
                    }
                }
                return unit;
            }
            default:
                // Mode 5 and above return whether the overlay has not been released.
                return !dialog.released;
        }
    }
}
