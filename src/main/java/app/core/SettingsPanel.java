/*
 * Builds a settings screen as a vertical LinearLayout: a heading, a scrolling row with two columns
 * of grouped entries, and a footer holding an OK badge plus a shared title text. The constructor
 * measures the display to choose compact and narrow sizing, and turns each SettingsEntry into a
 * focusable row that sends clicks to ClickHandler and focus changes to FocusStyleListener. It
 * records those rows per column in columns, then wires D-pad focus between them. createFooter and
 * dp are helpers the constructor relies on, and the layout is fixed once construction ends.
 */
package app.core;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import ru.brivotra.launcher.SettingsActivity;

public final class SettingsPanel extends LinearLayout {
    /**
     * Holds exactly two lists, left then right, each with the row views of one column in display
     * order; the focus wiring reads them as index 0 and 1.
     */
    public final List columns;
    /**
     * Horizontal inset of headings, group titles and rows: 9dp in compact mode, 14dp otherwise.
     */
    public final int padding;
    public final ThemeColors colors;
    /**
     * compact and narrow are decided once from the display metrics at construction, and they drive
     * every size choice below.
     */
    public final boolean compact;
    public final boolean narrow;
    public final SettingsStringAction listener;
    /**
     * A single TextView that createFooter places inside the footer; it shows at most two lines,
     * one in compact mode, ending in an ellipsis.
     */
    public final TextView titleView;
    public final GradientDrawable background;
    public final CallbackAdapter headers;
    
