/* Bound reference to a one-argument method of a home layout; tick passes the time zone on to HomeLayout.updateClock. */
package app.core;

import java.util.TimeZone;

public final class OneArgReference extends FunctionRef implements ResultCallback2 {
    public final byte kind;

    public OneArgReference(int arity, Object receiver, Class owner, String name, String signature, byte kind) {
        super(arity, receiver, owner, name, signature);
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object value) {
        ((HomeLayout) this.receiver).updateClock((TimeZone) value);
        return Unit.INSTANCE;
    }
}
