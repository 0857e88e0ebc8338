/*
 * Mutable single-slot box; toString prints the held value, or "null" when empty.
 */
package app.core;

import java.io.Serializable;

public final class Holder implements Serializable {
    public Object value;

    public Holder() {}

    @Override
    public final String toString() {
        return String.valueOf(value);
    }

    /**
     * The int argument is ignored; the slot starts empty.
     */
    public Holder(int i) {}
}
