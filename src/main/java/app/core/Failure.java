/*
 * Serializable wrapper around one Throwable whose equality, hash and text all come from the cause.
 */
package app.core;

import java.io.Serializable;

public final class Failure implements Serializable {
    public final Throwable cause;

    public Failure(Throwable cause) {
        this.cause = cause;
    }

    @Override
    public final boolean equals(Object obj) {
        boolean equal = true;
        if (obj instanceof Failure) {
            // cause must be non-null, since equals and hashCode call it directly; two wrappers are
            // equal when their causes are equal.
            if (!this.cause.equals(((Failure) obj).cause)) {
                equal = false;
            }
        } else {
            equal = false;
        }
        return equal;
    }

    @Override
    public final int hashCode() {
        return this.cause.hashCode();
    }

    @Override
    public final String toString() {
        return "Failure(" + this.cause + ")";
    }
}
