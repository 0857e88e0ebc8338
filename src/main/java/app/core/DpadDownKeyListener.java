// DPAD_DOWN on a stage-home dock card opens the card's sheet: its actions (open, menu) and, for an app, what it offers to continue watching; BACK or UP from the sheet closes it (SheetHideAction).
package app.core;

import android.view.KeyEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ru.brivotra.launcher.MainActivity;

/**
 * One listener per dock card; the Holder, MutableInt and BooleanHolder fields are shared with the
 * SheetHideAction each open builds, so opening and closing the sheet read and write the same
 * values.
 */
public final class DpadDownKeyListener implements View.OnKeyListener {
    public final LaunchItem item;
    /**
     * When true and the item is an AppEntry, the sheet gets a second row of this app's
     * continue-watching entries.
     */
    public final boolean watchNext;
    public final BooleanHolder holdingCard;
    public final MainActivity activity;
    public final LauncherActions actions;
    /** The dock card the sheet was opened from (SheetHideAction gives it the focus back). */
    public final Holder lastCard;
    /** "watchnext" while the open sheet shows a continue-watching row, else "". */
    public final Holder sheetMode;
    /** The key of the item whose sheet is open. */
    public final Holder sheetKey;
    /** The buttons of the open sheet. */
    public final Holder sheetButtons;
    /** Counts the sheets opened. */
    public final MutableInt openCount;
    public final LinearLayout dock;
    /**
     * The translationY the dock slides to while it fades out under the open sheet.
     */
    public final int dockOffset;
    public final LinearLayout sheet;
    public final View overlay;
    public final TextView dockHint;
    public final LinearLayout sheetStack;
    public final String font;
    public final DecelerateInterpolator interpolator;
    public final List cards;

    public DpadDownKeyListener(LaunchItem item, boolean watchNext, BooleanHolder holdingCard, MainActivity activity, LauncherActions actions,
                               Holder lastCard, Holder sheetMode, Holder sheetKey, Holder sheetButtons, MutableInt openCount,
                               LinearLayout dock, int dockOffset, LinearLayout sheet, View overlay, TextView dockHint,
                               LinearLayout sheetStack, String font, DecelerateInterpolator interpolator, List cards) {
        this.item = item;
        this.watchNext = watchNext;
        this.holdingCard = holdingCard;
        this.activity = activity;
        this.actions = actions;
        this.lastCard = lastCard;
        this.sheetMode = sheetMode;
        this.sheetKey = sheetKey;
        this.sheetButtons = sheetButtons;
        this.openCount = openCount;
        this.dock = dock;
        this.dockOffset = dockOffset;
        this.sheet = sheet;
        this.overlay = overlay;
        this.dockHint = dockHint;
        this.sheetStack = sheetStack;
        this.font = font;
        this.interpolator = interpolator;
        this.cards = cards;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        // Only the key-down half of DPAD_DOWN opens the sheet, and only while it is hidden;
        // returning false in every other case leaves the key to the card's normal handling, so a
        // repeated DPAD_DOWN never rebuilds an open sheet.
        if (keyCode != KeyEvent.KEYCODE_DPAD_DOWN || event.getAction() != KeyEvent.ACTION_DOWN
                || this.sheet.getVisibility() == View.VISIBLE) {
            return false;
        }
        openSheet(view);
        return true;
    }

