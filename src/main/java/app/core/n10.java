/*
 * Immutable value of three longs and two floats, built from a mutable LiveConfigurationBuilder and turned back into a
 * fresh LiveConfigurationBuilder by a(), so a copy can be edited and rebuilt without touching the original. Equality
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
        new n10(new LiveConfigurationBuilder());
        Util.intToStringMaxRadix(0);
        Util.intToStringMaxRadix(1);
        Util.intToStringMaxRadix(2);
        Util.intToStringMaxRadix(3);
        Util.intToStringMaxRadix(4);
    }

    public n10(LiveConfigurationBuilder builder) {
        this.a = builder.targetOffsetMs;
        this.b = builder.minOffsetMs;
        this.c = builder.maxOffsetMs;
        this.d = builder.minPlaybackSpeed;
        this.e = builder.maxPlaybackSpeed;
    }

    public final LiveConfigurationBuilder a() {
        LiveConfigurationBuilder builder = new LiveConfigurationBuilder(0);
        builder.targetOffsetMs = this.a;
        builder.minOffsetMs = this.b;
        builder.maxOffsetMs = this.c;
        builder.minPlaybackSpeed = this.d;
        builder.maxPlaybackSpeed = this.e;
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
