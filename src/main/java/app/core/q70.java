/*
 * A listener told of a window index together with the reason of the change.
 */
package app.core;

public interface q70 {
    void z(int windowIndex, int reason);
}
