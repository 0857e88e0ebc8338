// Immutable live-stream settings of a media item, taken from a LiveConfigBuilder; compared by value.
package app.core;

public final class LiveConfig {
    public final long targetOffsetMs;
    public final long minOffsetMs;
    public final long maxOffsetMs;

    public LiveConfig(LiveConfigBuilder builder) {
        this.targetOffsetMs = builder.startTime;
        this.minOffsetMs = builder.endTime;
        this.maxOffsetMs = builder.byteCount;
    }

    public final LiveConfigBuilder toBuilder() {
        LiveConfigBuilder builder = new LiveConfigBuilder();
        builder.startTime = this.targetOffsetMs;
        builder.endTime = this.minOffsetMs;
        builder.byteCount = this.maxOffsetMs;
        return builder;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof LiveConfig)) {
            return false;
        }
        LiveConfig other = (LiveConfig) obj;
        return targetOffsetMs == other.targetOffsetMs && minOffsetMs == other.minOffsetMs && maxOffsetMs == other.maxOffsetMs;
    }

    @Override
    public final int hashCode() {
        return (int) (((targetOffsetMs ^ (targetOffsetMs >>> 32)) * 31 + (minOffsetMs ^ (minOffsetMs >>> 32))) * 31 + (maxOffsetMs ^ (maxOffsetMs >>> 32)));
    }
}
