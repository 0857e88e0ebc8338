/*
 * Refreshes the stage home's hover hints (BuiltHome.refreshShelfHints): when the card last focused
 * in the dock still has the focus, its focus listener runs again, so the hover label and the card's
 * highlight show the current state.
 */
package app.core;

import android.view.View;

public final class HoverListener implements ValueProvider {
    public final Holder lastCard;
    public final byte kind;

    public HoverListener(Holder lastCard, byte kind) {
        this.lastCard = lastCard;
        this.kind = kind;
    }

    @Override
    public final Object getValue() {
        View card = (View) this.lastCard.value;
        if (card != null && card.hasFocus()) {
            View.OnFocusChangeListener listener = card.getOnFocusChangeListener();
            if (listener != null) {
                listener.onFocusChange(card, true);
            }
        }
        return Unit.INSTANCE;
    }
}
