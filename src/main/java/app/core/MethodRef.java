/*
 * A reference to one of MainActivity's methods that takes one argument, passed where a
 * ResultCallback2 is expected; kind 8 is trackMigrationDialog(Dialog).
 */
package app.core;

import android.app.Dialog;

import ru.brivotra.launcher.MainActivity;

public final class MethodRef extends FunctionRef implements ResultCallback2 {
    public final byte kind;

    public MethodRef(int arity, Object receiver, Class owner, String name, String signature, byte kind) {
        super(arity, receiver, owner, name, signature);
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object argument) {
        ((MainActivity) this.receiver).trackMigrationDialog((Dialog) argument);
        return Unit.INSTANCE;
    }
}
