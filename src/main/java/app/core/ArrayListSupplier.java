/*
 * Supplies a new ArrayList with initial capacity two on every get call.
 */
package app.core;

import java.io.Serializable;
import java.util.ArrayList;

public final class ArrayListSupplier implements Provider, Serializable {
    @Override
    public final Object get() {
        return new ArrayList(2);
    }
}
