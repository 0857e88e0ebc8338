/*
 * Refreshes a detail dialog after an action, and only while the dialog is still showing. When
 * actions are shown and the entity is an automation, it flashes a completion text and a check
 * icon, then hands every view to a DialogRefresher 1200 ms later; otherwise it rebinds all views
 * right away through SmartHomeDialog.render. The task holds references to the dialog, its
 * views, the model and the focus holder until it runs.
 */
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Set;

public final class DialogUpdateTask implements Runnable {
    public final Dialog dialog;
    public final LinearLayout actionButton;
    public final boolean showActions;
    public final SmartEntity sceneHolder;
    public final TextView statusView;
    public final ImageView iconView;
    public final Activity activity;
    public final TextView title;
    public final TextView subtitleView;
    public final LinearLayout content;
    public final LinearLayout footer;
    public final TextView hintView;
    public final TextView detailText;
    public final HorizontalScrollView buttonRow;
    public final ThemeColors model;
    public final Holder focusHolder;
    public final DoorbellScrollView scrollView;
    public final TextView noteView;
    public final ScrollContainer fadeLayout;

    public DialogUpdateTask(Dialog dialog, LinearLayout actionButton, boolean showActions, SmartEntity sceneHolder, TextView statusView, ImageView iconView, Activity activity, TextView title, TextView subtitleView, LinearLayout content, LinearLayout footer, TextView hintView, TextView detailText, HorizontalScrollView buttonRow, ThemeColors model, Holder focusHolder, DoorbellScrollView scrollView, TextView noteView, ScrollContainer fadeLayout) {
        this.dialog = dialog;
        this.actionButton = actionButton;
        this.showActions = showActions;
        this.sceneHolder = sceneHolder;
        this.statusView = statusView;
        this.iconView = iconView;
        this.activity = activity;
        this.title = title;
        this.subtitleView = subtitleView;
        this.content = content;
        this.footer = footer;
        this.hintView = hintView;
        this.detailText = detailText;
        this.buttonRow = buttonRow;
        this.model = model;
        this.focusHolder = focusHolder;
        this.scrollView = scrollView;
        this.noteView = noteView;
        this.fadeLayout = fadeLayout;
    }

    @Override
    public final void run() {
        if (this.dialog.isShowing()) {
            // The action button is made clickable again on both paths, before either the delayed
            // result or the rebind.
            this.actionButton.setClickable(true);
            if (this.showActions) {
                Set automationDomains = EntityDomains.automationDomains;
                // Only entities in the automation domains get the confirmation step; all others
                // are rebound at once even when actions are shown.
                if (this.sceneHolder.isAutomationDomain()) {
                    this.statusView.setText("✓ Выполнено");
                    Handler handler = IconHelper.mainHandler;
                    this.iconView.setImageDrawable(IconHelper.loadUiIcon(-13315175, this.activity, "check"));
                    // The delayed task is posted on the action button and receives the same views
                    // and model, so the dialog is rebound there instead of here; returning now
                    // keeps the view from being bound twice.
                    this.actionButton.postDelayed(new DialogRefresher((byte) 0, this.activity, this.dialog, this.buttonRow, this.content, this.footer, this.title, this.subtitleView, this.hintView, this.detailText, this.noteView, this.fadeLayout, this.focusHolder, this.scrollView, this.model), 1200L);
                    return;
                }
            }
            // Reached when actions are hidden or the entity is not an automation; it rebinds the
            // title, texts, content, footer, buttons and scroll state from the model in one call.
            SmartHomeDialog.render(this.dialog,
                    this.title, this.subtitleView, this.content, this.footer, this.activity, this.hintView, this.detailText,
                    this.buttonRow, this.model, this.focusHolder, this.scrollView, this.noteView, this.fadeLayout);
        }
    }
}
