// Collects the set flags for a CacheKeyWrapper.
package app.core;

import android.util.SparseBooleanArray;

public final class CacheKeyBuilder {
    public final FlagsBuilder flagsBuilder = new FlagsBuilder();

    /** The flags collected so far; build() freezes a copy into SparseFlags. */
    public static final class FlagsBuilder {
        public final SparseBooleanArray flags = new SparseBooleanArray();

        public SparseFlags build() {
            return new SparseFlags(this.flags.clone());
        }
    }
}
