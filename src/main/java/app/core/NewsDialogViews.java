/*
 * Drawing of the news dialog, reached through StringUtils2.updateHeader, renderList,
 * refreshContent and refreshControls: the source title and last update in the header, the row of
 * news sources (presets and the custom feed), the list of headlines in its frame, and the detail
 * of the selected headline (title, source and time, summary, link and, on request, the link's QR
 * code for the phone). Every view and holder is built by the dialog and shared by its callbacks.
 */
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class NewsDialogViews {

    private NewsDialogViews() {
    }

    /** The source's title, and under it status, or when status is null the time of the last update. */
    static void updateHeader(TextView titleView, Activity activity, TextView subtitleView, Holder listHolder, String status) {
        titleView.setText(NewsRepository.getSourceTitle(activity));
        subtitleView.setText(status != null ? status : NewsRepository.describeLastUpdate(activity));
    }

    /**
     * Draws the headlines of listHolder's list as focusable rows in listFrame (a ScrollView and its
     * column, made on first use and kept in scrollHolder and columnHolder); the rows are built again
     * only when the list is another one than the last drawn (renderedHolder). A focused row becomes
     * the selection and its headline is shown in the detail; a click opens it (opened) and moves to
     * the QR button. Without headlines emptyLabel says "Загрузка…" while loadState is set, else
     * "Нет новостей". With requestFocus the selected row, the QR button of an opened headline, or
     * with no headlines the first source button takes focus; so it does when the rows were built
     * again while one of them had focus.
     */
    static void renderList(Holder scrollHolder, ArrayList rowViews, Holder listHolder, Activity activity, BooleanHolder opened,
                           ThemeColors theme, String title, Holder loadState, MutableInt selection, boolean glass, Holder qrLink,
                           TextView headlineView, TextView metaView, TextView summaryView, TextView linkView, TextView actionView,
                           View detailPanel, LinearLayout sourceRow, Holder columnHolder, Holder renderedHolder, TextView emptyLabel,
                           HashMap qrCache, FrameLayout listFrame, ImageView qrView, TextView countLabel, BooleanHolder qrShown,
                           ArrayList sourceViews, Holder tagHolder, Holder colorHolder, Dialog dialog, Holder sizeHolder,
                           boolean requestFocus) {
        List list = listHolder.value == null ? EmptyList.INSTANCE : (List) listHolder.value;
        emptyLabel.setText(loadState.value != null ? "Загрузка…" : "Нет новостей");
        emptyLabel.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
        listFrame.setContentDescription(title);
        LinearLayout column = (LinearLayout) columnHolder.value;
        if (scrollHolder.value == null || column == null) {
            ScrollView scroll = new ScrollView(activity);
            scroll.setVerticalScrollBarEnabled(false);
            column = new LinearLayout(activity);
            column.setOrientation(LinearLayout.VERTICAL);
            scroll.addView(column, new FrameLayout.LayoutParams(-1, -2));
            listFrame.addView(scroll, new FrameLayout.LayoutParams(-1, -1));
            scrollHolder.value = scroll;
            columnHolder.value = column;
        }
        selection.value = list.isEmpty() ? 0 : Math.max(0, Math.min(selection.value, list.size() - 1));
        boolean rowHadFocus = false;
        if (renderedHolder.value != list) {
            renderedHolder.value = list;
            rowHadFocus = column.hasFocus();
            column.removeAllViews();
            rowViews.clear();
            String font = Prefs.getString(activity, "font");
            int pad = AppStyle.dpToPx(activity, 12f);
            for (int i = 0; i < list.size(); i++) {
                NewsHeadline headline = (NewsHeadline) list.get(i);
                LinearLayout row = new LinearLayout(activity);
                row.setOrientation(LinearLayout.VERTICAL);
                row.setPadding(pad, pad / 2, pad, pad / 2);
                row.setFocusable(true);
                row.setClickable(true);
                row.setContentDescription(headline.title);
                TextView titleText = AppStyle.createTextView(activity, headline.title, 17f, theme.textColor, 500, false, font);
                titleText.setMaxLines(2);
                row.addView(titleText);
                String meta = metaLine(headline);
                if (!meta.isEmpty()) {
                    row.addView(AppStyle.createTextView(activity, meta, 13f, theme.secondaryColor, 400, true, font));
                }
                int index = i;
                row.setOnFocusChangeListener((v, focus) -> {
                    if (focus) {
                        selection.value = index;
                        v.setBackground(Prefs.roundedBackground(activity, theme.focusFill, 20f));
                        showDetail(activity, list, selection, theme, glass, opened, qrShown, qrLink, qrCache, headlineView, metaView,
                                summaryView, linkView, actionView, detailPanel, qrView, countLabel, rowViews);
                    } else {
                        v.setBackground(DialogFactory.itemBackground(activity, glass, theme, index == selection.value));
                    }
                });
                row.setOnClickListener(v -> {
                    selection.value = index;
                    opened.enabled = true;
                    showDetail(activity, list, selection, theme, glass, opened, qrShown, qrLink, qrCache, headlineView, metaView,
                            summaryView, linkView, actionView, detailPanel, qrView, countLabel, rowViews);
                    if (actionView.getVisibility() == View.VISIBLE) {
                        actionView.requestFocus();
                    }
                });
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
                params.bottomMargin = AppStyle.dpToPx(activity, 6f);
                column.addView(row, params);
                rowViews.add(row);
            }
        }
        if (list.isEmpty()) {
            opened.enabled = false;
        }
        showDetail(activity, list, selection, theme, glass, opened, qrShown, qrLink, qrCache, headlineView, metaView, summaryView,
                linkView, actionView, detailPanel, qrView, countLabel, rowViews);
        if (requestFocus || rowHadFocus && !list.isEmpty()) {
            View target = null;
            if (!list.isEmpty() && selection.value < rowViews.size()) {
                target = opened.enabled && !rowHadFocus && actionView.getVisibility() == View.VISIBLE ? actionView : (View) rowViews.get(selection.value);
            } else if (!sourceViews.isEmpty()) {
                target = (View) sourceViews.get(0);
            }
            if (target != null) {
                target.requestFocus();
            }
        }
    }

    /** Source and relative time of a headline, joined by " · ", leaving out the empty ones. */
    static String metaLine(NewsHeadline headline) {
        if (headline.source.isEmpty()) {
            return headline.pubDateText;
        }
        return headline.pubDateText.isEmpty() ? headline.source : headline.source + " · " + headline.pubDateText;
    }

    /**
     * Shows the selected headline in the detail panel (hidden when there is none) and marks its
     * row. The action button shows or hides the link's QR code; codes are made once a link and
     * kept in qrCache, and qrLink names the one in qrView.
     */
    static void showDetail(Activity activity, List list, MutableInt selection, ThemeColors theme, boolean glass, BooleanHolder opened,
                           BooleanHolder qrShown, Holder qrLink, HashMap qrCache, TextView headlineView, TextView metaView,
                           TextView summaryView, TextView linkView, TextView actionView, View detailPanel, ImageView qrView,
                           TextView countLabel, ArrayList rowViews) {
        for (int i = 0; i < rowViews.size(); i++) {
            View row = (View) rowViews.get(i);
            if (!row.hasFocus()) {
                row.setBackground(DialogFactory.itemBackground(activity, glass, theme, i == selection.value));
            }
        }
        NewsHeadline headline = (NewsHeadline) ListUtils.getOrNull(selection.value, list);
        countLabel.setText(headline == null ? "" : (selection.value + 1) + " / " + list.size());
        detailPanel.setVisibility(headline == null ? View.GONE : View.VISIBLE);
        if (headline == null) {
            qrView.setVisibility(View.GONE);
            return;
        }
        headlineView.setText(headline.title);
        metaView.setText(metaLine(headline));
        summaryView.setText(headline.summary);
        summaryView.setVisibility(headline.summary.isEmpty() ? View.GONE : View.VISIBLE);
        linkView.setText(headline.link);
        boolean hasLink = !headline.link.isEmpty();
        boolean showQr = hasLink && qrShown.enabled;
        actionView.setVisibility(hasLink ? View.VISIBLE : View.GONE);
        actionView.setText(showQr ? "Скрыть QR-код" : "QR-код ссылки");
        actionView.setOnClickListener(v -> {
            qrShown.enabled = !qrShown.enabled;
            showDetail(activity, list, selection, theme, glass, opened, qrShown, qrLink, qrCache, headlineView, metaView, summaryView,
                    linkView, actionView, detailPanel, qrView, countLabel, rowViews);
        });
        qrView.setVisibility(showQr ? View.VISIBLE : View.GONE);
        if (showQr && !headline.link.equals(qrLink.value)) {
            Bitmap code = (Bitmap) qrCache.get(headline.link);
            if (code == null) {
                code = QrEncoder.encodeToBitmap(AppStyle.dpToPx(activity, 160f), headline.link);
                qrCache.put(headline.link, code);
            }
            qrView.setImageBitmap(code);
            qrLink.value = headline.link;
        }
    }

    /**
     * Draws the whole dialog from its state: the row of sources (every preset, and the custom feed
     * when customUrl is set), the current one marked, each choosing its source through a
     * ThemeChooserClickListener; then the header and the list. A source button that had focus
     * hands it to the new button of the current source.
     */
    static void refreshContent(Activity activity, Dialog dialog, View detailPanel, FrameLayout postFrame, FrameLayout listFrame,
                               ImageView qrView, LinearLayout sourceRow, TextView titleView, TextView subtitleView,
                               TextView headlineView, TextView metaView, TextView summaryView, TextView linkView, TextView actionView,
                               TextView emptyLabel, TextView countLabel, String customUrl, String title, ArrayList sourceViews,
                               ArrayList rowViews, HashMap qrCache, ValueProvider onUpdated, BooleanHolder qrShown, BooleanHolder opened,
                               MutableInt selection, Holder fontOption, Holder sizeOption, Holder listHolder, Holder columnHolder,
                               Holder loadState, Holder tagHolder, Holder colorHolder, Holder scrollHolder, Holder qrLink,
                               Holder renderedHolder, Holder sizeHolder, ThemeColors theme, boolean glass) {
        boolean hadFocus = sourceRow.hasFocus();
        String current = NewsRepository.getPresetId(activity);
        ArrayList<Pair2> sources = new ArrayList<>();
        for (Object item : NewsRepository.newsSources) {
            NewsPreset preset = (NewsPreset) item;
            sources.add(new Pair2(preset.presetId, preset.presetTitle));
        }
        if (customUrl != null && !customUrl.isEmpty()) {
            sources.add(new Pair2("custom", "Своя лента"));
        }
        sourceRow.removeAllViews();
        sourceViews.clear();
        String font = Prefs.getString(activity, "font");
        int padH = AppStyle.dpToPx(activity, 14f);
        int padV = AppStyle.dpToPx(activity, 6f);
        View currentButton = null;
        for (Pair2 source : sources) {
            String mode = (String) source.first;
            boolean active = mode.equals(current);
            TextView button = AppStyle.createTextView(activity, (String) source.second, 15f, active ? theme.textColor : theme.secondaryColor,
                    active ? 600 : 400, true, font);
            button.setPadding(padH, padV, padH, padV);
            button.setFocusable(true);
            button.setClickable(true);
            android.graphics.drawable.Drawable rest = DialogFactory.itemBackground(activity, glass, theme, active);
            button.setBackground(rest);
            button.setOnFocusChangeListener((v, focus) -> v.setBackground(focus ? Prefs.roundedBackground(activity, theme.focusFill, 20f) : rest));
            button.setOnClickListener(new ThemeChooserClickListener(mode, activity, customUrl, listHolder, selection, fontOption, sourceViews,
                    theme, glass, title, sizeOption, qrShown, rowViews, columnHolder, loadState, tagHolder, colorHolder, opened, titleView,
                    subtitleView, scrollHolder, qrLink, headlineView, metaView, summaryView, linkView, actionView, detailPanel, sourceRow,
                    renderedHolder, emptyLabel, qrCache, postFrame, qrView, countLabel, dialog, sizeHolder, listFrame, onUpdated));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
            params.setMarginEnd(AppStyle.dpToPx(activity, 8f));
            sourceRow.addView(button, params);
            sourceViews.add(button);
            if (active) {
                currentButton = button;
            }
        }
        if (hadFocus && currentButton != null) {
            currentButton.requestFocus();
        }
        updateHeader(titleView, activity, subtitleView, listHolder, loadState.value != null ? "Обновление…" : null);
        renderList(scrollHolder, rowViews, listHolder, activity, opened, theme, title, loadState, selection, glass, qrLink, headlineView,
                metaView, summaryView, linkView, actionView, detailPanel, sourceRow, columnHolder, renderedHolder, emptyLabel, qrCache,
                listFrame, qrView, countLabel, qrShown, sourceViews, tagHolder, colorHolder, dialog, sizeHolder, false);
    }

    /**
     * Starts loading the news of the current source (forced when the user asked for it): marks the
     * dialog as loading, and when the load ends a DialogUpdater, posted through
     * ReaderDialogController to postFrame, draws the result.
     */
    static void refreshControls(Activity activity, Dialog dialog, View detailPanel, FrameLayout postFrame, FrameLayout listFrame,
                                ImageView qrView, LinearLayout sourceRow, TextView titleView, TextView subtitleView,
                                TextView headlineView, TextView metaView, TextView summaryView, TextView linkView, TextView actionView,
                                TextView emptyLabel, TextView countLabel, String title, ArrayList rowViews, ArrayList sourceViews,
                                HashMap qrCache, ValueProvider onUpdated, BooleanHolder opened, BooleanHolder qrShown,
                                MutableInt selection, Holder listHolder, Holder scrollHolder, Holder loadState, Holder qrLink,
                                Holder columnHolder, Holder renderedHolder, Holder tagHolder, Holder colorHolder, Holder sizeHolder,
                                ThemeColors theme, boolean glass, boolean force) {
        loadState.value = Boolean.TRUE;
        updateHeader(titleView, activity, subtitleView, listHolder, "Обновление…");
        if (listHolder.value == null || ((List) listHolder.value).isEmpty()) {
            emptyLabel.setText("Загрузка…");
            emptyLabel.setVisibility(View.VISIBLE);
        }
        NewsRepository.refresh(activity, force, new ReaderDialogController(activity, dialog, detailPanel, postFrame, listFrame, qrView,
                sourceRow, titleView, subtitleView, headlineView, metaView, summaryView, linkView, actionView, emptyLabel, countLabel,
                title, rowViews, sourceViews, qrCache, onUpdated, opened, qrShown, selection, listHolder, scrollHolder, loadState, qrLink,
                columnHolder, renderedHolder, tagHolder, colorHolder, sizeHolder, theme, glass, force));
    }
}
