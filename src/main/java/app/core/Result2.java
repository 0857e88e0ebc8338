/*
 * Wraps a value that is either a plain success value or a Failure. The static helpers sort
 * any raw object by checking for Failure, so null and every other object count as success.
 * Equality and hashing follow the wrapped value. toString shows a failure through its own toString
 * and anything else as Success(value).
 */
package app.core;

import java.io.Serializable;

public final class Result2 implements Serializable {
    public final Object value;

    public Result2(Object value) {
        this.value = value;
    }

    public static final Throwable exceptionOrNull(Object result) {
        if (result instanceof Failure) {
            return ((Failure) result).cause;
        }
        return null;
    }

    public static final boolean isFailure(Object result) {
        return result instanceof Failure;
    }

    public static final boolean isSuccess(Object result) {
        return !(result instanceof Failure);
    }

    @Override
    public final boolean equals(Object other) {
        if (other instanceof Result2) {
            Object otherValue = ((Result2) other).value;
            // Equality is by wrapped value only, so two wrappers of equal failures are equal too.
            if (ObjectChecks.areEqual(this.value, otherValue)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        Object value = this.value;
        if (value == null) {
            return 0;
        }
        return value.hashCode();
    }

    @Override
    public final String toString() {
        Object value = this.value;
        if (value instanceof Failure) {
            return ((Failure) value).toString();
        }
        return "Success(" + value + ")";
    }
}
