/*
 * Holds a cancel token together with the callback it goes with.
 */
package app.core;

public final class ObjectPair {
    public final CancelToken first;
    public final ResultCallback2 second;

    public ObjectPair(CancelToken a, ResultCallback2 b) {
        this.first = a;
        this.second = b;
    }
}
