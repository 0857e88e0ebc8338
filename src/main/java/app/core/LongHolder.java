/*
 * Mutable, serializable holder for one long that prints as its decimal value.
 */
package app.core;

import java.io.Serializable;

public final class LongHolder implements Serializable {
    public long value;

    public LongHolder() {}

    public LongHolder(int ignored) {}

    @Override
    public final String toString() {
        return String.valueOf(this.value);
    }
}
