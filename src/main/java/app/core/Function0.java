/*
 * A function of no arguments: invoke() runs it and returns its result (Unit.INSTANCE when there is none).
 */
package app.core;

public interface Function0 extends ValueProvider {
    Object invoke();

    /** The same function seen as a ValueProvider (SynchronizedLazy takes one). */
    @Override
    default Object getValue() {
        return invoke();
    }
}
