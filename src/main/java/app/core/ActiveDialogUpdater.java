/*
 * Callback that redraws an open dialog through SmartHomeDialog.render. It captures every view
 * and state object that call needs, so it can run later without rebuilding them. Its invoke method
 * takes a Boolean, refreshes only while the dialog is still showing, and returns Unit.INSTANCE.
 */
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.Unit;
import app.core.Function1;

public final class ActiveDialogUpdater implements Function1 {
    /**
     * Checked on each call, so a late callback leaves a dismissed dialog's views untouched.
     */
    public final Dialog $dialog;
    public final TextView $titleText;
    public final TextView $subtitleText;
    public final LinearLayout $leftContainer;
    public final LinearLayout $rightContainer;
    public final Activity $host;
    public final TextView $statusLabel;
    public final TextView $footerText;
    public final HorizontalScrollView $pinScroll;
    public final ThemeColors $colors;
    public final Holder $dialogHolder;
    public final DoorbellScrollView $scrollView;
    public final TextView $controlFooter;
    public final ScrollContainer $scrollContainer;

    public ActiveDialogUpdater(Dialog dialog, TextView titleText, TextView subtitleText, LinearLayout leftContainer,
            LinearLayout rightContainer, Activity host, TextView statusLabel, TextView footerText,
            HorizontalScrollView pinScroll, ThemeColors colors, Holder dialogHolder,
            DoorbellScrollView scrollView, TextView controlFooter, ScrollContainer scrollContainer) {
        this.$dialog = dialog;
        this.$titleText = titleText;
        this.$subtitleText = subtitleText;
        this.$leftContainer = leftContainer;
        this.$rightContainer = rightContainer;
        this.$host = host;
        this.$statusLabel = statusLabel;
        this.$footerText = footerText;
        this.$pinScroll = pinScroll;
        this.$colors = colors;
        this.$dialogHolder = dialogHolder;
        this.$scrollView = scrollView;
        this.$controlFooter = controlFooter;
        this.$scrollContainer = scrollContainer;
    }

    @Override // Function1
    public final Object invoke(Object obj) {
        // The cast and unboxing throw if obj is null or not a Boolean. The value itself does not
        // affect what follows.
        boolean booleanValue = ((Boolean) obj).booleanValue();
        Dialog dialog = this.$dialog;
        if (dialog.isShowing()) {
            SmartHomeDialog.render(dialog, this.$titleText, this.$subtitleText, this.$leftContainer, this.$rightContainer, this.$host, this.$statusLabel, this.$footerText, this.$pinScroll, this.$colors, this.$dialogHolder, this.$scrollView, this.$controlFooter, this.$scrollContainer);
        }
        // The same result is returned whether or not the dialog was refreshed.
        return Unit.INSTANCE;
    }
}
