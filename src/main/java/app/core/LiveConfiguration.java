/*
 * Immutable value of three longs and two floats, built from a mutable LiveConfigurationBuilder
 * and turned back into a fresh LiveConfigurationBuilder by buildUpon(), so a copy can be edited
 * and rebuilt without touching the original. Equality and hashing compare all five fields.
 */
package app.core;

public final class LiveConfiguration {
    public final long targetOffsetMs;
    public final long minOffsetMs;
    public final long maxOffsetMs;
    public final float minPlaybackSpeed;
    public final float maxPlaybackSpeed;

    static {
        // The instance and the Util.intToStringMaxRadix results are discarded; these calls run once, when the class
        // is first loaded.
        new LiveConfiguration(new LiveConfigurationBuilder());
        Util.intToStringMaxRadix(0);
        Util.intToStringMaxRadix(1);
        Util.intToStringMaxRadix(2);
        Util.intToStringMaxRadix(3);
        Util.intToStringMaxRadix(4);
    }

    public LiveConfiguration(LiveConfigurationBuilder builder) {
        this.targetOffsetMs = builder.targetOffsetMs;
        this.minOffsetMs = builder.minOffsetMs;
        this.maxOffsetMs = builder.maxOffsetMs;
        this.minPlaybackSpeed = builder.minPlaybackSpeed;
        this.maxPlaybackSpeed = builder.maxPlaybackSpeed;
    }

    public final LiveConfigurationBuilder buildUpon() {
        LiveConfigurationBuilder builder = new LiveConfigurationBuilder(0);
        builder.targetOffsetMs = this.targetOffsetMs;
        builder.minOffsetMs = this.minOffsetMs;
        builder.maxOffsetMs = this.maxOffsetMs;
        builder.minPlaybackSpeed = this.minPlaybackSpeed;
        builder.maxPlaybackSpeed = this.maxPlaybackSpeed;
        return builder;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof LiveConfiguration) {
            LiveConfiguration other = (LiveConfiguration) obj;
            return this.targetOffsetMs == other.targetOffsetMs && this.minOffsetMs == other.minOffsetMs && this.maxOffsetMs == other.maxOffsetMs && this.minPlaybackSpeed == other.minPlaybackSpeed && this.maxPlaybackSpeed == other.maxPlaybackSpeed;
        }
        return false;
    }

    public final int hashCode() {
        long first = this.targetOffsetMs;
        long second = this.minOffsetMs;
        long third = this.maxOffsetMs;
        // Each long is folded into an int as high half XOR low half, then the results are combined
        // with the usual multiply-by-31 chain.
        int i = (((((int) (first ^ (first >>> 32))) * 31) + ((int) (second ^ (second >>> 32)))) * 31) + ((int) ((third >>> 32) ^ third));
        float fourth = this.minPlaybackSpeed;
        // Because -0.0f != 0.0f is false, both zeros hash to 0, which matches equals treating them
        // as equal.
        int floatToIntBits = (i * 31) + (fourth != 0.0f ? Float.floatToIntBits(fourth) : 0);
        float fifth = this.maxPlaybackSpeed;
        return (floatToIntBits * 31) + (fifth != 0.0f ? Float.floatToIntBits(fifth) : 0);
    }
}
