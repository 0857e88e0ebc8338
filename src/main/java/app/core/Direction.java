// Which way a reorder arrow points.
package app.core;

public enum Direction {
    UP,
    DOWN,
    LEFT,
    RIGHT
}
