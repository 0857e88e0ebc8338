/*
 * Serializable mutable int holder whose string form is the decimal value.
 */
package app.core;

import java.io.Serializable;

public final class MutableInt implements Serializable {

    public int value = 0;

    public MutableInt() {
    }

    @Override // java.lang.Object
    public final String toString() {
        return String.valueOf(this.value);
    }

    public MutableInt(int i) {
        this.value = i;
    }
}
