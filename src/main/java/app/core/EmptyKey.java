/*
 * Class loading calls TextFormat.radixKeys and Util.intToStringMaxRadix once and discards the
 * results. An instance equals itself and never equals an object of another class.
 */
package app.core;

public final class EmptyKey {
    static {
        TextFormat.radixKeys(0, 1, 2, 3, 4);
        Util.intToStringMaxRadix(5);
        Util.intToStringMaxRadix(6);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof EmptyKey) {
            throw null;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        throw null;
    }
}
