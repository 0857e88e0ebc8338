// A reference to a method of a given receiver, run when invoked; kind 21 is
// MainActivity.showReeloAppearance.
package app.core;

import ru.brivotra.launcher.MainActivity;

/**
 * getValue picks the call to run by kind. The arity, receiver, owner, name and signature are
 * handed to FunctionRef as they stand.
 */
public final class BoundMethodRef extends FunctionRef implements ValueProvider {
    public final byte kind;

    public BoundMethodRef(int arity, Object receiver, Class owner, String name, String signature, byte kind) {
        super(arity, receiver, owner, name, signature);
        this.kind = kind;
    }

    @Override
    public final Object getValue() {
        switch (this.kind) {
            case 21:
                ((MainActivity) this.receiver).showReeloAppearance();
                return Unit.INSTANCE;
            // Any other kind throws as soon as getValue runs, so a reference built with an
            // unhandled kind fails on its first use.
            default:
                throw new IllegalStateException("BoundMethodRef kind " + this.kind + " names no method");
        }
    }
}
