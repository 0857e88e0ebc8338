/*
 * The two orders for scrolling, from the top downward or from the bottom upward.
 */
package app.core;

public enum ScrollDirection {
    TOP_DOWN,
    BOTTOM_UP;

}
