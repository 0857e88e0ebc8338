/*
 * Order of a file tree walk: a directory before its contents, or its contents first.
 */
package app.core;

public enum WalkDirection {
    TOP_DOWN,
    BOTTOM_UP
}
