/*
 * Key listener of a search keyboard key: while OK is held the key shrinks a little, and it grows
 * back to its focused size when OK is released; the click itself is left to the view. Built with
 * the arguments of ActivationManager.buildCards, it is the key listener of a shelf card instead:
 * down moves to the next shelf (the header's "▾ Вниз — другая полка") and rebuilds the cards.
 */
package app.core;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

public final class KeyHandler implements View.OnKeyListener {
    public final TextView key;
    public final Activity activity;

    public View rootView;
    public android.view.animation.DecelerateInterpolator interpolator;
    public android.widget.LinearLayout cardsHeader;
    public android.widget.LinearLayout cardsScrollWrapper;
    public android.widget.LinearLayout cardsGrid;
    public TextView cardsSection;
    public String font;
    public java.util.ArrayList<View> carouselCards;
    public LauncherActions actions;
    public BooleanHolder panelState;
    public MutableInt shelfIndex;
    public Holder shelves;
    public Holder currentPackage;
    public Holder currentLabel;
    public Holder stateHolder;

    public KeyHandler(TextView key, Activity activity) {
        this.key = key;
        this.activity = activity;
    }

    public KeyHandler(View rootView, android.view.animation.DecelerateInterpolator interpolator, android.widget.LinearLayout cardsHeader,
                      android.widget.LinearLayout cardsScrollWrapper, android.widget.LinearLayout cardsGrid, TextView cardsSection, String font,
                      java.util.ArrayList<View> carouselCards, LauncherActions actions, BooleanHolder panelState, MutableInt shelfIndex,
                      Holder shelves, Holder currentPackage, Holder currentLabel, Holder stateHolder, ru.brivotra.launcher.MainActivity activity) {
        this(null, activity);
        this.rootView = rootView;
        this.interpolator = interpolator;
        this.cardsHeader = cardsHeader;
        this.cardsScrollWrapper = cardsScrollWrapper;
        this.cardsGrid = cardsGrid;
        this.cardsSection = cardsSection;
        this.font = font;
        this.carouselCards = carouselCards;
        this.actions = actions;
        this.panelState = panelState;
        this.shelfIndex = shelfIndex;
        this.shelves = shelves;
        this.currentPackage = currentPackage;
        this.currentLabel = currentLabel;
        this.stateHolder = stateHolder;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        if (this.shelves != null) {
            java.util.List list = (java.util.List) this.shelves.value;
            if (keyCode != KeyEvent.KEYCODE_DPAD_DOWN || event.getAction() != KeyEvent.ACTION_DOWN || list == null || list.size() < 2) {
                return false;
            }
            this.shelfIndex.value = (this.shelfIndex.value + 1) % list.size();
            ActivationManager.buildCards(this.rootView, this.interpolator, this.cardsHeader, this.cardsScrollWrapper, this.cardsGrid,
                    this.cardsSection, this.font, this.carouselCards, this.actions, this.panelState, this.shelfIndex, this.shelves,
                    this.currentPackage, this.currentLabel, this.stateHolder, (ru.brivotra.launcher.MainActivity) this.activity);
            return true;
        }
        // 23 is DPAD_CENTER, 66 ENTER and 160 NUMPAD_ENTER.
        if (keyCode != 23 && keyCode != 66 && keyCode != 160) {
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
            SearchKeyboard.setKeyScale(this.key, this.activity, 0.96f);
        } else if (event.getAction() == KeyEvent.ACTION_UP) {
            SearchKeyboard.setKeyScale(this.key, this.activity, this.key.hasFocus() ? 1.08f : 1.0f);
        }
        return false;
    }
}
