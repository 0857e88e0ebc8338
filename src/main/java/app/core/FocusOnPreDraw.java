/*
 * One-shot pre-draw listener that restores scroll and focus after a settings list is rebuilt. It
 * unregisters itself, skips everything if the column count changed since it was posted, and
 * applies the saved scroll offset. It then focuses the row for targetKey; failing that, the
 * selected row on picker screens; failing that, the first focusable row. Finally it undoes the
 * scroll jump requestFocus may cause when the row was already comfortably visible.
 */
package app.core;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.Iterator;

import ru.brivotra.launcher.SettingsActivity;

public final class FocusOnPreDraw implements ViewTreeObserver.OnPreDrawListener {
    public final FrameLayout container;
    public final int expectedTab;
    public final SettingsActivity settings;
    public final int scrollOffset;
    public final SettingsScrollView scrollView;
    public final LinearLayout list;
    public final String targetKey;

    public FocusOnPreDraw(final FrameLayout container, final int expectedTab, final SettingsActivity settings, final int scrollOffset, final SettingsScrollView scrollView, final LinearLayout list, final String targetKey) {
        this.container = container;
        this.expectedTab = expectedTab;
        this.settings = settings;
        this.scrollOffset = scrollOffset;
        this.scrollView = scrollView;
        this.list = list;
        this.targetKey = targetKey;
    }

    @Override // android.view.ViewTreeObserver.OnPreDrawListener
    public final boolean onPreDraw() {
        final FrameLayout container = this.container;
        // Removing the listener first makes it run once. The isAlive check is needed because
        // removing from a dead observer throws.
        if (container.getViewTreeObserver().isAlive()) {
            container.getViewTreeObserver().removeOnPreDrawListener(this);
        }
        // When the column count no longer matches, nothing is changed and the frame still draws.
        if (this.expectedTab != this.settings.cachedColumns) return true;
        final SettingsScrollView scrollView = this.scrollView;
        final int scrollOffset = this.scrollOffset;
        if (scrollOffset > 0) {
            scrollView.scrollTo(0, scrollOffset);
        }
        final SettingsActivity settings = this.settings;
        final String navKey = (String) ListUtils.last(settings.navStack);
        View firstMatch = null;
        final LinearLayout list = this.list;
        // Picker screens keep focus on their currently selected row
        if (StringUtils3.startsWith(navKey, "aerial:", false) || CollectionUtils2.asList(new String[]{"fonts", "themeday", "themenight", "input-profile"}).contains(navKey)) {
            // Children are checked by index from 0, and the first row that is both selected and
            // focusable is taken.
            final Iterator iterator = ((Iterable) MathUtils2.range(0, list.getChildCount())).iterator();
            while (iterator.hasNext()) {
                View child = list.getChildAt(((Number) iterator.next()).intValue());
                if (child.isSelected() && child.isFocusable()) {
                    firstMatch = child;
                    break;
                }
            }
        }
        // A row matching targetKey takes precedence over the selected row. The first focusable row
        // is used only when neither is found.
        final View found = SettingsActivity.findTabView(list, this.targetKey);
        if (found == null) {
            if (firstMatch == null) {
                firstMatch = SettingsActivity.findFirstFocusable(list);
            }
        } else {
            firstMatch = found;
        }
        if (firstMatch != null) {
            // scrollY is read before requestFocus because focusing may scroll the view to reveal
            // the row.
            int scrollY = scrollView.getScrollY();
            firstMatch.requestFocus();
            int height = scrollView.getHeight();
            // A height of zero means the view has not been laid out, so the visibility check is
            // skipped.
            if (height > 0) {
                final Rect drawingRect = new Rect();
                firstMatch.getDrawingRect(drawingRect);
                try {
                    scrollView.offsetDescendantRectToMyCoords(firstMatch, drawingRect);
                    // Example: with scrollY 300, height 800 and a 42px margin, the earlier scroll
                    // is restored only if the row's top is at least 342 and its bottom at most
                    // 1058.
                    int toPx = settings.toPixels(42);
                    // Restore the previous scroll if the focused row was already comfortably visible
                    if (drawingRect.top >= scrollY + toPx && drawingRect.bottom <= height + scrollY - toPx) {
                        scrollView.scrollTo(0, scrollY);
                    }
                } catch (Throwable ignored) {}
            }
        }
        return true;
    }
}
