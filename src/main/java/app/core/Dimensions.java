/*
 * Immutable pair of int width and height, with no unit or range checks.
 */
package app.core;

public final class Dimensions {
    public final int width;
    public final int height;

    public Dimensions(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
