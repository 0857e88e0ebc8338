/*
 * Positions tile views in a grid and sets directional focus links between the tiles, an optional
 * extra view, the views in children, the host's profile and content frames, and the host's card
 * views. On the first measure or after a size change, onMeasure builds a GridLayout and places the
 * top bar, content frame and bottom bar from it. It then picks the extra view's cell from
 * direction, splits the tiles into rows that match the grid, and sets next-focus ids on every
 * view. On every measure it also hands the cell rectangles, minus the extra view's cell, to the
 * content pane's children in order.
 */
package app.core;

import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import app.core.EmptyList;

import ru.brivotra.launcher.MainActivity;

public final class FocusGridLayout extends FrameLayout {
    /**
     * Grid computed for the last measured size and reused until width or height changes, so
     * changes to items, extraView, direction or children take effect only when this is null or the
     * size differs.
     */
    public GridLayout layoutState;
    /**
     * Optional view that takes one grid cell in addition to items; its cell is anchorIndex.
     */
    public View extraView;
    public final ArrayList items;
    public final HomeLayout host;
    public final FrameLayout topBar;
    public final FrameLayout bottomBar;
    public final FrameLayout contentPane;
    /**
     * Corner selector for the extra view; only the exact strings tested in onMeasure pick a
     * specific cell, and any other value, including this default, uses the first-row branch.
     */
    public String direction = "";
    /**
     * Stays -1 when there is no extra view, so the placement loop then skips no cell.
     */
    public int anchorIndex = -1;
    /**
     * Views placed above the first tile row; whether it is empty is passed to GridLayout, and its
     * first and last entries anchor the focus links into the profile frame and the first row.
     */
    public List children = EmptyList.INSTANCE;

    public FocusGridLayout(ArrayList items, HomeLayout host, FrameLayout topBar, FrameLayout bottomBar, FrameLayout contentPane, MainActivity activity) {
        super(activity);
        this.items = items;
        this.host = host;
        this.topBar = topBar;
        this.bottomBar = bottomBar;
        this.contentPane = contentPane;
    }

