// The callback HubCache.refresh uses when its caller passed none: the outcome is dropped, since the hub's listeners are told of a change on their own.
package app.core;

public final class DefaultCallback implements ResultCallback2 {
    /** Which caller's default this is; 17 is HubCache.refresh's. */
    public final byte kind;

    public DefaultCallback(byte kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object value) {
        return Unit.INSTANCE;
    }
}