    final void openSheet(View card) {
        MainActivity activity = this.activity;
        ThemeColors theme = Prefs.getThemeColors(activity);
        // One hide action is built first so every button's click and key handler closes the sheet
        // through the same instance.
        SheetHideAction hide = new SheetHideAction(this.holdingCard, this.actions, activity, this.dock, this.sheet, this.overlay,
                this.dockHint, this.interpolator, this.lastCard, this.cards, this.sheetStack);
        this.lastCard.value = card;
        this.holdingCard.enabled = true;
        // While the sheet is up the header goes quiet (HomeActionRunnable 24); closing it brings the header back.
        activity.uiHandler.post(new HomeActionRunnable(activity, (byte) 24));
        this.sheetKey.value = this.item.getKey();
        this.openCount.value++;
        LinearLayout stack = this.sheetStack;
        // Clearing the stack matters beyond reuse: addButton decides firstRow from the stack's
        // child count, which must start from zero on each open.
        stack.removeAllViews();
        ArrayList buttons = new ArrayList();

        TextView title = AppStyle.createTextView(activity, this.item.getTitle(), 22.0f, theme.textColor, 600, true, this.font);
        title.setPadding(AppStyle.dpToPx(activity, 48f), 0, AppStyle.dpToPx(activity, 48f), AppStyle.dpToPx(activity, 10f));
        // With only the title in the stack (count 1), the Open and Menu buttons get firstRow true;
        // once actionRow is added (count 2), the continue-watching buttons get firstRow false, so
        // UP from them moves focus up instead of closing.
        stack.addView(title);

        LinearLayout actionRow = newRow(activity);
        LaunchItem item = this.item;
        // Each action closes the sheet before acting, so the launch or menu appears over the
        // restored dock.
        addButton(actionRow, buttons, theme, "Открыть", hide, () -> {
            hide.getValue();
            this.actions.checkLaunchAccess(item);
            return Unit.INSTANCE;
        });
        // An item that is neither an AppEntry nor an ActionItem only closes the sheet.
        addButton(actionRow, buttons, theme, "Меню", hide, () -> {
            hide.getValue();
            if (item instanceof AppEntry) {
                activity.showAppMenu((AppEntry) item);
            } else if (item instanceof ActionItem) {
                this.actions.showActionMenu((ActionItem) item);
            }
            return Unit.INSTANCE;
        });
        stack.addView(actionRow);

        // Reset on every open so a previous sheet's "watchnext" does not linger when this one has
        // no such row.
        this.sheetMode.value = "";
        if (this.watchNext && item instanceof AppEntry) {
            LinearLayout watchRow = newRow(activity);
            // Entries are matched to the app by package name; each match becomes one button, in
            // the list's order.
            for (WatchNextItem next : activity.watchNextItems) {
                if (next.packageName.equals(((AppEntry) item).packageName)) {
                    addButton(watchRow, buttons, theme, next.title, hide, () -> {
                        hide.getValue();
                        this.actions.checkAccess(next);
                        return Unit.INSTANCE;
                    });
                }
            }
            // The row is added, and the mode set, only when at least one entry matched; an app
            // with none shows just the action row.
            if (watchRow.getChildCount() > 0) {
                this.sheetMode.value = "watchnext";
                // -1 is MATCH_PARENT width and -2 WRAP_CONTENT height.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
                params.topMargin = AppStyle.dpToPx(activity, 10f);
                stack.addView(watchRow, params);
            }
        }
        // The buttons in focus order: Open, Menu, then any continue-watching entries.
        this.sheetButtons.value = buttons;

        // With motion off the duration is 0, so each animation jumps straight to its end state.
        long duration = AppStyle.isMotionEnabled(activity) ? 180L : 0L;
        this.overlay.setVisibility(View.VISIBLE);
        this.overlay.animate().alpha(1.0f).setDuration(duration).setInterpolator(this.interpolator).start();
        this.sheet.setVisibility(View.VISIBLE);
        this.sheet.animate().alpha(1.0f).translationY(0.0f).setDuration(duration).setInterpolator(this.interpolator).start();
        this.dock.animate().alpha(0.0f).translationY(this.dockOffset).setDuration(duration).setInterpolator(this.interpolator).start();
        if (this.dockHint != null) {
            this.dockHint.setVisibility(View.INVISIBLE);
        }
        ((View) buttons.get(0)).requestFocus();
    }

    /**
     * The 48dp side padding lines the pills up with the title; clipping is off so a child can draw
     * beyond the row's bounds and padding.
     */
    static LinearLayout newRow(MainActivity activity) {
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setPadding(AppStyle.dpToPx(activity, 48f), 0, AppStyle.dpToPx(activity, 48f), 0);
        row.setClipChildren(false);
        row.setClipToPadding(false);
        return row;
    }

    /** A focusable pill; BACK closes the sheet, and so does UP from the first row. */
    final void addButton(LinearLayout row, ArrayList buttons, ThemeColors theme, String text, SheetHideAction hide, ValueProvider action) {
        MainActivity activity = this.activity;
        TextView button = AppStyle.createTextView(activity, text, 16.0f, theme.textColor, 500, true, this.font);
        int padH = AppStyle.dpToPx(activity, 18f);
        int padV = AppStyle.dpToPx(activity, 10f);
        button.setPadding(padH, padV, padH, padV);
        button.setFocusable(true);
        button.setClickable(true);
        button.setBackground(Prefs.roundedBackground(activity, theme.panelColor, 20f));
        button.setOnFocusChangeListener((v, focused) -> {
            v.setBackground(Prefs.roundedBackground(activity, focused ? theme.focusFill : theme.panelColor, 20f));
            ((TextView) v).setTextColor(focused ? theme.focusTextColor : theme.textColor);
        });
        button.setOnClickListener(v -> action.getValue());
        // Fixed when the button is made: true only while the stack holds nothing but the title.
        boolean firstRow = this.sheetStack.getChildCount() <= 1;
        button.setOnKeyListener((v, keyCode, event) -> {
            // For key-up only BACK is consumed, so its up half does not reach other handlers after
            // the down half closed the sheet.
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
            // && binds tighter than ||: BACK always closes, UP closes only from the first row.
            if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_DPAD_UP && firstRow) {
                hide.getValue();
                return true;
            }
            return false;
        });
        // Pills wrap their content; the 10dp end margin spaces them along the row.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
        params.setMarginEnd(AppStyle.dpToPx(activity, 10f));
        row.addView(button, params);
        buttons.add(button);
    }
}