    public SettingsPanel(final SettingsActivity activity, final ThemeColors colors, final List leftGroups, final List rightGroups, final SettingsStringAction listener, final CallbackAdapter headers) {
        super(activity);
        this.colors = colors;
        this.listener = listener;
        this.headers = headers;
        final int widthPixels = this.getResources().getDisplayMetrics().widthPixels;
        // compact applies when the display is under 890dp wide or 500dp tall, narrow when it is
        // under 700dp wide. Example: an 800x600dp screen is compact but not narrow, giving 9dp
        // padding and 30dp side padding.
        this.compact = (widthPixels < this.dp(890) || this.getResources().getDisplayMetrics().heightPixels < this.dp(500));
        this.narrow = (widthPixels < this.dp(700));
        this.padding = this.dp(this.compact ? 9 : 14);
        final FocusTarget colorScheme = AppStyle.colorScheme;
        final TextView textView = AppStyle.createTextViewDefaults(activity, "", this.compact ? 12.0f : 13.0f, colors.textSecondary, 500, this.compact, null, 64);
        textView.setMaxLines(this.compact ? 1 : 2);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        this.titleView = textView;
        this.columns = CollectionUtils2.toList(new List[] { new ArrayList(), new ArrayList() });
        final PathInterpolator interpolator = Prefs.interpolator;
        this.background = Prefs.createBackground(activity, colors.borderColor, 10.0f, 0, 0.0f);
        this.setOrientation(1);
        final int sidePadding = this.dp(this.narrow ? 20 : (this.compact ? 30 : 56));
        // Outer padding: the sides get 20, 30 or 56dp for narrow, compact or roomy screens; the
        // top gets 8 or 34dp and the bottom 6 or 20dp depending on compact.
        this.setPadding(sidePadding, this.dp(this.compact ? 8 : 34), sidePadding, this.dp(this.compact ? 6 : 20));
        final TextView heading = AppStyle.createTextViewDefaults(activity, "Настройки", this.compact ? 21.0f : 28.0f, colors.textPrimary, 500, true, null, 64);
        if (this.compact) {
            // In compact mode the footer sits beside the heading instead of below the list.
            final LinearLayout headerRow = new LinearLayout(activity);
            headerRow.setGravity(16);
            headerRow.addView(heading);
            final LinearLayout footer = this.createFooter();
            // Width 0 with weight 1 lets the footer take all the space right of the heading, so
            // its END gravity pushes the badge and title to the far edge.
            final LinearLayout.LayoutParams footerParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
            footerParams.setMarginStart(this.dp(12));
            headerRow.addView(footer, footerParams);
            final LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(-1, -2);
            headerParams.setMarginStart(this.padding);
            headerParams.setMarginEnd(this.padding);
            headerParams.bottomMargin = this.dp(4);
            this.addView(headerRow, headerParams);
        }
        else {
            final LinearLayout.LayoutParams headingParams = new LinearLayout.LayoutParams(-1, -2);
            headingParams.setMarginStart(this.padding);
            headingParams.bottomMargin = this.dp(9);
            this.addView(heading, headingParams);
        }
        final LinearLayout columnsRow = new LinearLayout(activity);
        columnsRow.setOrientation(0);
        // Only two group lists are walked, left then right, matching the two lists in columns;
        // columnIndex picks the list each row is recorded in.
        final Iterable<?> iterable = CollectionUtils2.toList(new List[] { leftGroups, rightGroups });
        int columnIndex = 0;
        final Iterator iterator = iterable.iterator();
        while (iterator.hasNext()) {
            final Object next = iterator.next();
            final int nextColumnIndex = columnIndex + 1;
            // Guards the running index against int overflow before it is used.
            if (columnIndex < 0) {
                CollectionUtils2.throwIndexOverflow();
                throw null;
            }
            final List list = (List)next;
            final LinearLayout column = new LinearLayout(activity);
            column.setOrientation(1);
            final Iterator groupIterator = list.iterator();
            int groupIndex = 0;
            while (groupIterator.hasNext()) {
                final Object groupObject = groupIterator.next();
                final int nextGroupIndex = groupIndex + 1;
                if (groupIndex < 0) {
                    CollectionUtils2.throwIndexOverflow();
                    throw null;
                }
                final SettingsGroup settingsGroup = (SettingsGroup)groupObject;
                final FocusTarget groupScheme = AppStyle.colorScheme;
                final TextView groupTitle = AppStyle.createTextViewDefaults(activity, settingsGroup.title, this.compact ? 12.0f : 13.0f, this.colors.textSecondary, 500, true, null, 64);
                final LinearLayout.LayoutParams groupTitleParams = new LinearLayout.LayoutParams(-1, -2);
                groupTitleParams.setMarginStart(this.padding);
                groupTitleParams.bottomMargin = this.dp(this.compact ? 2 : 5);
                // Only groups after the first in a column get extra top space, 6 or 12dp.
                if (groupIndex > 0) {
                    groupTitleParams.topMargin = this.dp(this.compact ? 6 : 12);
                }
                column.addView(groupTitle, groupTitleParams);
                for (final SettingsEntry settingsEntry : (List<SettingsEntry>)settingsGroup.entries) {
                    final ThemeColors entryColors = this.colors;
                    final boolean compact = this.compact;
                    float labelSize;
                    // Label size is 13.5 when narrow, which takes precedence over compact, then 16
                    // for compact and 18 otherwise.
                    if (this.narrow) {
                        labelSize = 13.5f;
                    }
                    else if (compact) {
                        labelSize = 16.0f;
                    }
                    else {
                        labelSize = 18.0f;
                    }
                    final FocusTarget entryScheme = AppStyle.colorScheme;
                    final Context context = this.getContext();
                    final TextView labelView = AppStyle.createTextViewDefaults(context, settingsEntry.label, labelSize, entryColors.textPrimary, 500, true, null, 64);
                    final Context valueContext = this.getContext();
                    final TextView valueView = AppStyle.createTextViewDefaults(valueContext, settingsEntry.value, compact ? 12.0f : 14.0f, entryColors.textSecondary, 500, true, null, 64);
                    // 8388613 is Gravity.END, so the value text hugs the row's right edge and is
                    // cut with an ellipsis when the label leaves too little room.
                    valueView.setGravity(8388613);
                    valueView.setEllipsize(TextUtils.TruncateAt.END);
                    final LinearLayout row = new LinearLayout(this.getContext());
                    // A generated id is needed because the focus links below point to rows by id;
                    // the label is stored as the tag.
                    row.setId(View.generateViewId());
                    row.setTag(settingsEntry.label);
                    row.setFocusable(true);
                    row.setGravity(16);
                    row.setMinimumHeight(this.dp(this.narrow ? 22 : (this.compact ? 26 : 31)));
                    row.setPadding(this.padding, 0, this.padding, 0);
                    // Spoken description joins the non-blank label, value and hint.
                    final Iterable descriptionSource = CollectionUtils2.toList(new String[] { settingsEntry.label, settingsEntry.value, settingsEntry.hint });
                    final ArrayList descriptionParts = new ArrayList();
                    // Blank parts are dropped, so an entry without a hint is read as its label and
                    // value only, for example "Theme. Dark".
                    for (final Object part : descriptionSource) {
                        if (!StringUtils.isBlank((String)part)) {
                            descriptionParts.add(part);
                        }
                    }
                    row.setContentDescription(ListUtils.join(descriptionParts, ". ", null, 62));
                    row.addView(labelView, new LinearLayout.LayoutParams(-2, -2));
                    // Width 0 with weight 1 gives the value all the width left after the label,
                    // with a 6 or 10dp gap between them.
                    final LinearLayout.LayoutParams valueParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
                    valueParams.setMarginStart(this.dp(compact ? 6 : 10));
                    row.addView(valueView, valueParams);
                    row.setOnClickListener(new ClickHandler(this, settingsEntry, (byte)12));
                    // After the listeners are set, the row is appended to its column's list in
                    // columns, which is the only record the focus wiring below uses.
                    row.setOnFocusChangeListener(new FocusStyleListener(this, labelView, valueView, settingsEntry));
                    ((Collection)this.columns.get(columnIndex)).add(row);
                    final LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-1, -2);
                    if (!this.compact) {
                        rowParams.bottomMargin = this.dp(2);
                    }
                    column.addView(row, rowParams);
                }
                groupIndex = nextGroupIndex;
            }
            final LinearLayout.LayoutParams columnParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
            // Only the left column gets an end margin, which forms the 16 or 24dp gutter between
            // the two columns.
            if (columnIndex == 0) {
                columnParams.setMarginEnd(this.dp(this.compact ? 16 : 24));
            }
            columnsRow.addView(column, columnParams);
            columnIndex = nextColumnIndex;
        }
        // Link D-pad focus between neighbouring rows and across the two columns.
        for (final List columnRows : (List<List>)this.columns) {
            int rowIndex = 0;
            final Iterator rowIterator = columnRows.iterator();
            while (rowIterator.hasNext()) {
                final Object rowObject = rowIterator.next();
                final int nextRowIndex = rowIndex + 1;
                if (rowIndex < 0) {
                    CollectionUtils2.throwIndexOverflow();
                    throw null;
                }
                final View view = (View)rowObject;
                // Up and down go to the neighbour in the same column; at the first or last row the
                // target is the row's own id, so focus stays put instead of leaving the list.
                final View above = (View)ListUtils.getOrNull(rowIndex - 1, columnRows);
                int upId;
                if (above != null) {
                    upId = above.getId();
                }
                else {
                    upId = view.getId();
                }
                view.setNextFocusUpId(upId);
                final View below = (View)ListUtils.getOrNull(nextRowIndex, columnRows);
                int downId;
                if (below != null) {
                    downId = below.getId();
                }
                else {
                    downId = view.getId();
                }
                view.setNextFocusDownId(downId);
                // Left and right jump to the row at the same index in column 0 or column 1, so
                // left from a left-column row returns to itself. If the other column is shorter,
                // the row links to itself. Example: with 3 left rows and 5 right rows, pressing
                // left on the right row at index 4 stays on that row.
                final View left = (View)ListUtils.getOrNull(rowIndex, (List)this.columns.get(0));
                int leftId;
                if (left != null) {
                    leftId = left.getId();
                }
                else {
                    leftId = view.getId();
                }
                view.setNextFocusLeftId(leftId);
                final View right = (View)ListUtils.getOrNull(rowIndex, (List)this.columns.get(1));
                int rightId;
                if (right != null) {
                    rightId = right.getId();
                }
                else {
                    rightId = view.getId();
                }
                view.setNextFocusRightId(rightId);
                rowIndex = nextRowIndex;
            }
        }
        final ScrollView scrollView = new ScrollView(activity);
        // The scroll view is not focusable, so D-pad focus lands on the rows inside it; 2 is
        // OVER_SCROLL_NEVER.
        scrollView.setFocusable(false);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setOverScrollMode(2);
        scrollView.addView(columnsRow);
        // Height 0 with weight 1 makes the list fill the space between heading and footer, which
        // keeps the footer visible below it.
        this.addView(scrollView, new LinearLayout.LayoutParams(-1, 0, 1.0f));
        if (!this.compact) {
            final LinearLayout footer = this.createFooter();
            final LinearLayout.LayoutParams footerParams = new LinearLayout.LayoutParams(-1, -2);
            footerParams.setMarginStart(this.padding);
            footerParams.topMargin = this.dp(8);
            this.addView(footer, footerParams);
        }
    }
    
    /**
     * Creates the footer row: an outlined OK badge followed by titleView. titleView is one shared
     * view, and Android refuses to add a child that already has a parent, so this may run only
     * once per panel. The constructor calls it in exactly one branch.
     */
    public final LinearLayout createFooter() {
        final ThemeColors colors = this.colors;
        final LinearLayout linearLayout = new LinearLayout(this.getContext());
        int gravity;
        if (this.compact) {
            gravity = 8388613;
        }
        else {
            gravity = 8388611;
        }
        // 8388613 and 8388611 are Gravity.END and Gravity.START, combined with 0x10 for vertical
        // centring. In compact mode the footer aligns right beside the heading; otherwise it
        // aligns left below the list.
        linearLayout.setGravity(gravity | 0x10);
        final FocusTarget colorScheme = AppStyle.colorScheme;
        final Context context = linearLayout.getContext();
        final TextView textView = AppStyle.createTextViewDefaults(context, "OK", 9.0f, colors.textSecondary, 600, true, null, 64);
        textView.setPadding(this.dp(5), this.dp(1), this.dp(5), this.dp(1));
        final PathInterpolator interpolator = Prefs.interpolator;
        final Context badgeContext = textView.getContext();
        textView.setBackground(Prefs.createBackground(badgeContext, 0, 8.0f, colors.textSecondary, 1.0f));
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
        params.setMarginEnd(this.dp(8));
        linearLayout.addView(textView, params);
        linearLayout.addView(this.titleView);
        return linearLayout;
    }
    
    /**
     * Converts a dp count to pixels for this view's context through AppStyle.dpToPx; every size in
     * the panel passes through here.
     */
    public final int dp(final int n) {
        final FocusTarget colorScheme = AppStyle.colorScheme;
        final Context context = this.getContext();
        return AppStyle.dpToPx(context, n);
    }
}
