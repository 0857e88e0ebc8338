/*
 * Immutable bundle of two formats, a channel count, a sample rate, the attached buffer, processing
 * and timeline objects, and a free tag.
 */
package app.core;

import java.util.Objects;

public final class MediaSampleConfig {
    public final Format format;
    public final Format fallbackFormat;
    public final int channels;
    public final int sampleRate;
    public final BufferConfig drmSession;
    public final AudioProcessingChain encryptionInfo;
    public final Timeline bufferInfo;
    public final Object tag;

    public MediaSampleConfig(Format format, Format format2, int i, int i2, BufferConfig bufferConfig, AudioProcessingChain audioProcessingChain, Timeline timeline, Object obj) {
        this.format = format;
        this.fallbackFormat = format2;
        this.channels = i;
        this.sampleRate = i2;
        this.drmSession = bufferConfig;
        this.encryptionInfo = audioProcessingChain;
        this.bufferInfo = timeline;
        this.tag = obj;
    }

    /**
     * Returns a copy with only drmSession replaced; the original instance is left unchanged.
     */
    public final MediaSampleConfig withDrmSession(BufferConfig newDrmSession) {
        return new MediaSampleConfig(this.format, this.fallbackFormat, this.channels, this.sampleRate, newDrmSession, this.encryptionInfo, this.bufferInfo, this.tag);
    }

    /**
     * True only when the primary format's mimeType equals "audio/raw"; a null mimeType gives
     * false, but format itself must be non-null.
     */
    public final boolean isRawAudio() {
        return Objects.equals(this.format.sampleMimeType, "audio/raw");
    }
}
