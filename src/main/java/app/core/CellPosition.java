/*
 * Mutable holder of a row, a column and a float weight, all zero by default.
 */
package app.core;

public final class CellPosition {
    public int row;
    public int column;
    public float weight;
}
