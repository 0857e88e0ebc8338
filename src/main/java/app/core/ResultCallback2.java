/*
 * A one-argument function: takes a value and returns a result (Unit.INSTANCE when there is none).
 * Callers reach invoke under several names; each of them runs invoke.
 */
package app.core;

public interface ResultCallback2 {
    Object invoke(Object value);

    default Object onResult(Object value) {
        return invoke(value);
    }

    default Object apply(Object value) {
        return invoke(value);
    }

    default Object accept(Object value) {
        return invoke(value);
    }

    default Object call(Object value) {
        return invoke(value);
    }

    default Object bind(Object value) {
        return invoke(value);
    }

    default Object deliver(Object value) {
        return invoke(value);
    }

    default Object select(Object value) {
        return invoke(value);
    }

    default Object submit(Object value) {
        return invoke(value);
    }

    default Object onStatus(Object value) {
        return invoke(value);
    }

    default Object handle(Object value) {
        return invoke(value);
    }
}
