/*
 * A ValueProvider that captures a dialog together with its views, lists, counters and state
 * holders. On each invoke it posts a new DialogUpdater built from them to the container view, so
 * the update runs later from that view's message queue rather than inside invoke. invoke returns
 * Unit.INSTANCE at once, without waiting for the update. Every updater receives the same holder,
 * list and map references, so state changed by one update is visible to the next.
 */
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public final class ReaderDialogController implements ValueProvider {
    public final Activity activity;
    public final Dialog dialog;
    public final View divider;
    public final FrameLayout container, overlay;
    public final ImageView coverView;
    public final LinearLayout buttonRow;
    public final TextView titleView, messageView, headerView, footerView, leftView, rightView,
        centerView, hintView, captionView;
    public final String text;
    public final ArrayList items, rows;
    public final HashMap cache;
    public final ValueProvider onClose;
    public final BooleanHolder settings, config;
    public final MutableInt primary;
    public final Holder titleState, buttonState, loadingState, errorState, okState, cancelState,
        toggleState, flagState, extraState;
    public final ThemeColors adapter;
    public final boolean dismissable, visible;

    /**
     * Several parameters are stored under different names: view becomes divider, outerLayout
     * becomes container, contentLayout becomes overlay, switchView becomes coverView and pending
     * becomes cache. Likewise leftButton, rightButton and centerButton become leftView, rightView
     * and centerView, and statusView becomes captionView. Callers must follow this parameter
     * order.
     */
    public ReaderDialogController(
        Activity activity,
        Dialog dialog,
        View view,
        FrameLayout outerLayout,
        FrameLayout contentLayout,
        ImageView switchView,
        LinearLayout buttonRow,
        TextView titleView,
        TextView messageView,
        TextView headerView,
        TextView footerView,
        TextView leftButton,
        TextView rightButton,
        TextView centerButton,
        TextView statusView,
        TextView hintView,
        String text,
        ArrayList items,
        ArrayList rows,
        HashMap pending,
        ValueProvider onClose,
        BooleanHolder settings,
        BooleanHolder config,
        MutableInt primary,
        Holder titleState,
        Holder buttonState,
        Holder loadingState,
        Holder errorState,
        Holder okState,
        Holder cancelState,
        Holder toggleState,
        Holder flagState,
        Holder extraState,
        ThemeColors adapter,
        boolean dismissable,
        boolean visible
    ) {
        // container is the view whose post schedules each update, so it decides on which queue
        // DialogUpdater runs.
        this.container = outerLayout;
        this.dialog = dialog;
        this.activity = activity;
        this.settings = settings;
        this.titleState = titleState;
        this.primary = primary;
        this.dismissable = dismissable;
        this.onClose = onClose;
        this.titleView = titleView;
        this.messageView = messageView;
        this.buttonState = buttonState;
        this.items = items;
        this.adapter = adapter;
        this.text = text;
        this.loadingState = loadingState;
        this.visible = visible;
        this.errorState = errorState;
        this.headerView = headerView;
        this.footerView = footerView;
        this.leftView = leftButton;
        this.rightView = rightButton;
        this.centerView = centerButton;
        this.divider = view;
        this.buttonRow = buttonRow;
        this.okState = okState;
        this.cancelState = cancelState;
        this.hintView = hintView;
        this.cache = pending;
        this.overlay = contentLayout;
        this.coverView = switchView;
        this.captionView = statusView;
        this.config = config;
        this.rows = rows;
        this.toggleState = toggleState;
        this.flagState = flagState;
        this.extraState = extraState;
    }

    @Override
    public final Object getValue() {
        // The DialogUpdater arguments follow that class's own parameter order, not this class's
        // field order. Each invoke queues a separate updater, so repeated calls queue repeated
        // updates.
        this.container.post(new DialogUpdater(
            this.dialog, this.activity, this.settings, this.titleState, this.primary,
            this.dismissable, this.onClose, this.titleView, this.messageView, this.buttonState,
            this.items, this.adapter, this.text, this.loadingState, this.visible,
            this.errorState, this.headerView, this.footerView, this.leftView, this.rightView,
            this.centerView, this.divider, this.buttonRow, this.okState, this.cancelState,
            this.captionView, this.cache, this.overlay, this.coverView, this.hintView,
            this.config, this.rows, this.toggleState, this.flagState, this.extraState
        ));
        return Unit.INSTANCE;
    }
}
