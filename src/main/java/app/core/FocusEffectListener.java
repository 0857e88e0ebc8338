/*
 * Reacts to focus changes on a launcher tile. On gain it clears the background of the view last
 * recorded in viewHolder, records this view there and gives it the border drawable when
 * highlighting is on. On loss it drops the background and posts a FocusMarkTask. Both paths then
 * set the alpha of the tile and detail text, and scale and lift the card in cardHolder, animated
 * or at once depending on AppStyle.isMotionEnabled. On gain it also pushes the item's key, display
 * mode and label to itemTracker and titleView.
 */
package app.core;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.brivotra.launcher.MainActivity;

public final class FocusEffectListener implements View.OnFocusChangeListener {
    public final Holder viewHolder;
    public final boolean highlightEnabled;
    public final RoundRectBorderDrawable focusBackground;
    public final TextView detailView;
    public final float unfocusedAlpha;
    public final Holder cardHolder;
    public final LauncherActions itemTracker;
    public final LaunchItem item;
    public final TextView titleView;
    public final LinearLayout container;
    public final GradientDrawable focusDrawable;
    public final boolean useStateBackground;
    public final GradientDrawable focusedBackground;
    public final GradientDrawable unfocusedBackground;
    public final MainActivity activity;

    public FocusEffectListener(Holder viewHolder,
                               boolean highlightEnabled,
                               RoundRectBorderDrawable focusBackground,
                               TextView detailView,
                               float unfocusedAlpha,
                               Holder cardHolder,
                               LauncherActions itemTracker,
                               LaunchItem item,
                               TextView titleView,
                               LinearLayout container,
                               GradientDrawable focusDrawable,
                               boolean useStateBackground,
                               GradientDrawable focusedBackground,
                               GradientDrawable unfocusedBackground,
                               MainActivity activity) {
        this.viewHolder = viewHolder;
        this.highlightEnabled = highlightEnabled;
        this.focusBackground = focusBackground;
        this.detailView = detailView;
        this.unfocusedAlpha = unfocusedAlpha;
        this.cardHolder = cardHolder;
        this.itemTracker = itemTracker;
        this.item = item;
        this.titleView = titleView;
        this.container = container;
        this.focusDrawable = focusDrawable;
        this.useStateBackground = useStateBackground;
        this.focusedBackground = focusedBackground;
        this.unfocusedBackground = unfocusedBackground;
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        Holder viewHolder = this.viewHolder;
        boolean highlightEnabled = this.highlightEnabled;
        RoundRectBorderDrawable focusBackground = this.focusBackground;
        View detailView = this.detailView;
        float unfocusedAlphaValue = this.unfocusedAlpha;
        Holder cardHolder = this.cardHolder;
        LauncherActions itemTracker = this.itemTracker;
        LaunchItem item = this.item;
        TextView titleView = this.titleView;
        LinearLayout container = this.container;
        GradientDrawable focusDrawable = this.focusDrawable;
        boolean useStateBackground = this.useStateBackground;
        GradientDrawable focusedBackground = this.focusedBackground;
        GradientDrawable unfocusedBackground = this.unfocusedBackground;
        MainActivity activity = this.activity;
        if (hasFocus) {
            View previous = (View) viewHolder.value;
            // Only a different view is cleared; if the same view refocuses, clearing it would be
            // needless because its background is set again just below.
            if (previous != null && previous != view) {
                previous.setBackground(null);
            }
            viewHolder.value = view;
            // With highlighting off no border is drawn, and focus is shown by alpha and the press
            // scale applied further down.
            view.setBackground(highlightEnabled ? focusBackground : null);
        } else {
            view.setBackground(null);
            // Posting runs FocusMarkTask from the view's message queue after this focus callback
            // returns, when focus has settled on its new view.
            view.post(new FocusMarkTask(container, highlightEnabled, viewHolder, view, focusDrawable));
        }
        // The tile itself always dims to a fixed 0.84, while the detail view uses the configurable
        // unfocusedAlpha.
        view.setAlpha(hasFocus ? 1.0F : 0.84F);
        if (detailView != null) {
            detailView.setAlpha(hasFocus ? 1.0F : unfocusedAlphaValue);
        }
        // cardHolder may hold no view, and then no card background, scale or lift is applied.
        View card = (View) cardHolder.value;
        if (card != null) {
            if (useStateBackground) {
                card.setBackground(!hasFocus ? unfocusedBackground : focusedBackground);
            }
            float scale;
            if (hasFocus) {
                // A focused card grows by 4% and moves up by 1.5 dp converted with AppStyle.dpToPx;
                // the negative sign makes the translation upward.
                scale = 1.04F;
            } else {
                scale = 1.0F;
            }
            float translation;
            if (hasFocus) {
                FocusTarget target = AppStyle.colorScheme;
                translation = -(float) AppStyle.dpToPx(activity, 1.5F);
            } else {
                translation = 0.0F;
            }
            // Cancelling first stops a running 120 ms animation from finishing at the old state
            // after a fast focus-out and focus-in, and from overriding the direct setters below.
            card.animate().cancel();
            FocusTarget target = AppStyle.colorScheme;
            if (AppStyle.isMotionEnabled(activity)) {
                card.animate().scaleX(scale).scaleY(scale).translationY(translation).setDuration(120L).setInterpolator(Prefs.interpolator).start();
            } else {
                // With motion disabled the end values are applied at once, so the card still shows
                // its state without animation.
                card.setScaleX(scale);
                card.setScaleY(scale);
                card.setTranslationY(translation);
            }
        }
        if (!highlightEnabled) {
            FocusTarget target = AppStyle.colorScheme;
            boolean pressed = true;
            // Press scale stands in as the focus cue only when no border highlight is drawn.
            AppStyle.applyPressScale(view, hasFocus, pressed);
        }
        if (hasFocus) {
            FocusTarget target = AppStyle.colorScheme;
            AppStyle.tapFeedback(view);
            itemTracker.setStatusText(item.getKey());
            PathInterpolator interpolator = Prefs.interpolator;
            boolean userEntry = item instanceof ActionItem;
            // ActionItem entries pass true as the second argument of Prefs.displayModeFor, and every
            // other item type passes false.
            itemTracker.setDisplayMode(Prefs.displayModeFor(item.getKey(), userEntry));
            if (titleView != null) {
                titleView.setText(item.getLabel());
                // Cancelling a running title animation and forcing alpha to 1 makes the new label
                // visible immediately.
                titleView.animate().cancel();
                titleView.setAlpha(1.0F);
            }
        }
    }
}
