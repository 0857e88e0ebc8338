/*
 * Lays out its children as a horizontal strip of cards positioned relative to the focused card.
 * The focused card is found through the HomeScreen2's source item list and its focus index. When
 * slide is set before a layout pass, cards animate from their old spots into the new ones. The
 * flag is cleared after that pass.
 */
package app.core;

import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

import ru.brivotra.launcher.MainActivity;

public final class CardLayout extends FrameLayout {
    public boolean slide;
    public final HomeScreen2 cards;

    public CardLayout(HomeScreen2 cards, MainActivity context) {
        super(context);
        this.cards = cards;
    }

    public final boolean getSlide() {
        return slide;
    }

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        HomeScreen2 cards = this.cards;
        ArrayList cards2 = cards.sourceItems;

        // The focused view is taken from the source list and then looked up among the children. If
        // it is missing or not attached, the layout does nothing and slide stays set.
        View view = (View) ListUtils.getOrNull(cards.focusedIndex, cards2);
        int focusedPosition = indexOfChild(view);

        if (focusedPosition >= 0) {
            int childCount = getChildCount();

            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                float currentX = child.getX();
                PatternWrapper patternWrapper = AppCategories.newlinePattern;
                boolean isAfterFocused = i > focusedPosition;

                int relativeIndex = (i - focusedPosition);
                // For example, with focus at child 2: child 1 goes to 31 dp, child 2 to 96 dp, and
                // child 3 to 196 dp. Cards after the focus get an extra 35 dp of gap.
                float xOffset = (relativeIndex * 65.0F + 96.0F + (isAfterFocused ? 35.0F : 0.0F));
                float targetX = (float) cards.dp(xOffset);
                int newLeft = (int) (targetX - cards.dp(3.5F));
                float targetScale;

                // The focused card is shown at full size, the others scaled down.
                if (i == focusedPosition) {
                    targetScale = 1.0F;

                } else {
                    targetScale = 0.61538464F;
                }

                boolean wasLaidOut = child.isLaidOut();

                int newRight = (int) (newLeft + child.getMeasuredWidth());
                child.layout(newLeft, 0, newRight, child.getMeasuredHeight());

                if (slide && wasLaidOut) {
                    child.animate().cancel();
                    // The child is first placed at its final position, then shifted back by the
                    // translation so it appears unmoved, and then animated to zero translation
                    // over 210 ms.
                    child.setTranslationX(currentX - newLeft);

                    child.animate()
                            .translationX(0.0F)
                            .scaleX(targetScale)
                            .scaleY(targetScale)
                            .setDuration(210L)
                            .setInterpolator(Prefs.interpolator)
                            .start();

                } else if (!wasLaidOut || child.isSelected() != (i == focusedPosition)) {
                    child.setScaleX(targetScale);
                    child.setScaleY(targetScale);
                }

                boolean shouldBeSelected = i == focusedPosition;
                child.setSelected(shouldBeSelected);
            }

            slide = false;
        }
    }
    public final void setSlide(boolean slide) {
        this.slide = slide;
    }
}
