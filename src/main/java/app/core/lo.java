/*
 * A function of no arguments: a() runs it and returns its result (Unit.INSTANCE when there is none).
 */
package app.core;

public interface lo extends ValueProvider {
    Object a();

    /** The same function seen as a ValueProvider (SynchronizedLazy takes one). */
    @Override
    default Object getValue() {
        return a();
    }
}
