/*
 * Redraws the news dialog once a refresh started by StringUtils2.refreshControls has finished
 * (posted by ReaderDialogController): the loading mark is cleared, the cached headlines are read
 * again with the selection kept on the same headline by title, and the header and the list are
 * redrawn even when nothing changed, so "Загрузка…" gives way to the result. Does nothing once the
 * dialog is closed or the activity is going away.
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
import java.util.List;

public final class DialogUpdater implements Runnable {
    public final Dialog dialog;
    public final Activity activity;
    /** Whether the reader has a headline opened (see StringUtils2.renderList). */
    public final BooleanHolder opened;
    /** The shown list of NewsHeadline. */
    public final Holder listHolder;
    /** Index of the selected headline in listHolder's list. */
    public final MutableInt selection;
    public final boolean glass;
    /** Told after the dialog has been redrawn (the home refreshes its ticker). */
    public final ValueProvider onUpdated;
    public final TextView titleView, subtitleView;
    public final Holder scrollHolder;
    public final ArrayList rowViews;
    public final ThemeColors theme;
    public final String title;
    /** Non-null while a refresh runs. */
    public final Holder loadState;
    /** True for a refresh the user asked for: the list takes focus when it is drawn. */
    public final boolean requestFocus;
    public final Holder qrLink;
    public final TextView headlineView, metaView, summaryView, linkView, actionView;
    public final View detailPanel;
    public final LinearLayout sourceRow;
    public final Holder columnHolder, renderedHolder;
    public final TextView emptyLabel;
    public final HashMap qrCache;
    public final FrameLayout listFrame;
    public final ImageView qrView;
    public final TextView countLabel;
    public final BooleanHolder qrShown;
    public final ArrayList sourceViews;
    /** Passed on to renderList with the rest of the dialog's state. */
    public final Holder tagHolder, colorHolder, sizeHolder;

    public DialogUpdater(Dialog dialog, Activity activity, BooleanHolder opened, Holder listHolder, MutableInt selection, boolean glass,
                         ValueProvider onUpdated, TextView titleView, TextView subtitleView, Holder scrollHolder, ArrayList rowViews,
                         ThemeColors theme, String title, Holder loadState, boolean requestFocus, Holder qrLink, TextView headlineView,
                         TextView metaView, TextView summaryView, TextView linkView, TextView actionView, View detailPanel,
                         LinearLayout sourceRow, Holder columnHolder, Holder renderedHolder, TextView emptyLabel, HashMap qrCache,
                         FrameLayout listFrame, ImageView qrView, TextView countLabel, BooleanHolder qrShown, ArrayList sourceViews,
                         Holder tagHolder, Holder colorHolder, Holder sizeHolder) {
        this.dialog = dialog;
        this.activity = activity;
        this.opened = opened;
        this.listHolder = listHolder;
        this.selection = selection;
        this.glass = glass;
        this.onUpdated = onUpdated;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.scrollHolder = scrollHolder;
        this.rowViews = rowViews;
        this.theme = theme;
        this.title = title;
        this.loadState = loadState;
        this.requestFocus = requestFocus;
        this.qrLink = qrLink;
        this.headlineView = headlineView;
        this.metaView = metaView;
        this.summaryView = summaryView;
        this.linkView = linkView;
        this.actionView = actionView;
        this.detailPanel = detailPanel;
        this.sourceRow = sourceRow;
        this.columnHolder = columnHolder;
        this.renderedHolder = renderedHolder;
        this.emptyLabel = emptyLabel;
        this.qrCache = qrCache;
        this.listFrame = listFrame;
        this.qrView = qrView;
        this.countLabel = countLabel;
        this.qrShown = qrShown;
        this.sourceViews = sourceViews;
        this.tagHolder = tagHolder;
        this.colorHolder = colorHolder;
        this.sizeHolder = sizeHolder;
    }

    @Override
    public final void run() {
        if (!this.dialog.isShowing() || this.activity.isFinishing() || this.activity.isDestroyed()) {
            return;
        }
        this.loadState.value = null;
        List items = NewsRepository.loadCachedItems(this.activity);
        // The old selection is read before the list is replaced, then found again by title.
        NewsHeadline selected = (NewsHeadline) ListUtils.getOrNull(this.selection.value, this.listHolder.value == null ? EmptyList.INSTANCE : (List) this.listHolder.value);
        this.listHolder.value = items;
        int index = 0;
        for (int i = 0; selected != null && i < items.size(); i++) {
            if (((NewsHeadline) items.get(i)).title.equals(selected.title)) {
                index = i;
                break;
            }
        }
        this.selection.value = index;
        StringUtils2.updateHeader(this.titleView, this.activity, this.subtitleView, this.listHolder, null);
        StringUtils2.renderList(this.scrollHolder, this.rowViews, this.listHolder, this.activity, this.opened, this.theme, this.title, this.loadState,
                this.selection, this.glass, this.qrLink, this.headlineView, this.metaView, this.summaryView, this.linkView, this.actionView,
                this.detailPanel, this.sourceRow, this.columnHolder, this.renderedHolder, this.emptyLabel, this.qrCache, this.listFrame, this.qrView,
                this.countLabel, this.qrShown, this.sourceViews, this.tagHolder, this.colorHolder, this.dialog, this.sizeHolder, this.requestFocus);
        if (this.onUpdated != null) {
            this.onUpdated.invoke();
        }
    }
}
