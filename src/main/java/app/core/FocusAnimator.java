/*
 * Runs one of two jobs on a HomeScreen2, chosen by mode, when invoke is called. Mode 0 moves focus
 * back to the tile at focusedIndex and returns whether that succeeded. Any other mode tears the
 * screen down: it cancels tile and title animations, resets the background surface, cancels the
 * pending logo loads and returns Unit.INSTANCE.
 */
package app.core;

import android.view.View;

public final class FocusAnimator implements ValueProvider {
    public final byte mode;
    public final HomeScreen2 screen;

    public FocusAnimator(HomeScreen2 screen, byte mode) {
        this.mode = mode;
        this.screen = screen;
    }

    @Override
    public final Object getValue() {
        HomeScreen2 screen = this.screen;
        switch (this.mode) {
            case 0: {
                // Focus is moved to the source item only when it currently sits in the action row, a nav view or a footer view.
                boolean focusInside = screen.actionRow.hasFocus();
                if (!focusInside) {
                    for (Object navView : screen.navViews) {
                        if (((View) navView).hasFocus()) {
                            focusInside = true;
                            break;
                        }
                    }
                }
                if (!focusInside) {
                    for (Object footerView : screen.footerViews) {
                        if (((View) footerView).hasFocus()) {
                            focusInside = true;
                            break;
                        }
                    }
                }
                if (!focusInside) {
                    return false;
                }
                // elementOrNull gives null when focusedIndex is outside sourceItems, and the result
                // is then false without any focus request.
                View target = (AppTile) ListUtils.elementOrNull(screen.focusedIndex, screen.sourceItems);
                return target != null && target.requestFocus();
            }
            default: {
                // Cancels running animations before the background surface is reset and the
                // pending logo loads are cancelled.
                for (Object item : screen.sourceItems) {
                    ((AppTile) item).animate().cancel();
                }
                screen.titleView.animate().cancel();
                screen.backgroundView.getSurface().reset();
                screen.imageCache.cancel();
                return Unit.INSTANCE;
            }
        }
    }
}
