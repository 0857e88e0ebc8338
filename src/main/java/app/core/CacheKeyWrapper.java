/*
 * Wraps a SparseFlags key for use in hashed collections; equality is delegated to the key's equals
 * and the hash is taken from its flags field.
 */
package app.core;

public final class CacheKeyWrapper {

    public final SparseFlags key;

    static {
        new CacheKeyBuilder().flagsBuilder.build();
        Util.intToStringMaxRadix(0);
    }

    public CacheKeyWrapper(SparseFlags key) {
        this.key = key;
    }

    @Override
    public boolean equals(Object other) {

        if (this == other) {
            return true;
        }
        if (!(other instanceof CacheKeyWrapper)) {
            return false;
        }

        CacheKeyWrapper that = (CacheKeyWrapper) other;
        return key.equals(that.key);
    }

    @Override
    public int hashCode() {
        // The hash uses only key.flags, so it agrees with equals only if SparseFlags.equals
        // compares those same flags.
        return key.flags.hashCode();
    }
}
