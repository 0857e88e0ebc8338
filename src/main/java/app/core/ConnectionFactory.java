/*
 * A one-argument function: takes a value and returns a result. createConnection and deliver are
 * other names callers use for invoke.
 */
package app.core;

public interface ConnectionFactory {
    Object invoke(Object value);

    default Object createConnection(Object value) {
        return invoke(value);
    }

    default Object deliver(Object value) {
        return invoke(value);
    }
}
