// An owner whose keys KeyDispatchTask hands to its own dispatcher (the modes other than 0).
package app.core;

public class DispatchOwner {
    /** Takes a key code and its argument. */
    public interface KeyDispatcher {
        void dispatch(int keyCode, Object argument);
    }

    public final KeyDispatcher dispatcher;

    public DispatchOwner(KeyDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }
}
