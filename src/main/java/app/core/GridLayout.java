// The geometry of the grid home for one screen size: the header at the top left, the content card below it, the tile cells in rows on the right and the dock along the bottom.
package app.core;

import android.graphics.RectF;

import java.util.ArrayList;

public final class GridLayout {
    public final RectF topBounds;
    public final RectF contentBounds;
    public final RectF bottomBounds;
    /** Every tile cell, row by row from the top left. */
    public final ArrayList cells = new ArrayList();
    /** The cells grouped by row, each row a list of RectF from left to right. */
    public final ItemList rows = new ItemList();
    /** The same rows, read by HomeLayout.findNearestView. */
    public final ItemList columnBounds = rows;

    /**
     * cellCount cells share the right-hand area; cardCount dock buttons share the bottom bar; with
     * topChildren a strip above the first row is left free for the views placed there.
     */
    public GridLayout(int width, int height, int cellCount, int cardCount, boolean topChildren) {
        float padX = width * 0.04f;
        float padY = height * 0.05f;
        float gap = width * 0.012f;
        float barHeight = cardCount > 0 ? height * 0.1f : 0f;
        float leftWidth = width * 0.34f;

        bottomBounds = new RectF(padX, height - padY - barHeight, width - padX, height - padY);
        float areaBottom = bottomBounds.top - (barHeight > 0 ? gap * 1.5f : 0f);
        topBounds = new RectF(padX, padY, padX + leftWidth, padY + height * 0.28f);
        contentBounds = new RectF(padX, topBounds.bottom + gap, padX + leftWidth, areaBottom);

        float areaLeft = topBounds.right + gap * 2f;
        float areaRight = width - padX;
        float areaTop = padY + (topChildren ? height * 0.08f : 0f);
        if (cellCount <= 0) {
            rows.build();
            return;
        }
        // Columns grow with the count so rows stay few: 8 cells give 4 columns in 2 rows, 12 give 5 in 3.
        int columns = Math.max(1, Math.min(5, (int) Math.ceil(Math.sqrt(cellCount * 1.6))));
        int rowCount = (cellCount + columns - 1) / columns;
        float cellWidth = (areaRight - areaLeft - gap * (columns - 1)) / columns;
        float cellHeight = Math.min((areaBottom - areaTop - gap * (rowCount - 1)) / rowCount, cellWidth * 0.8f);
        for (int r = 0; r < rowCount; r++) {
            ArrayList row = new ArrayList();
            float top = areaTop + r * (cellHeight + gap);
            for (int c = 0; c < columns && r * columns + c < cellCount; c++) {
                float left = areaLeft + c * (cellWidth + gap);
                RectF cell = new RectF(left, top, left + cellWidth, top + cellHeight);
                row.add(cell);
                cells.add(cell);
            }
            rows.add(rows.size(), row);
        }
        rows.build();
    }
}
