/*
 * Acts on a smart-device settings dialog after the user picks something, with the kind byte
 * choosing the action. It keeps references to every view of the dialog, so the action can redraw
 * the same dialog after it runs. Kind 0 adds the entity to the folder named by the given string
 * and then refreshes the dialog. Any other kind runs a device action with the given auth token and
 * passes an ActiveDialogUpdater built from the same views, so its result is shown in this dialog.
 */
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Set;

public final class SettingsDialogAction implements ConnectionFactory {
    /**
     * 0 selects the folder action; any other value selects the device action.
     */
    public final byte kind;
    public final Activity activity;
    public final LinearLayout buttonsLayout;
    public final LinearLayout contentLayout;
    public final ThemeColors binder;
    public final Holder panel;
    public final TextView primaryButton;
    public final DoorbellScrollView scrollState;
    public final SmartEntity settings;
    public final TextView summaryView;
    public final TextView hintView;
    public final ScrollContainer updater;
    public final Dialog dialog;
    public final HorizontalScrollView scrollView;
    public final TextView secondaryButton;
    public final TextView titleView;

    public SettingsDialogAction(Activity activity, SmartEntity smartEntity, Dialog dialog, TextView textView, TextView textView2, LinearLayout linearLayout, LinearLayout linearLayout2, TextView textView4, TextView textView5, HorizontalScrollView horizontalScrollView, ThemeColors themeColors, Holder dialogHolder, DoorbellScrollView doorbellScrollView, TextView textView6, ScrollContainer fadeEdgeLayout, byte b) {
        this.kind = b;
        this.activity = activity;
        this.settings = smartEntity;
        this.dialog = dialog;
        this.titleView = textView;
        this.summaryView = textView2;
        this.buttonsLayout = linearLayout;
        this.contentLayout = linearLayout2;
        this.primaryButton = textView4;
        this.secondaryButton = textView5;
        this.scrollView = horizontalScrollView;
        this.binder = themeColors;
        this.panel = dialogHolder;
        this.scrollState = doorbellScrollView;
        this.hintView = textView6;
        this.updater = fadeEdgeLayout;
    }

    @Override // app.core.ConnectionFactory
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                String str = (String) obj;
                // Fails with NullPointerException on a null folder name before anything is
                // changed.
                str.getClass();
                Set set = SettingsHelper.supportedDomains;
                // The folder is updated before the refresh, so the redrawn dialog shows the new
                // membership.
                SettingsHelper.addToFolder(this.activity, this.settings.id, str);
                SmartHomeDialog.render(this.dialog, this.titleView, this.summaryView, this.buttonsLayout, this.contentLayout, this.activity, this.primaryButton, this.secondaryButton, this.scrollView, this.binder, this.panel, this.scrollState, this.hintView, this.updater);
                return Unit.INSTANCE;
            default:
                YandexCommand authToken = (YandexCommand) obj;
                // A null token fails here, before any device request is made.
                authToken.getClass();
                CloudClient deviceRepository = CloudClient.INSTANCE;
                Dialog dialog = this.dialog;
                TextView textView = this.titleView;
                // The updater receives every view of this dialog, so the result of the action is
                // drawn in the dialog that started it.
                CloudClient.runDeviceAction(this.activity, this.settings, authToken, new ProviderFactory2((byte) 6), new ActiveDialogUpdater(dialog, textView, this.summaryView, this.buttonsLayout, this.contentLayout, this.activity, this.primaryButton, this.secondaryButton, this.scrollView, this.binder, this.panel, this.scrollState, this.hintView, this.updater));
                return Unit.INSTANCE;
        }
    }
}
