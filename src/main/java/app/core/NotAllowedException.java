// A device action that may not be sent now: a newer request started, the app is restricted or
// consent was refused.
package app.core;

public final class NotAllowedException extends IllegalStateException {
    public NotAllowedException() {
        super("Action not allowed");
    }
}
