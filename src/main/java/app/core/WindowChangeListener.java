/*
 * A listener told of a window index together with the reason of the change.
 */
package app.core;

public interface WindowChangeListener {
    void onWindowChanged(int windowIndex, int reason);
}