    /**
     * Turns a float rectangle into absolute margins and a size inside a FrameLayout; the view must
     * already carry FrameLayout.LayoutParams, or the cast fails.
     */
    public static void applyBounds(View view, RectF bounds) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Throws at once if the view has no layout params yet.
        layoutParams.getClass();
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layoutParams;
        params.gravity = 8388659;
        params.leftMargin = AppInitializer.roundToInt(bounds.left);
        params.topMargin = AppInitializer.roundToInt(bounds.top);
        // Width and height come from the converted far edge minus the converted near edge, not
        // from converting the size, so two cells sharing an edge get the same pixel boundary and
        // leave no gap or overlap.
        params.width = AppInitializer.roundToInt(bounds.right) - params.leftMargin;
        params.height = AppInitializer.roundToInt(bounds.bottom) - params.topMargin;
    }

    /**
     * Focus ids are set here rather than at attach time because every target depends on the grid
     * computed from the measured size.
     */
    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        HomeLayout host = this.host;
        View contentFrame = host.contentFrame;
        ArrayList cards = host.cardViews;
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        int childIndex;
        // The grid and the focus chain are rebuilt only when the size changed
        if (this.layoutState == null || width != getMeasuredWidth() || height != getMeasuredHeight()) {
            // The rebuild also runs when layoutState is null, which guarantees a grid exists
            // before the placement loop below.
            View extra = this.extraView;
            ArrayList tiles = this.items;
            int itemCount = tiles.size();
            // One extra cell is requested for the extra view, so tiles plus extra must match the
            // number of cells the grid returns.
            int cellCount = extra != null ? itemCount + 1 : itemCount;
            // The card count sizes the bottom bar, and the children flag tells the grid whether
            // space is needed above the first row.
            GridLayout grid = new GridLayout(width, height, cellCount, cards.size(), !this.children.isEmpty());
            this.layoutState = grid;
            applyBounds(this.topBar, grid.topBounds);
            RectF contentBounds = grid.contentBounds;
            applyBounds(contentFrame, contentBounds);
            FrameLayout bottomBar = this.bottomBar;
            RectF bottomBounds = grid.bottomBounds;
            applyBounds(bottomBar, bottomBounds);
            ArrayList cells = grid.cells;
            ItemList rows = grid.rows;
            int anchor;
            // Without an extra view, anchorIndex -1 never equals a cell index, so every cell goes
            // to a content pane child.
            if (extra == null) {
                anchor = -1;
            } else {
                // The cell taken by the extra view depends on the configured corner
                String direction = this.direction;
                // Each hash test is followed by equals, so only the exact matching string selects
                // its branch.
                int hashCode = direction.hashCode();
                if (hashCode != -1699597560) {
                    if (hashCode != -966253391) {
                        if (hashCode == -609197669 && direction.equals("bottom_left")) {
                            // Counts back from the end of cells by the size of the last row; with
                            // 7 cells and a last row of 3 the anchor is 4.
                            anchor = cells.size() - ((List) ListUtils.last(rows)).size();
                        } else {
                            anchor = CollectionUtils2.lastIndex((List) ListUtils.first(rows));
                        }
                    } else if (direction.equals("top_left")) {
                        anchor = 0;
                    } else {
                        anchor = CollectionUtils2.lastIndex((List) ListUtils.first(rows));
                    }
                } else if (direction.equals("bottom_right")) {
                    anchor = CollectionUtils2.lastIndex(cells);
                } else {
                    anchor = CollectionUtils2.lastIndex((List) ListUtils.first(rows));
                }
            }
            this.anchorIndex = anchor;
            if (extra != null) {
                // The extra view is inserted into a copy so that items is never changed and each
                // rebuild inserts it exactly once.
                tiles = new ArrayList<>(tiles);
                tiles.add(this.anchorIndex, extra);
                applyBounds(extra, (RectF) cells.get(this.anchorIndex));
            }
            List topChildren = this.children;
            View profileFrame = host.profileFrame;
            ArrayList rowViews = new ArrayList<>(CollectionUtils.sizeOrDefault(rows));
            ListIterator rowIterator = rows.listIterator(0);
            int offset = 0;
            // Split the tile views into rows matching the grid rows
            while (true) {
                ListIterator iterator = rowIterator;
                if (!iterator.hasNext()) {
                    break;
                }
                List row = (List) iterator.next();
                // Consecutive slices of tiles, one per grid row, so rowViews has the same shape as
                // rows; with rows of 3 and 2, tiles 0 to 2 form row 0 and tiles 3 and 4 form row
                // 1.
                List rowSlice = tiles.subList(offset, row.size() + offset);
                offset += row.size();
                rowViews.add(rowSlice);
            }
            // Left from the profile frame stays in place; up leads to the first child, or stays
            // put when there are none.
            profileFrame.setNextFocusLeftId(profileFrame.getId());
            View firstChild = (View) ListUtils.firstOrNull(topChildren);
            profileFrame.setNextFocusUpId(firstChild != null ? firstChild.getId() : profileFrame.getId());
            Iterator childIterator = topChildren.iterator();
            int childPos = 0;
            while (childIterator.hasNext()) {
                Object next = childIterator.next();
                int nextPos = childPos + 1;
                if (childPos < 0) {
                    CollectionUtils2.throwIndexOverflow();
                    throw null;
                }
                View child = (View) next;
                child.setNextFocusUpId(child.getId());
                // Only the first child leads down to the profile frame; any other child leads down
                // to the first tile.
                child.setNextFocusDownId(childPos == 0 ? profileFrame.getId() : ((View) ListUtils.first(tiles)).getId());
                childPos = nextPos;
            }
            View firstTile = (View) ListUtils.firstOrNull(tiles);
            // Right from the profile frame enters the first tile; with no tiles it goes to the
            // content frame instead.
            profileFrame.setNextFocusRightId(firstTile != null ? firstTile.getId() : contentFrame.getId());
            profileFrame.setNextFocusDownId(contentFrame.getId());
            contentFrame.setNextFocusUpId(profileFrame.getId());
            // The content frame leads up to the profile frame, down to the first card, and keeps
            // focus on a left press.
            contentFrame.setNextFocusDownId(((View) ListUtils.first(cards)).getId());
            contentFrame.setNextFocusLeftId(contentFrame.getId());
            // Right from the content frame prefers the first view of the second row, then the
            // first tile, then the first card.
            List secondRow = (List) ListUtils.getOrNull(1, rowViews);
            View rightTarget;
            if (secondRow == null || (rightTarget = (View) ListUtils.first(secondRow)) == null) {
                rightTarget = (View) ListUtils.firstOrNull(tiles);
                if (rightTarget == null) {
                    rightTarget = (View) ListUtils.first(cards);
                }
            }
            contentFrame.setNextFocusRightId(rightTarget.getId());
            int rowCount = rowViews.size();
            int rowIndex = 0;
            int rowPos = 0;
            while (rowPos < rowCount) {
                Object rowObject = rowViews.get(rowPos);
                rowPos++;
                int nextRow = rowIndex + 1;
                if (rowIndex < 0) {
                    CollectionUtils2.throwIndexOverflow();
                    throw null;
                }
                List rowList = (List) rowObject;
                Iterator cellIterator = rowList.iterator();
                int column = 0;
                while (cellIterator.hasNext()) {
                    Object cellObject = cellIterator.next();
                    int nextColumn = column + 1;
                    if (column < 0) {
                        CollectionUtils2.throwIndexOverflow();
                        throw null;
                    }
                    View cell = (View) cellObject;
                    // The cell's horizontal centre chooses the nearest view in the row above or
                    // below, and the card under the last row.
                    float centerX = ((RectF) ((List) rows.get(rowIndex)).get(column)).centerX();
                    View left = (View) ListUtils.getOrNull(column - 1, rowList);
                    // At a row's left end, focus leaves to the profile frame from row 0 and to the
                    // content frame from any lower row.
                    cell.setNextFocusLeftId(left != null ? left.getId() : rowIndex == 0 ? profileFrame.getId() : contentFrame.getId());
                    View right = (View) ListUtils.getOrNull(nextColumn, rowList);
                    // At a row's right end focus stays on the cell.
                    cell.setNextFocusRightId(right != null ? right.getId() : cell.getId());
                    int upId;
                    if (rowIndex == 0) {
                        // Row 0 leads up to the last child, or keeps focus when there are no
                        // children.
                        View lastChild = (View) ListUtils.lastOrNull(topChildren);
                        if (lastChild == null) {
                            upId = cell.getId();
                        } else {
                            upId = lastChild.getId();
                        }
                    } else {
                        upId = HomeLayout.findNearestView(grid, rowViews, rowIndex - 1, centerX).getId();
                    }
                    cell.setNextFocusUpId(upId);
                    View down;
                    // The card index scales the centre's offset across the bottom bar and clamps
                    // it to a valid index; with the bar at left 0 and width 1200, 4 cards and
                    // centerX 700, 700 * 4 / 1200 = 2.33 truncates to card 2.
                    if (rowIndex == rowViews.size() - 1) {
                        // The last row leads down to the card under the same horizontal position
                        down = (View) cards.get(MathUtils2.coerceIn((int) ((centerX - bottomBounds.left) * cards.size() / bottomBounds.width()), 0,
                                cards.size() - 1));
                    } else {
                        down = HomeLayout.findNearestView(grid, rowViews, nextRow, centerX);
                    }
                    cell.setNextFocusDownId(down.getId());
                    column = nextColumn;
                }
                rowIndex = nextRow;
            }
            childIndex = 0;
            int cardCount = cards.size();
            int cardIndex = 0;
            int cardPos = 0;
            while (cardPos < cardCount) {
                Object cardObject = cards.get(cardPos);
                cardPos++;
                int nextCard = cardIndex + 1;
                if (cardIndex < 0) {
                    CollectionUtils2.throwIndexOverflow();
                    throw null;
                }
                View card = (View) cardObject;
                float left = bottomBounds.left;
                // Centre of the card's equal share of the bottom bar; with width 1200, left 0 and
                // 4 cards, card 2 gets 2.5 * 300 = 750.
                float cardCenterX = (cardIndex + 0.5F) * bottomBounds.width() / cards.size() + left;
                View previous = (View) ListUtils.getOrNull(cardIndex - 1, cards);
                // The first and last cards keep focus on left and right.
                card.setNextFocusLeftId(previous != null ? previous.getId() : card.getId());
                View following = (View) ListUtils.getOrNull(nextCard, cards);
                card.setNextFocusRightId(following != null ? following.getId() : card.getId());
                // A card whose centre lies at or right of the content frame's right edge leads up
                // into the last tile row; cards under the content frame, and all cards when there
                // are no rows, lead up to the content frame.
                card.setNextFocusUpId(!rowViews.isEmpty() && !(cardCenterX < contentBounds.right)
                        ? HomeLayout.findNearestView(grid, rowViews, rowViews.size() - 1, cardCenterX).getId() : contentFrame.getId());
                // Down from a card always keeps focus on it.
                card.setNextFocusDownId(card.getId());
                cardIndex = nextCard;
            }
        } else {
            childIndex = 0;
        }
        // This placement runs on every measure, whether or not the grid was rebuilt.
        GridLayout layout = this.layoutState;
        if (layout != null) {
            ArrayList cells = layout.cells;
            int cellTotal = cells.size();
            int cellPos = 0;
            int cellIndex = 0;
            while (cellPos < cellTotal) {
                Object cellObject = cells.get(cellPos);
                cellPos++;
                int nextIndex = cellIndex + 1;
                if (cellIndex < 0) {
                    CollectionUtils2.throwIndexOverflow();
                    throw null;
                }
                RectF bounds = (RectF) cellObject;
                // The anchor cell belongs to the extra view, not to a child of the content pane
                if (cellIndex != this.anchorIndex) {
                    // childIndex advances only for placed cells, so with the anchor at 2 and 5
                    // cells, children 0 and 1 get cells 0 and 1, and children 2 and 3 get cells 3
                    // and 4.
                    View childAt = this.contentPane.getChildAt(childIndex);
                    childAt.getClass();
                    ToggleView tile = (ToggleView) childAt;
                    // Each tile learns its own cell index and the total cell count, counting the
                    // extra view's cell.
                    tile.setIndex(cellIndex, cells.size());
                    applyBounds(tile, bounds);
                    childIndex++;
                }
                cellIndex = nextIndex;
            }
            // Layout params are final here, so the framework measure sees the new sizes.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // Reached only when no grid exists after the rebuild branch.
        Checks.fail("Required value was null.");
    }
}
