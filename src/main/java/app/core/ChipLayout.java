/*
 * Builds a vertical panel with one tappable text chip per item and arranges the chips in
 * horizontal rows, choosing the column count so that every row fits the width passed in. The
 * constructor creates and measures every chip, picks the number of columns, and then splits the
 * chips into row layouts. Each chip's focus and click listeners call back into this layout. Later,
 * updateSelection marks the chip whose key matches, switches every chip on or off, and restyles it
 * through applyChipStyle with one of the three prebuilt backgrounds.
 */
package app.core;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.brivotra.launcher.SettingsActivity;

/**
 * Набор чипов выбора, разложенных по рядам под доступную ширину.
 */
public final class ChipLayout extends LinearLayout {

    public final ThemeColors theme;
    public final List<Pair2> items;
    public final DelegatingAction listener;
    public final ArrayList<TextView> chipViews;

    /**
     * All chips share these three backgrounds, which are built once. applyChipStyle picks one for
     * each focused/selected combination, and a chip that is neither focused nor selected gets no
     * background.
     */
    public final GradientDrawable focusedBackground;
    public final LayerDrawable focusedSelectedBackground;
    public final LayerDrawable selectedBackground;

    /**
     * Each updateSelection call replaces this value; the constructor only sets the starting one.
     */
    public ResultCallback2 selection;

