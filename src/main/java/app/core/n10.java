/*
 * Immutable value of three longs and two floats, built from a mutable m10 and turned back into a
 * fresh m10 by a(), so a copy can be edited and rebuilt without touching the original. Equality
 * and hashing compare all five fields.
 */
package app.core;

public final class n10 {
    public final long a;
    public final long b;
    public final long c;
    public final float d;
    public final float e;

    static {
        // The instance and the Util.F results are discarded; these calls run once, when the class
        // is first loaded.
        new n10(new m10());
        Util.intToStringMaxRadix(0);
        Util.intToStringMaxRadix(1);
        Util.intToStringMaxRadix(2);
        Util.intToStringMaxRadix(3);
        Util.intToStringMaxRadix(4);
    }

    public n10(m10 builder) {
        this.a = builder.a;
        this.b = builder.b;
        this.c = builder.c;
        this.d = builder.d;
        this.e = builder.e;
    }

    public final m10 a() {
        m10 builder = new m10(0);
        builder.a = this.a;
        builder.b = this.b;
        builder.c = this.c;
        builder.d = this.d;
        builder.e = this.e;
        return builder;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof n10) {
            n10 other = (n10) obj;
            return this.a == other.a && this.b == other.b && this.c == other.c && this.d == other.d && this.e == other.e;
        }
        return false;
    }

    public final int hashCode() {
        long first = this.a;
        long second = this.b;
        long third = this.c;
        // Each long is folded into an int as high half XOR low half, then the results are combined
        // with the usual multiply-by-31 chain.
        int i = (((((int) (first ^ (first >>> 32))) * 31) + ((int) (second ^ (second >>> 32)))) * 31) + ((int) ((third >>> 32) ^ third));
        float fourth = this.d;
        // Because -0.0f != 0.0f is false, both zeros hash to 0, which matches equals treating them
        // as equal.
        int floatToIntBits = (i * 31) + (fourth != 0.0f ? Float.floatToIntBits(fourth) : 0);
        float fifth = this.e;
        return (floatToIntBits * 31) + (fifth != 0.0f ? Float.floatToIntBits(fifth) : 0);
    }
}
