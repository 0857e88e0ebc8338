/*
 * Freezes a PlayerState's eleven fields into an immutable value with field-wise equality.
 * toBuilder turns it back into a fresh mutable PlayerState, so a changed copy is made by
 * converting, editing and constructing again.
 */
package app.core;

import java.util.Objects;

public final class BufferConfig {
    public final int minBufferMs;
    public final int maxBufferMs;
    public final int bufferForPlaybackMs;
    public final boolean prioritizeTimeOverSize;
    public final boolean retainBuffers;
    public final int targetBytes;
    public final AudioAttributesHolder format;
    public final int bufferSizeHint;
    public final int minLength;
    public final boolean flag1;
    public final boolean flag2;

    /**
     * Copies each PlayerState field into the field in the same position: bitrate into minBufferMs,
     * sampleRate into maxBufferMs, channels into bufferForPlaybackMs, and so on down to hasVideo
     * into flag2. The format reference is shared, not copied.
     */
    public BufferConfig(PlayerState state) {
        this.minBufferMs = state.bitrate;
        this.maxBufferMs = state.sampleRate;
        this.bufferForPlaybackMs = state.channels;
        this.prioritizeTimeOverSize = state.muted;
        this.retainBuffers = state.paused;
        this.targetBytes = state.frameCount;
        this.format = state.format;
        this.bufferSizeHint = state.width;
        this.minLength = state.height;
        this.flag1 = state.hasAudio;
        this.flag2 = state.hasVideo;
    }

    /**
     * Reverses the constructor's mapping exactly, so new BufferConfig(config.toBuilder()) equals
     * config. Each call returns a new PlayerState, and changes to it do not affect this object.
     */
    public final PlayerState toBuilder() {
        PlayerState state = new PlayerState();
        state.bitrate = this.minBufferMs;
        state.sampleRate = this.maxBufferMs;
        state.channels = this.bufferForPlaybackMs;
        state.muted = this.prioritizeTimeOverSize;
        state.paused = this.retainBuffers;
        state.frameCount = this.targetBytes;
        state.format = this.format;
        state.width = this.bufferSizeHint;
        state.height = this.minLength;
        state.hasAudio = this.flag1;
        state.hasVideo = this.flag2;
        return state;
    }

    @Override
    public final boolean equals(Object obj) {
        boolean z;
        if (this == obj) {
            z = true;
        } else if (obj == null || BufferConfig.class != obj.getClass()) {
            return false;
        } else {
            boolean z2 = this.flag2;
            boolean z3 = this.flag1;
            BufferConfig other = (BufferConfig) obj;
            // The format is compared last with equals, so a null format here throws instead of
            // returning false.
            if (this.minBufferMs != other.minBufferMs || this.maxBufferMs != other.maxBufferMs || this.bufferForPlaybackMs != other.bufferForPlaybackMs || this.prioritizeTimeOverSize != other.prioritizeTimeOverSize || this.retainBuffers != other.retainBuffers || this.targetBytes != other.targetBytes || this.bufferSizeHint != other.bufferSizeHint || this.minLength != other.minLength || z3 != other.flag1 || z2 != other.flag2 || !this.format.equals(other.format)) {
                return false;
            }
            return true;
        }
        return z;
    }

    @Override
    public final int hashCode() {
        // flag2 is listed before flag1, which changes the hash values but not their agreement with
        // equals, since both sides use the same order.
        return Objects.hash(new Object[]{this.minBufferMs, this.maxBufferMs, this.bufferForPlaybackMs, this.prioritizeTimeOverSize, this.retainBuffers, this.targetBytes, this.format, this.bufferSizeHint, this.minLength, this.flag2, this.flag1});
    }
}