    public ChipLayout(
            SettingsActivity context,
            ThemeColors theme,
            List<Pair2> items,
            String prefix,
            int totalWidth,
            DelegatingAction listener
    ) {
        super(context);
        this.theme = theme;
        this.items = items;
        this.listener = listener;

        focusedBackground = Prefs.roundedRect(context, theme.focusFill, 9f, 0, 0f);

        focusedSelectedBackground = createChipBackground(theme.focusFill, theme.focusText);

        selectedBackground = createChipBackground(theme.selectedFill, theme.accent);

        selection = new TypedValueConverter((byte) 24);

        setOrientation(LinearLayout.VERTICAL);
        final int pad = dp(3);
        setPadding(pad, pad, pad, pad);
        setBackground(Prefs.roundedRect(context, theme.panelFill, 12f, 0, 0f));

        final int size = items.size();
        // The text size is 14 for fewer than four items or for six or more, and 13 for exactly
        // four or five items; for example, five items give 13.
        final float fontSize = (size < 4 || size >= 6) ? 14f : 13f;
        ArrayList<TextView> views = new ArrayList<>(CollectionUtils.sizeOrDefault(items));

        for (Pair2 item : items) {
            String key = (String) item.first;
            String text = (String) item.second;
            TextView view = AppStyle.createTextViewDefaults(
                    context, text, fontSize, theme.accent, 500, true, null, 64);
            view.setId(View.generateViewId());
            // The tag joins key and text with colons and adds ":prefix" only when prefix is
            // non-null. For example, key "a", text "B" and prefix "x" give "chip:a:B:x".
            // updateSelection hands this tag to the listener.
            view.setTag("chip:" + key + ":" + text + (prefix == null ? "" : ":".concat(prefix)));
            view.setGravity(Gravity.CENTER);
            view.setPadding(dp(4), 0, dp(4), 0);
            view.setMinimumHeight(dp(40));

            view.setOnFocusChangeListener(new ChipFocusListener(this, view));
            view.setOnClickListener(new ActionClickListener2(view, this, key));
            views.add(view);
        }

        chipViews = views;
        ArrayList<Integer> widths = new ArrayList<>(CollectionUtils.sizeOrDefault(chipViews));
        for (TextView chip : chipViews) {
            // Each width is the measured text rounded up, plus 10 dp. That covers the 4 dp padding
            // on each side and leaves 2 dp extra.
            int textWidth = (int) (float) Math.ceil(chip.getPaint().measureText(chip.getText().toString()));
            int width = textWidth + dp(10);
            widths.add(width);
        }

        // Rows are checked against innerWidth, which is the given width minus the panel's own
        // padding on both sides.
        int innerWidth = totalWidth - pad * 2;
        // limit caps the column count at 3 when there are more than five chips; otherwise it
        // equals the chip count.
        int limit = chipViews.size() > 5 ? 3 : chipViews.size();
        Integer bestColumns = null;
        // Наибольшее число столбцов, при котором каждый ряд помещается по ширине: от limit вниз до 1.
        outer:
        for (int candidate = limit; candidate >= 1; candidate--) {
            Integer columns = candidate;
            List<List<Integer>> rows = ListUtils.chunked(columns, widths);
            if (rows.isEmpty()) {
                bestColumns = columns;
                break;
            }

            for (List<Integer> row : rows) {
                int rowWidth = 0;

                for (Integer w : row) {
                    rowWidth += w;
                }

                // For example, widths 100 and 120 with pad 6 give 100 + 120 + 6 = 226.
                int totalRowWidth = rowWidth + (row.size() - 1) * pad;
                if (totalRowWidth > innerWidth) continue outer;
            }

            bestColumns = columns;
            break;
        }

        // If no candidate column count fits, one chip per row is used.
        int columns = bestColumns != null ? bestColumns : 1;
        List<List<TextView>> rows = ListUtils.chunked(columns, chipViews);
        int rowIndex = 0;

        for (List<TextView> row : rows) {
            LinearLayout rowLayout = new LinearLayout(context);
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);

            // maxWidth is the widest chip of the whole set, not of this row, so every row is
            // tested as if all its chips had that width.
            Integer maxWidth = null;
            Iterator<Integer> iterator = widths.iterator();
            if (iterator.hasNext()) {
                maxWidth = iterator.next();

                while (iterator.hasNext()) {
                    Integer width = iterator.next();
                    if (maxWidth.compareTo(width) < 0) {
                        maxWidth = width;
                    }
                }
            }

            int rowImplicitWidth = row.size() * (maxWidth != null ? maxWidth : 0);
            int rowTotalWidth = rowImplicitWidth + (row.size() - 1) * pad;
            // If that uniform width fits, chips get zero width and weight 1, so the row is split
            // evenly. Otherwise they wrap their content and the weight shares out only the space
            // left over. For example, 3 chips with widest 150 and pad 6 need 462, which fits an
            // innerWidth of 500, so each chip gets a third.
            boolean useWeightWidth = rowTotalWidth <= innerWidth;

            int childIndex = 0;
            for (TextView chip : row) {
                LayoutParams params = new LayoutParams(useWeightWidth ? 0 : -2, -2, 1.0F);
                // Only chips after the first get a start margin, so the gaps equal the pad assumed
                // in the fit checks.
                if (childIndex > 0) {
                    params.setMarginStart(pad);
                }

                rowLayout.addView(chip, params);
                childIndex++;
            }

            // Each row fills the panel's width, and every row after the first gets a top margin of
            // pad.
            LayoutParams rowParams = new LayoutParams(-1, -2);
            if (rowIndex > 0) {
                rowParams.topMargin = pad;
            }

            addView(rowLayout, rowParams);
            rowIndex++;
        }
    }

    /**
     * Selects the chip whose item key equals key and deselects all others. When disabled is true
     * it switches off every chip and dims the panel to 0.55 alpha. For the chip that holds focus,
     * it reports that chip's tag to listener together with its item, or with null if that chip is
     * selected.
     */
    public final void updateSelection(String key, ResultCallback2 callback, boolean disabled) {
        selection = callback;
        setAlpha(disabled ? 0.55f : 1f);

        int childIndex = 0;
        for (TextView chip : chipViews) {
            chip.setEnabled(!disabled);
            chip.setFocusable(!disabled);
            chip.setClickable(!disabled);
            // childIndex pairs each chip with the item at the same position; this works because
            // chipViews was built in the order of items.
            chip.setSelected(StringUtils2.equal(items.get(childIndex).first, key));
            // Styling must come after setSelected, because applyChipStyle reads the selected
            // state.
            applyChipStyle(chip);
            if (chip.isFocused()) {
                String tag = (String) chip.getTag();
                Pair2 item = items.get(childIndex);
                listener.apply(tag, chip.isSelected() ? null : item);
            }
            childIndex++;
        }
    }

    public final int dp(int value) {
        Context context = this.getContext();
        return AppStyle.dpToPx(context, value);
    }

    /**
     * The returned drawable has a rounded fill as layer 0 and, as layer 1, a small 18 by 2 dp bar
     * placed by gravity and raised 4 dp from the bottom. The index 1 in the calls below refers to
     * that bar.
     */
    public final LayerDrawable createChipBackground(int backgroundColor, int indicatorColor) {
        GradientDrawable base = Prefs.roundedRect(this.getContext(), backgroundColor, 9f, 0, 0f);
        GradientDrawable indicator = Prefs.roundedRect(this.getContext(), indicatorColor, 2f, 0, 0f);
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{base, indicator});
        layerDrawable.setLayerSize(1, dp(18), dp(2));
        layerDrawable.setLayerGravity(1, 81);
        layerDrawable.setLayerInsetBottom(1, dp(4));
        return layerDrawable;
    }

    /**
     * For text colour, focus takes priority over selection: focused chips use focusText, selected
     * chips without focus use accent, and all others use textColor.
     */
    public final void applyChipStyle(TextView chip) {
        Drawable background;
        if (chip.isFocused() && chip.isSelected()) {
            background = this.focusedSelectedBackground;
        } else if (chip.isFocused()) {
            background = this.focusedBackground;
        } else {
            background = chip.isSelected() ? this.selectedBackground : null;
        }

        chip.setBackground(background);
        chip.setTextColor(chip.isFocused() ? this.theme.focusText :
                chip.isSelected() ? this.theme.accent : this.theme.textColor);
    }
}
