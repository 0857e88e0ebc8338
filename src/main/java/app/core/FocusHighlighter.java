/*
 * A focus listener with two behaviours, chosen by the constructor used. Its Object fields hold
 * different things in each mode and are cast back in invoke0 or invoke1. Mode 0 swaps a button's
 * background, text colour and icon tint with focus and, on gain, points the first views of the
 * neighbouring rows at it. Mode 1 forwards to a wrapped listener, then on gain releases nearby
 * holder slots and posts a scroll to the focused view.
 */
package app.core;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Слушатель фокуса. Режим 0: подсветка кнопки и связывание фокуса с соседними рядами.
 * Режим 1: освобождение соседних слотов и прокрутка к виду.
 */
public final class FocusHighlighter implements View.OnFocusChangeListener {
    /**
     * In mode 1 the fields change meaning. focusedState is the wrapped listener, normalState the
     * ScrollView, label the release counter, icon the slot array and rows the host layout. color,
     * dimColor and rowIndex hold the index, holding and releaseDistance.
     */
    public final Object focusedState;
    public final Object normalState;
    public final Object label;
    public final Object icon;
    public final Object rows;
    public final int color, dimColor, rowIndex;
    public final byte mode;

    public FocusHighlighter(GradientDrawable focusedState,
                            GradientDrawable normalState,
                            int color, int dimColor,
                            TextView label, ImageView icon,
                            ArrayList rows, int rowIndex) {
        this.mode = 0;
        this.focusedState = focusedState;
        this.normalState = normalState;
        this.color = color;
        this.dimColor = dimColor;
        this.label = label;
        this.icon = icon;
        this.rows = rows;
        this.rowIndex = rowIndex;
    }

    public FocusHighlighter(View.OnFocusChangeListener listener, int color, ScrollView scrollView,
                            MutableInt releasedRef, ValueProvider[] holderSlots,
                            LinearLayout adapterHost, int holding, int releaseDistance) {
        this.mode = 1;
        this.focusedState = listener;
        this.color = color;
        this.normalState = scrollView;
        this.label = releasedRef;
        this.icon = holderSlots;
        this.rows = adapterHost;
        this.dimColor = holding;
        this.rowIndex = releaseDistance;
    }

    private void invoke0(View v, boolean hasFocus) {
        GradientDrawable focused = (GradientDrawable) focusedState;
        GradientDrawable normal = (GradientDrawable) normalState;
        ArrayList rs = (ArrayList) rows;

        v.setBackground(hasFocus ? focused : normal);
        ((TextView) label).setTextColor(hasFocus ? color : dimColor);
        ImageView iv = (ImageView) icon;
        // The icon is optional. A null view or drawable just skips the tint.
        if (iv != null) { Drawable dd = iv.getDrawable(); if (dd != null) dd.setTint(hasFocus ? color : dimColor); }

        if (!hasFocus) return;

        // Linking happens only for rows with more than one view. Focusing a button in row 2 makes
        // the first view of row 1 move down to it and the first view of row 3 move up to it.
        List row = (List) rs.get(rowIndex);
        if (row.size() > 1) {
            List prev = (List) ListUtils.getOrNull(rowIndex - 1, rs);
            if (prev != null) { View prevV = (View) ListUtils.firstOrNull(prev); if (prevV != null) prevV.setNextFocusDownId(v.getId()); }
            List next = (List) ListUtils.getOrNull(rowIndex + 1, rs);
            if (next != null) { View nextV = (View) ListUtils.firstOrNull(next); if (nextV != null) nextV.setNextFocusUpId(v.getId()); }
        }
        AppStyle.tapFeedback(v);
    }

    private void invoke1(View v, boolean hasFocus) {
        int idx = color;
        ScrollView sv = (ScrollView) normalState;
        MutableInt releasedRef = (MutableInt) label;
        ValueProvider[] holderSlots = (ValueProvider[]) icon;
        LinearLayout adapterHost = (LinearLayout) rows;
        int holding = dimColor;
        int releaseDistance = rowIndex;

        View.OnFocusChangeListener onFocusChangeListener = (View.OnFocusChangeListener) focusedState;
        // The wrapped listener runs on both gain and loss; release and scrolling happen only on
        // gain.
        if (onFocusChangeListener != null) onFocusChangeListener.onFocusChange(v, hasFocus);
        if (!hasFocus) return;

        // Освобождает слоты от idx - 1 до idx + 2 включительно.
        int first = idx - 1, last = idx + 2;
        // The whole step is skipped once the counter reaches 0. The range is clamped to the array,
        // so idx 0 in 10 slots covers 0..2. Each non-null slot is cleared before its release and
        // decrements the counter.
        if (releasedRef.value > 0) {
            if (first < 0) first = 0;
            if (last > holderSlots.length - 1) last = holderSlots.length - 1;
            if (first <= last) {
                while (true) {
                    ValueProvider vh = holderSlots[first];
                    if (vh != null) { holderSlots[first] = null; --releasedRef.value; vh.release(); }
                    if (first == last) break;
                    ++first;
                }
            }
        }

        // The scroll is posted to run after the current focus callback returns.
        sv.post(new ScrollToViewRunnable(adapterHost, sv, v, idx, holding, releaseDistance));
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        switch (mode) {
            case 0: invoke0(v, hasFocus); break;
            default: invoke1(v, hasFocus); break;
        }
    }
}
