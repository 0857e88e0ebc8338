/*
 * Mutable serializable box for one boolean, false until assigned; toString prints just that value,
 * and the int constructor ignores its argument.
 */
package app.core;

import java.io.Serializable;

public final class BooleanHolder implements Serializable {
    public boolean enabled;

    public BooleanHolder() {
    }

    public BooleanHolder(int ignored) {
    }

    public final String toString() {
        return String.valueOf(this.enabled);
    }
}
