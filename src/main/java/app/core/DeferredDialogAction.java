/*
 * Deferred action that toggles the pinned state of one entity and then redraws the dialog that
 * shows it. Everything render needs is captured at construction, so invoke() can run later with
 * no arguments. It returns Unit.INSTANCE whether or not it acted.
 */
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Set;

import app.core.Unit;
import app.core.Function0;

public final class DeferredDialogAction implements Function0 {
    public final boolean $byLongPress;
    public final int $wasVisible;
    public final Activity $activity;
    public final SmartEntity $entity;
    public final Dialog $dialog;
    public final TextView $titleText;
    public final TextView $subtitleText;
    public final LinearLayout $leftContainer;
    public final LinearLayout $rightContainer;
    public final TextView $statusLabel;
    public final TextView $footerText;
    public final HorizontalScrollView $pinScroll;
    public final ThemeColors $colors;
    public final Holder $dialogHolder;
    public final DoorbellScrollView $scrollView;
    public final TextView $controlFooter;
    public final ScrollContainer $scrollContainer;

    public DeferredDialogAction(boolean byLongPress, int wasVisible, Activity activity, SmartEntity entity, Dialog dialog,
            TextView titleText, TextView subtitleText, LinearLayout leftContainer, LinearLayout rightContainer,
            TextView statusLabel, TextView footerText, HorizontalScrollView pinScroll, ThemeColors colors,
            Holder dialogHolder, DoorbellScrollView scrollView, TextView controlFooter,
            ScrollContainer scrollContainer) {
        this.$byLongPress = byLongPress;
        this.$wasVisible = wasVisible;
        this.$activity = activity;
        this.$entity = entity;
        this.$dialog = dialog;
        this.$titleText = titleText;
        this.$subtitleText = subtitleText;
        this.$leftContainer = leftContainer;
        this.$rightContainer = rightContainer;
        this.$statusLabel = statusLabel;
        this.$footerText = footerText;
        this.$pinScroll = pinScroll;
        this.$colors = colors;
        this.$dialogHolder = dialogHolder;
        this.$scrollView = scrollView;
        this.$controlFooter = controlFooter;
        this.$scrollContainer = scrollContainer;
    }

    @Override // Function0
    public final Object invoke() {
        // Acts on a long press or when wasVisible is below 6, and otherwise does nothing. For
        // example, wasVisible 6 without a long press leaves both the pin and the dialog unchanged.
        if (this.$byLongPress || this.$wasVisible < 6) {
            Set entries = SettingsHelper.supportedDomains;
            String id = this.$entity.id;
            Activity activity = this.$activity;
            // The pin is toggled before the refresh so the redrawn dialog shows the new state.
            SettingsHelper.togglePinned(activity, id);
            // Unlike ActiveDialogUpdater, this refresh does not first check whether the dialog is
            // still showing.
            SmartHomeDialog.render(this.$dialog, this.$titleText, this.$subtitleText, this.$leftContainer, this.$rightContainer, activity, this.$statusLabel, this.$footerText, this.$pinScroll, this.$colors, this.$dialogHolder, this.$scrollView, this.$controlFooter, this.$scrollContainer);
        }
        return Unit.INSTANCE;
    }
}
