/*
 * Immutable pair of integer width and height.
 */
package app.core;

public final class Size {
    public final int width;
    public final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
