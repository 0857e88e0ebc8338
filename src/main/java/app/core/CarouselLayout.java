/*
 * Shows a row of items whose children are drawn from the outer edges inward, so the anchor child
 * appears on top, and turns remote keys into selection moves and a press-or-hold action. Left and
 * right call ActivationManager.selectItem with every layout argument the row was built with,
 * stopping at both ends of items. Center and enter schedule longPressRunnable on the first
 * key-down, and on release cancel it and act on the selected item. The draw sequence is cached in
 * drawingOrder and rebuilt lazily when orderDirty is set or the child count changes.
 */
package app.core;

import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import ru.brivotra.launcher.MainActivity;

/**
 * A {@link FrameLayout} row that draws its children from the outside in towards {@link #zAnchor},
 * so the anchor child is drawn on top. D-pad left/right move the selection; the center and enter
 * keys start a delayed long-press task on press and, unless a long press was handled, open the
 * selected item on release.
 */
public final class CarouselLayout extends FrameLayout {
    public final MainActivity activity;
    public final List items;
    public final MutableInt selection;
    public final LauncherActions clickHandler;
    public final Holder adapter;
    public final FloatValue keyListener;
    public final ArrayList listOne;
    public final MutableInt selectionTwo;
    public final ArrayList extraList;
    public final int columnCount;
    public final int rowCount;
    public final boolean wrapAround;
    public final ArrayList listThree;
    public final MutableInt selectionThree;
    public final float offsetX;
    public final float offsetY;
    public final float scaleX;
    public final float scaleY;
    public final ArrayList listFour;
    public final Holder adapterTwo;
    public final DecelerateInterpolator interpolator;
    /**
     * Cached draw sequence: slot i holds the child drawn i-th, and the array is resized to the
     * child count on rebuild.
     */
    public int[] drawingOrder = new int[0];
    /**
     * Starts true so that the first draw builds the order.
     */
    public boolean orderDirty = true;
    public int zAnchor = 0;
    /**
     * Cleared on each fresh press; if it is true at release, the short-press action is skipped.
     */
    public boolean longPressHandled = false;
    /**
     * Zero means no press began in this view, so a release whose key-down went elsewhere does
     * nothing.
     */
    public long keyDownTime = 0;
    public final TaskRunnable longPressRunnable;

    public CarouselLayout(MainActivity activity, List items, MutableInt selection, LauncherActions clickHandler, Holder adapter, FloatValue keyListener, ArrayList listOne, MutableInt selectionTwo, ArrayList extraList, int columnCount, int rowCount, boolean wrapAround, ArrayList listThree, MutableInt selectionThree, float offsetX, float offsetY, float scaleX, float scaleY, ArrayList listFour, Holder adapterTwo, DecelerateInterpolator interpolator) {
        super(activity);
        this.activity = activity;
        this.items = items;
        this.selection = selection;
        this.clickHandler = clickHandler;
        this.adapter = adapter;
        this.keyListener = keyListener;
        this.listOne = listOne;
        this.selectionTwo = selectionTwo;
        this.extraList = extraList;
        this.columnCount = columnCount;
        this.rowCount = rowCount;
        this.wrapAround = wrapAround;
        this.listThree = listThree;
        this.selectionThree = selectionThree;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.listFour = listFour;
        this.adapterTwo = adapterTwo;
        this.interpolator = interpolator;
        // Built once, so postDelayed and removeCallbacks always refer to the same instance.
        this.longPressRunnable = new TaskRunnable(this, items, selection, clickHandler, (byte) 4);
        // Without this, the framework never consults getChildDrawingOrder.
        setChildrenDrawingOrderEnabled(true);
    }

