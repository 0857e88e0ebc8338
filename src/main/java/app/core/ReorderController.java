/*
 * Runs a keyboard-driven reorder mode for a set of sibling views. The constructor snapshots the
 * starting order, each parent's full child list and every child's layout params. It then lifts the
 * dragged view, dims the rest, turns off clipping up the ancestor chain and attaches an overlay
 * holding two arrow buttons and a hint menu. onKeyMove moves dragView within items and calls
 * refreshItems, which rebuilds the parents' children in the new order and registers a pre-draw
 * listener; updateArrows, layoutMenu and updateArrowVisibility place and fade the overlay. dismiss
 * ends the mode, restores every saved state and returns the final order.
 */
package app.core;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class ReorderController {
   public final Context context;
   public final ViewGroup container;
   public final View dragView;
   public final int columns;
   public final boolean canRemove;
   public final boolean canAdd;
   public final View focusView;
   public final List dimmedViews;
   public final View hiddenView;
   /**
    * The order at construction. refreshItems treats it as the list of slots, and dismiss(false)
    * copies it back into items.
    */
   public final List originalItems;
   /**
    * The current order, changed only by onKeyMove and dismiss; dragView's index in it is its
    * position in the grid.
    */
   public final ArrayList items;
   /**
    * Built from the parent of every initial item; refreshItems empties and refills each of these
    * groups.
    */
   public final List parents;
   /**
    * Each parent mapped to all of its children at construction, including views that are not
    * items; refreshItems re-adds them in this order.
    */
   public final LinkedHashMap parentChildren;
   /**
    * Layout params keyed by each original child, so a view moved into another slot is re-added
    * with that slot's params.
    */
   public final LinkedHashMap childLayoutParams;
   public final CharSequence originalDescription;
   public final DecelerateInterpolator interpolator;
   /**
    * Saved ancestor states, recorded before they are changed so dismiss can put back the prior
    * values and then clear the lists.
    */
   public final ArrayList clipStates;
   public final ArrayList disableMaskStates;
   public final ArrayList autoScrollStates;
   public final float gap;
   public final FrameLayout overlayLayout;
   public final ArrowButton nextArrow;
   public final ArrowButton prevArrow;
   public final int buttonSize;
   public final LinearLayout menuLayout;
   public final int[] windowLocation;
   public final int[] dragLocation;
   public final Rect tmpRect;
   public final PreDrawListener preDrawListener;
   /**
    * Incremented by refreshItems and dismiss; each listener created in refreshItems receives the
    * value current at its creation.
    */
   public int revision;
   /**
    * Uptime of the last accepted move, used by onKeyMove's 105 ms throttle.
    */
   public long lastMoveTime;
   /**
    * Set by layoutMenu; updateArrows positions the menu only while this is false, so the menu is
    * placed once.
    */
   public boolean measured;

   /**
    * Every element of initialOrder is cast to View and its parent to ViewGroup, so each item must
    * already be attached under a ViewGroup.
    */
   public ReorderController(FrameLayout container, List initialOrder, View dragView, int columns, boolean canRemove, boolean canAdd, View focusView, List dimmedViews, View hiddenView) {
      this.container = container;
      this.dragView = dragView;
      this.columns = columns;
      this.canRemove = canRemove;
      this.canAdd = canAdd;
      this.focusView = focusView;
      this.dimmedViews = dimmedViews;
      this.hiddenView = hiddenView;
      this.context = container.getContext();
      this.originalItems = ListUtils.toList(initialOrder);
      this.items = new ArrayList(initialOrder);
      ArrayList parentList = new ArrayList(CollectionUtils.sizeOrDefault(initialOrder));

      for (Object item : initialOrder) {
         ViewParent parent = ((View) item).getParent();
         parentList.add((ViewGroup) parent);
      }

      this.parents = ListUtils.toList(ListUtils.toMutableSet(parentList));
      int parentCapacity = MapUtils.mapCapacity(CollectionUtils.sizeOrDefault(this.parents));
      // The capacity is never below 16.
      LinkedHashMap childrenByParent = new LinkedHashMap(parentCapacity < 16 ? 16 : parentCapacity);

      for (Object parent : this.parents) {
         ViewGroup group = (ViewGroup) parent;
         IntRange indices = MathUtils2.until(0, group.getChildCount());
         ArrayList children = new ArrayList(CollectionUtils.sizeOrDefault(indices));
         Iterator indexIterator = indices.iterator();

         while (((IntIterator) indexIterator).hasNext) {
            children.add(group.getChildAt(((IntIterator) indexIterator).nextInt()));
         }

         childrenByParent.put(parent, children);
      }

      this.parentChildren = childrenByParent;
      ArrayList allChildren = new ArrayList();

      // Flattens all parents' children into one list so their layout params can be captured in a
      // single map.
      for (Iterable children : (Iterable<Iterable>) this.parentChildren.values()) {
         for (Object child : children) {
            allChildren.add(child);
         }
      }

      int childCapacity = MapUtils.mapCapacity(CollectionUtils.sizeOrDefault(allChildren));
      LinkedHashMap layoutParamsByChild = new LinkedHashMap(childCapacity < 16 ? 16 : childCapacity);

      for (Object child : allChildren) {
         layoutParamsByChild.put(child, ((View) child).getLayoutParams());
      }

      this.childLayoutParams = layoutParamsByChild;
      this.originalDescription = this.dragView.getContentDescription();
      this.interpolator = new DecelerateInterpolator(2.0F);
      this.clipStates = new ArrayList();
      this.disableMaskStates = new ArrayList();
      this.autoScrollStates = new ArrayList();
      this.windowLocation = new int[2];
      this.dragLocation = new int[2];
      this.tmpRect = new Rect();
      this.gap = this.dp(2.0F);
      FrameLayout overlay = new FrameLayout(this.context);
      overlay.setClipChildren(false);
      overlay.setClipToPadding(false);
      overlay.setFocusable(false);
      overlay.setClickable(false);
      overlay.setElevation(this.dp(24.0F));
      // 4 is IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS, which keeps the overlay and its
      // arrows out of the accessibility tree.
      overlay.setImportantForAccessibility(4);
      this.overlayLayout = overlay;
      this.buttonSize = this.dp(26.0F);
      // isSingleColumn reads items, so items must be assigned before this point. Single-column
      // mode gets up/down arrows; otherwise the arrows point left/right.
      this.prevArrow = new ArrowButton(Objects.requireNonNull(this.context), this.isSingleColumn() ? Direction.UP : Direction.LEFT);
      // The arrows start invisible until updateArrowVisibility sets their alpha.
      this.prevArrow.setAlpha(0.0F);
      this.nextArrow = new ArrowButton(Objects.requireNonNull(this.context), this.isSingleColumn() ? Direction.DOWN : Direction.RIGHT);
      this.nextArrow.setAlpha(0.0F);
      Context ctx = this.context;
      PathInterpolator themeInterpolator = Prefs.interpolator;
      String fontFamily = Prefs.getString(ctx, "font");
      LinearLayout menu = new LinearLayout(ctx);
      // Orientation 0 is horizontal and gravity 16 centers the entries vertically.
      menu.setOrientation(0);
      menu.setGravity(16);
      GradientDrawable menuBackground = new GradientDrawable();
      menuBackground.setColor(-837675492);
      menuBackground.setCornerRadius(this.dp(19.0F));
      menuBackground.setStroke(this.dp(1.0F), 654311423);
      menu.setBackground(menuBackground);
      menu.setPadding(this.dp(14.0F), this.dp(7.0F), this.dp(14.0F), this.dp(7.0F));
      menu.setElevation(this.dp(12.0F));
      String moveHint;
      // isPartialLastRow is true when all items fit in one row. For example, columns 4 with 3
      // items shows only the horizontal hint, while columns 1 with 5 items shows only the vertical
      // one.
      if (this.isPartialLastRow()) {
         moveHint = "‹ ›";
      } else if (this.isSingleColumn()) {
         moveHint = "▲ ▼";
      } else {
         moveHint = "‹ › ▲ ▼";
      }

      addButton(this, fontFamily, menu, moveHint, "Переместить", true);
      addButton(this, fontFamily, menu, "OK", "Поставить", false);
      // The remove and add entries appear only in the one-row or single-column layouts, with the
      // arrow symbol chosen to match that axis.
      if (this.canRemove && (this.isPartialLastRow() || this.isSingleColumn())) {
         addButton(this, fontFamily, menu, this.isPartialLastRow() ? "▲" : "◀", "Убрать", false);
      }

      if (this.canAdd && (this.isPartialLastRow() || this.isSingleColumn())) {
         addButton(this, fontFamily, menu, this.isPartialLastRow() ? "▼" : "▶", "Ещё", false);
      }

      addButton(this, fontFamily, menu, "Back", "Отмена", false);
      this.menuLayout = menu;
      this.preDrawListener = new PreDrawListener(this);
      ViewParent parent = this.dragView.getParent();
      ViewGroup group;
      if (parent instanceof ViewGroup) {
         group = (ViewGroup) parent;
      } else {
         group = null;
      }

      // Disable clipping and masking on every ancestor up to the container, remembering the previous state
      while (group != null) {
         // The walk stops at container. If container is not an ancestor, the walk continues until
         // a parent is not a ViewGroup.
         this.clipStates.add(new Trio(group, Boolean.valueOf(group.getClipChildren()), Boolean.valueOf(group.getClipToPadding())));
         group.setClipChildren(false);
         group.setClipToPadding(false);
         if (group instanceof ScrollContainer) {
            Boolean disableMask = ((ScrollContainer) group).getDisableMask();
            this.disableMaskStates.add(new Pair2(group, disableMask));
            ((ScrollContainer) group).setDisableMask(true);
         }

         // Auto-scroll is switched on for the duration of the mode, and the previous value is kept
         // for dismiss.
         if (group instanceof AutoScrollGroup) {
            Boolean allowAutoScroll = ((AutoScrollGroup) group).getAllowAutoScroll();
            this.autoScrollStates.add(new Pair2(group, allowAutoScroll));
            ((AutoScrollGroup) group).setAllowAutoScroll(true);
         }

         if (group == this.container) {
            break;
         }

         parent = group.getParent();
         if (parent instanceof ViewGroup) {
            group = (ViewGroup) parent;
         } else {
            group = null;
         }
      }

      // Raises dragView above its neighbours and enlarges it by 5.5%; updateArrows multiplies by
      // this scale when sizing.
      this.dragView.setTranslationZ(this.dp(14.0F));
      this.dragView.setScaleX(1.055F);
      this.dragView.setScaleY(1.055F);
      // Screen readers announce the mode through this suffix, and dismiss restores the saved
      // description.
      this.dragView.setContentDescription(this.originalDescription + ". Перемещение");

      for (Object item : this.items) {
         View view = (View) item;
         if (view != this.dragView) {
            view.setAlpha(0.72F);
         }
      }

      for (Object dimmed : this.dimmedViews) {
         ((View) dimmed).setAlpha(0.42F);
      }

      if (this.hiddenView != null) {
         // 4 is INVISIBLE, so hiddenView keeps its layout space; layoutMenu centers the menu over
         // that space.
         this.hiddenView.setVisibility(4);
      }

      this.overlayLayout.addView(this.prevArrow, new FrameLayout.LayoutParams(this.buttonSize, this.buttonSize));
      this.overlayLayout.addView(this.nextArrow, new FrameLayout.LayoutParams(this.buttonSize, this.buttonSize));
      // -2 is wrap_content and 49 is top plus horizontal center, so the topMargin set in
      // layoutMenu alone decides the menu's vertical position.
      this.overlayLayout.addView(this.menuLayout, new FrameLayout.LayoutParams(-2, -2, 49));
      // The menu starts transparent and shifted down by 10 dp.
      this.menuLayout.setAlpha(0.0F);
      this.menuLayout.setTranslationY(this.dp(10.0F));
      // -1 is match_parent, so the overlay covers the whole container and the arrow coordinates
      // are relative to it.
      this.container.addView(this.overlayLayout, new ViewGroup.LayoutParams(-1, -1));
      this.container.getViewTreeObserver().addOnPreDrawListener(this.preDrawListener);
      this.overlayLayout.post(new SessionCloseTask(this, (byte) 19));
   }

   /**
    * Builds one menu entry: a rounded badge holding a symbol, followed by a label. Every entry
    * except the first gets a 15 dp start margin, which spaces the entries inside the horizontal
    * menu.
    */
   public static final void addButton(ReorderController controller, String fontFamily, LinearLayout menu, String badge, String label, boolean first) {
      Context ctx = controller.context;
      LinearLayout button = new LinearLayout(ctx);
      button.setOrientation(0);
      button.setGravity(16);
      FocusTarget scheme = AppStyle.colorScheme;
      TextView badgeView = AppStyle.createTextView(ctx, badge, 11.0F, -1, 600, true, fontFamily);
      badgeView.setGravity(17);
      badgeView.setMinWidth(controller.dp(22.0F));
      GradientDrawable badgeBg = new GradientDrawable();
      badgeBg.setColor(419430399);
      badgeBg.setCornerRadius(controller.dp(11.0F));
      badgeBg.setStroke(controller.dp(1.0F), 1526726655);
      badgeView.setBackground(badgeBg);
      badgeView.setPadding(controller.dp(7.0F), controller.dp(2.0F), controller.dp(7.0F), controller.dp(2.0F));
      TextView text = AppStyle.createTextView(ctx, label, 12.5F, -218103809, 500, true, fontFamily);
      android.widget.LinearLayout.LayoutParams badgeLp = new android.widget.LinearLayout.LayoutParams(-2, controller.dp(22.0F));
      badgeLp.setMarginEnd(controller.dp(6.0F));
      button.addView(badgeView, (ViewGroup.LayoutParams) badgeLp);
      button.addView(text, new android.widget.LinearLayout.LayoutParams(-2, -2));
      android.widget.LinearLayout.LayoutParams buttonLp = new android.widget.LinearLayout.LayoutParams(-2, -2);
      if (!first) {
         buttonLp.setMarginStart(controller.dp(15.0F));
      }

      menu.addView(button, (ViewGroup.LayoutParams) buttonLp);
   }

   /**
    * Converts density-independent units to whole pixels through AppStyle.dpToPx, so results such
    * as gap are integers.
    */
   public final int dp(float value) {
      FocusTarget scheme = AppStyle.colorScheme;
      Context ctx = this.context;
      return AppStyle.dpToPx(ctx, value);
   }

   public final boolean getCanRemove() {
      return this.canRemove;
   }

   public final boolean getCanAdd() {
      return this.canAdd;
   }

   public final View getDragView() {
      return this.dragView;
   }

   /**
    * Removes the listener and the overlay first, so no further overlay updates run during
    * teardown. On cancel, the original order is restored and rebuilt without animation. Visual
    * changes are then reset and the saved ancestor states are restored in reverse of how they were
    * set. The lists are cleared, so a repeated call has nothing left to restore.
    */
   public final List dismiss(boolean success) {
      // The counter no longer equals any value already handed to a pending listener.
      ++this.revision;
      this.container.getViewTreeObserver().removeOnPreDrawListener(this.preDrawListener);
      this.container.removeView(this.overlayLayout);
      if (!success) {
         this.items.clear();
         this.items.addAll(this.originalItems);
         // This increments revision again, so the listener it registers carries the newest value.
         this.refreshItems(false);
      }

      this.dragView.setContentDescription(this.originalDescription);
      this.dragView.setScaleX(1.0F);
      this.dragView.setScaleY(1.0F);
      this.dragView.setTranslationZ(0.0F);

      for (Object item : this.items) {
         View view = (View) item;
         // Cancels any running move animation; otherwise it could leave a translation behind after
         // the reset.
         view.animate().cancel();
         view.setTranslationX(0.0F);
         view.setTranslationY(0.0F);
         view.setAlpha(1.0F);
      }

      for (Object dimmed : this.dimmedViews) {
         ((View) dimmed).setAlpha(1.0F);
      }

      if (this.hiddenView != null) {
         this.hiddenView.setVisibility(0);
      }

      for (Object entry : this.disableMaskStates) {
         Pair2 state = (Pair2) entry;
         ((ScrollContainer) state.first).setDisableMask((Boolean) state.second);
      }

      this.disableMaskStates.clear();

      for (Object entry : this.autoScrollStates) {
         Pair2 state = (Pair2) entry;
         ((AutoScrollGroup) state.first).setAllowAutoScroll((Boolean) state.second);
      }

      this.autoScrollStates.clear();

      for (Object entry : this.clipStates) {
         Trio state = (Trio) entry;
         ViewGroup group = (ViewGroup) state.first;
         boolean clipChildren = (Boolean) state.second;
         boolean clipToPadding = (Boolean) state.third;
         group.setClipChildren(clipChildren);
         group.setClipToPadding(clipToPadding);
      }

      this.clipStates.clear();
      return ListUtils.toList(this.items);
   }

   /**
    * Example: columns 3 with 3 items gives true, but a single item gives false because of the size
    * check.
    */
   public final boolean isPartialLastRow() {
      return this.columns >= this.items.size() && this.items.size() > 1;
   }

   public final boolean isSingleColumn() {
      return this.columns == 1 && this.items.size() > 1;
   }

   public final boolean refreshItemsPlaceholderGuard() {
      return false;
   }

   /**
    * Captures every original view's window position before changing the layout, then clears the
    * translations and empties the parents. It pairs slots with the current order index by index:
    * with originals [A,B,C] and items [B,A,C], A's slot receives B, B's slot receives A and C
    * stays. Children that are not items find no entry and are re-added unchanged, with their own
    * layout params.
    */
   public final void refreshItems(boolean animate) {
      Iterable originals = this.originalItems;
      int capacity = MapUtils.mapCapacity(CollectionUtils.sizeOrDefault(originals));
      LinkedHashMap oldPositions = new LinkedHashMap(capacity < 16 ? 16 : capacity);

      for (Object item : originals) {
         View view = (View) item;
         int[] position = new int[2];
         view.getLocationInWindow(position);
         oldPositions.put(item, position);
      }

      for (View view : (Iterable<View>) originals) {
         view.animate().cancel();
         view.setTranslationX(0.0F);
         view.setTranslationY(0.0F);
      }

      for (ViewGroup group : (Iterable<ViewGroup>) this.parents) {
         group.removeAllViews();
      }

      ArrayList replacementOrder = this.items;
      Iterator keysIterator = originals.iterator();
      Iterator valuesIterator = replacementOrder.iterator();
      // The pairing stops at the shorter of the two lists.
      ArrayList pairs = new ArrayList(Math.min(CollectionUtils.sizeOrDefault(originals), CollectionUtils.sizeOrDefault(replacementOrder)));

      while (keysIterator.hasNext() && valuesIterator.hasNext()) {
         Object original = keysIterator.next();
         Object current = valuesIterator.next();
         pairs.add(new Pair2(original, current));
      }

      // Maps each original slot to the view that now belongs there
      Map replacement = MapUtils.toMap(pairs);

      for (ViewGroup group : (Iterable<ViewGroup>) this.parents) {
         for (View child : (Iterable<View>) MapUtils.getValue(this.parentChildren, group)) {
            View newChild = (View) replacement.get(child);
            if (newChild == null) {
               newChild = child;
            }

            group.addView(newChild, (ViewGroup.LayoutParams) MapUtils.getValue(this.childLayoutParams, child));
         }
      }

      // Removing views can drop focus from a removed child, so focus is requested on focusView
      // after the rebuild.
      this.focusView.requestFocus();
      int expectedRevision = ++this.revision;
      // The listener receives the old positions, the animate flag and this revision number.
      this.container.getViewTreeObserver().addOnPreDrawListener(new ViewPreDrawListener(this, expectedRevision, animate, oldPositions));
   }

   /**
    * Returns false when throttled or when the key does not move dragView. Keys 19–22 are the D-pad
    * up, down, left and right codes. Example with columns 3, 7 items and dragView at 4: up moves
    * to 1, left to 3, right to 5, and down is clamped by min(7, 6) to 6.
    */
   public final boolean onKeyMove(int keyCode) {
      long now = SystemClock.uptimeMillis();
      // Throttle repeated key moves
      if (now - this.lastMoveTime < 105L) {
         return false;
      } else {
         int from = this.items.indexOf(this.dragView);
         int to = from;
         switch (keyCode) {
         case 19:
            if (from >= this.columns) {
               to = from - this.columns;
            }
            break;
         case 20:
            // Down is clamped to the last index, so moving down into a short last row lands on its
            // final item.
            if (from / this.columns < CollectionUtils2.lastIndex(this.items) / this.columns) {
               to = Math.min(from + this.columns, this.items.size() - 1);
            }
            break;
         case 21:
            if (from % this.columns > 0) {
               to = from - 1;
            }
            break;
         case 22:
            if (from % this.columns < this.columns - 1) {
               to = Math.min(from + 1, CollectionUtils2.lastIndex(this.items));
            }
         }

         if (to == from) {
            return false;
         } else {
            // Only accepted moves reset the throttle, so rejected keys do not delay the next move.
            this.lastMoveTime = now;
            // Because removal happens first, inserting at to leaves dragView exactly at index to;
            // for a move from 4 to 1, the items at 1 to 3 shift right by one.
            this.items.remove(from);
            this.items.add(to, this.dragView);
            this.refreshItems(true);
            this.updateArrowVisibility(true);
            return true;
         }
      }
   }

   /**
    * Does nothing until dragView is attached and has a size. It takes dragView's offset inside
    * container from the window locations and centers each arrow on an edge, pushed out by gap.
    * Example with buttonSize 26, gap 2, dx 100 and width 200 in grid mode: prevX = 100 − 13 − 2 =
    * 85 and nextX = 100 + 200 − 13 + 2 = 289.
    */
   public final void updateArrows() {
      if (this.dragView.isAttachedToWindow() && this.dragView.getWidth() > 0 && this.dragView.getHeight() > 0) {
         this.container.getLocationInWindow(this.windowLocation);
         this.dragView.getLocationInWindow(this.dragLocation);
         float dx = (float) (this.dragLocation[0] - this.windowLocation[0]);
         float dy = (float) (this.dragLocation[1] - this.windowLocation[1]);
         float width = (float) this.dragView.getWidth() * this.dragView.getScaleX();
         float height = (float) this.dragView.getHeight() * this.dragView.getScaleY();
         float half = (float) this.buttonSize * 0.5F;
         float prevX;
         float prevY;
         float nextX;
         float nextY;
         if (this.isSingleColumn()) {
            prevX = dx + width * 0.5F - half;
            prevY = dy - half - this.gap;
            nextX = prevX;
            nextY = dy + height - half + this.gap;
         } else {
            prevX = dx - half - this.gap;
            prevY = dy + height * 0.5F - half;
            nextX = dx + width - half + this.gap;
            nextY = prevY;
         }

         // Each setter runs only when the value actually changed.
         if (this.prevArrow.getX() != prevX) {
            this.prevArrow.setX(prevX);
         }

         if (this.prevArrow.getY() != prevY) {
            this.prevArrow.setY(prevY);
         }

         if (this.nextArrow.getX() != nextX) {
            this.nextArrow.setX(nextX);
         }

         if (this.nextArrow.getY() != nextY) {
            this.nextArrow.setY(nextY);
         }

         if (!this.measured && this.container.getWidth() > 0) {
            this.layoutMenu();
         }

      }
   }

   /**
    * Measures the menu with AT_MOST specs so it cannot exceed the container. Note that
    * dragLocation is reused as scratch for hiddenView's position. Without hiddenView, a dragView
    * lower than 42% of the height puts the menu 24 dp above it; otherwise the menu sits 26 dp
    * above the bottom, and both cases keep at least 22 dp from the top. Example with height 1000,
    * menu 60 and 1 px per dp: anchorTop 600 gives 516, and anchorTop 100 gives 914.
    */
   public final void layoutMenu() {
      this.container.getLocationInWindow(this.windowLocation);
      this.dragView.getLocationInWindow(this.dragLocation);
      int widthSpec = View.MeasureSpec.makeMeasureSpec(this.container.getWidth(), Integer.MIN_VALUE);
      int heightSpec = View.MeasureSpec.makeMeasureSpec(this.container.getHeight(), Integer.MIN_VALUE);
      this.menuLayout.measure(widthSpec, heightSpec);
      int menuHeight = this.menuLayout.getMeasuredHeight();
      int top;
      int anchorTop;
      if (this.hiddenView != null) {
         this.hiddenView.getLocationInWindow(this.dragLocation);
         anchorTop = this.dragLocation[1] - this.windowLocation[1];
         // Centers the menu vertically on hiddenView's reserved space.
         top = anchorTop + (this.hiddenView.getHeight() - menuHeight) / 2;
      } else {
         anchorTop = this.dragLocation[1] - this.windowLocation[1];
         if ((float) anchorTop > (float) this.container.getHeight() * 0.42F) {
            top = anchorTop - menuHeight - this.dp(24.0F);
            int min = this.dp(22.0F);
            if (top < min) {
               top = min;
            }
         } else {
            top = this.container.getHeight() - menuHeight - this.dp(26.0F);
            // Despite its name, this value is a lower bound on top.
            int max = this.dp(22.0F);
            if (top < max) {
               top = max;
            }
         }
      }

      FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) this.menuLayout.getLayoutParams();
      lp.topMargin = top;
      this.menuLayout.setLayoutParams(lp);
      this.measured = true;
   }

   /**
    * In single-column mode, prev shows unless dragView is first. In grid mode, prev shows unless
    * dragView is in the first column, and next requires that it is not in the last column. Arrows
    * fade over 120 ms only when animate is set and AppStyle reports motion enabled; otherwise
    * alpha is set directly.
    */
   public final void updateArrowVisibility(boolean animate) {
      int from = this.items.indexOf(this.dragView);
      boolean canMovePrev = this.isSingleColumn() ? from > 0 : from % this.columns > 0;
      boolean canMoveNext = this.isSingleColumn() ? from < CollectionUtils2.lastIndex(this.items) : from % this.columns < this.columns - 1 && from < CollectionUtils2.lastIndex(this.items);
      float targetPrev = canMovePrev ? 1.0F : 0.0F;
      float targetNext = canMoveNext ? 1.0F : 0.0F;
      if (animate) {
         FocusTarget scheme = AppStyle.colorScheme;
         Context ctx = this.context;
         if (AppStyle.isMotionEnabled(ctx)) {
            this.prevArrow.animate().alpha(targetPrev).setDuration(120L).start();
            this.nextArrow.animate().alpha(targetNext).setDuration(120L).start();
            // Returns here so the direct alpha assignment below does not cut the fade short.
            return;
         }
      }

      this.prevArrow.setAlpha(targetPrev);
      this.nextArrow.setAlpha(targetNext);
   }
}
