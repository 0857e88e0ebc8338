/*
 * Immutable pair of ints with value equality and a fixed-seed hash. The only constructor sets both
 * values to 0.
 */
package app.core;

public final class IntPair {
    public static final int DEFAULT = 0;
    public final int first;
    public final int second;

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof IntPair) {
                IntPair range = (IntPair) obj;
                if (this.first == range.first && this.second == range.second) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // For the only pair the constructor makes, (0, 0), this gives 16337 * 31 * 31 = 15699857.
        return (((16337 + this.first) * 31) + this.second) * 31;
    }

    /**
     * The argument is not used; every instance holds (0, 0) and so equals every other instance.
     */
    public IntPair(DialogFactory dialogFactory) {
        this.first = 0;
        this.second = 0;
    }

    static {
        Util.intToStringMaxRadix(0);
        Util.intToStringMaxRadix(1);
        Util.intToStringMaxRadix(2);
        Util.intToStringMaxRadix(3);
    }
}
