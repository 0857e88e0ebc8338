/*
 * Closes the stage home's sheet (BuiltHome.collapseShelf): when the sheet is open it slides back
 * down 32dp and fades out with the overlay, its rows are removed, the header (quiet mode off), the
 * dock and its hover label come back, the held card is let go and the focus returns to the card last focused in the dock.
 * Tells whether there was a sheet to close.
 */
package app.core;

import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import ru.brivotra.launcher.MainActivity;

public final class SheetHideAction implements ValueProvider {
    public final BooleanHolder holdingCard;
    public final LauncherActions actions;
    public final MainActivity activity;
    public final LinearLayout dock;
    public final LinearLayout sheet;
    public final View overlay;
    public final TextView dockHint;
    public final DecelerateInterpolator interpolator;
    public final Holder lastCard;
    public final List cards;
    public final LinearLayout sheetStack;

    public SheetHideAction(BooleanHolder holdingCard, LauncherActions actions, MainActivity activity, LinearLayout dock, LinearLayout sheet,
            View overlay, TextView dockHint, DecelerateInterpolator interpolator, Holder lastCard, List cards, LinearLayout sheetStack) {
        this.holdingCard = holdingCard;
        this.actions = actions;
        this.activity = activity;
        this.dock = dock;
        this.sheet = sheet;
        this.overlay = overlay;
        this.dockHint = dockHint;
        this.interpolator = interpolator;
        this.lastCard = lastCard;
        this.cards = cards;
        this.sheetStack = sheetStack;
    }

    @Override
    public final Object getValue() {
        LinearLayout sheet = this.sheet;
        if (sheet.getVisibility() != View.VISIBLE) {
            return Boolean.FALSE;
        }
        this.holdingCard.enabled = false;
        this.actions.setQuietMode(false);
        View overlay = this.overlay;
        LinearLayout stack = this.sheetStack;
        sheet.animate().alpha(0.0f).translationY(AppStyle.dpToPx(this.activity, 32.0f)).setDuration(180L).setInterpolator(this.interpolator)
                .withEndAction(() -> {
                    sheet.setVisibility(View.GONE);
                    stack.removeAllViews();
                }).start();
        overlay.animate().alpha(0.0f).setDuration(180L).setInterpolator(this.interpolator)
                .withEndAction(() -> overlay.setVisibility(View.GONE)).start();
        this.dock.animate().alpha(1.0f).translationY(0.0f).setDuration(180L).setInterpolator(this.interpolator).start();
        if (this.dockHint != null) {
            this.dockHint.setVisibility(View.VISIBLE);
        }
        View card = (View) this.lastCard.value;
        if (card == null && !this.cards.isEmpty()) {
            card = (View) this.cards.get(0);
        }
        if (card != null) {
            card.requestFocus();
        }
        return Boolean.TRUE;
    }
}
