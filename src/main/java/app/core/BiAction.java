/*
 * A two-argument function: takes two values and returns a result (Unit.INSTANCE when there is none).
 * accept, apply, onResult, call, notifyStatus, report and onChanged are other names callers use for invoke.
 */
package app.core;

public interface BiAction {
    Object invoke(Object first, Object second);

    default Object accept(Object first, Object second) {
        return invoke(first, second);
    }

    default Object apply(Object first, Object second) {
        return invoke(first, second);
    }

    default Object onResult(Object first, Object second) {
        return invoke(first, second);
    }

    default Object call(Object first, Object second) {
        return invoke(first, second);
    }

    default Object notifyStatus(Object first, Object second) {
        return invoke(first, second);
    }

    default Object report(Object first, Object second) {
        return invoke(first, second);
    }

    default Object onChanged(Object first, Object second) {
        return invoke(first, second);
    }
}