    public final void updateDrawingOrder() {
        int count = getChildCount();
        if (drawingOrder.length != count) {
            drawingOrder = new int[count];
        }
        int anchor = zAnchor;
        // Steps outward from the anchor to the farther end. For example, with 5 children and
        // anchor 2 the spread is 2 and the order is 0, 4, 1, 3, 2; with 3 children and anchor 0 it
        // is 2, 1, 0.
        int maxSpread = Math.max(anchor, count - 1 - anchor);
        int idx = 0;
        // Сначала дальние слева, дальние справа, ближние, якорь (задний план → передний)
        for (int d = maxSpread; d > 0; d--) {
            int left = anchor - d;
            if (left >= 0 && left < count) {
                drawingOrder[idx++] = left;
            }
            int right = anchor + d;
            if (right >= 0 && right < count) {
                drawingOrder[idx++] = right;
            }
        }
        // An anchor outside the children is skipped; in that case the loop has already filled
        // every slot from one side.
        if (anchor >= 0 && anchor < count) {
            drawingOrder[idx] = anchor;
        }
        orderDirty = false;
    }

    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_NUMPAD_ENTER:
                    // Only the first key-down schedules the hold; repeats are still consumed so
                    // they do not reach the children.
                    if (event.getRepeatCount() == 0) {
                        keyDownTime = System.currentTimeMillis();
                        longPressHandled = false;
                        postDelayed(longPressRunnable, 520);
                    }
                    return true;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // There is no wrap at the ends: the first and last items ignore further
                    // presses, even though wrapAround is passed on to selectItem.
                    if (selection.value > 0) {
                        AppStyle.tapFeedback(this);
                        ActivationManager.selectItem(items, selection, clickHandler, adapter, activity, keyListener, listOne, selectionTwo, extraList, columnCount, rowCount, wrapAround, listThree, selectionThree, offsetX, offsetY, scaleX, scaleY, listFour, adapterTwo, interpolator, selection.value - 1, this);
                    }
                    return true;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (selection.value < items.size() - 1) {
                        AppStyle.tapFeedback(this);
                        ActivationManager.selectItem(items, selection, clickHandler, adapter, activity, keyListener, listOne, selectionTwo, extraList, columnCount, rowCount, wrapAround, listThree, selectionThree, offsetX, offsetY, scaleX, scaleY, listFour, adapterTwo, interpolator, selection.value + 1, this);
                    }
                    return true;
            }
        }
        if (event.getAction() == KeyEvent.ACTION_UP) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_NUMPAD_ENTER: {
                    // Releasing before the delay cancels the pending hold task.
                    removeCallbacks(longPressRunnable);
                    // A short press acts on the item at the current selection: an AppEntry goes to
                    // removeEntry, an ActionItem to selectItem, and an out-of-range selection does
                    // nothing.
                    if (!longPressHandled && keyDownTime > 0) {
                        KeyedLabel item = (KeyedLabel) ListUtils.getOrNull(selection.value, items);
                        if (item != null) {
                            if (item instanceof AppEntry) {
                                clickHandler.removeEntry((AppEntry) item);
                            } else {
                                if (!(item instanceof ActionItem)) {
                                    // Any other item type throws.
                                    throw new UnexpectedCaseException(0);
                                }
                                clickHandler.selectItem((ActionItem) item);
                            }
                        }
                    }
                    // Reset so that a later stray release cannot repeat the action.
                    keyDownTime = 0;
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public final int getChildDrawingOrder(int childCount, int drawIndex) {
        // Rebuilds when marked dirty or when children were added or removed since the last build.
        if (orderDirty || drawingOrder.length != childCount) {
            updateDrawingOrder();
        }
        if (drawIndex >= 0 && drawIndex < drawingOrder.length) {
            return drawingOrder[drawIndex];
        }
        // An index beyond the cache returns itself, which is the natural order.
        return drawIndex;
    }

    @Override
    public final void onDetachedFromWindow() {
        // Cancels a pending hold so it cannot fire after the view leaves the window.
        removeCallbacks(longPressRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    public final void onFocusChanged(boolean gainFocus, int direction, Rect previous) {
        if (!gainFocus) {
            // Losing focus mid-press cancels the hold; keyDownTime is left as is until the next
            // release.
            removeCallbacks(longPressRunnable);
        }
        super.onFocusChanged(gainFocus, direction, previous);
    }

    public final void setZAnchor(int anchor) {
        // Skips the rebuild and redraw when the anchor is unchanged and the order is already
        // clean.
        if (zAnchor != anchor || orderDirty) {
            zAnchor = anchor;
            updateDrawingOrder();
            invalidate();
        }
    }
}
