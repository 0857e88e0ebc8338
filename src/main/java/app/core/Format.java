// Immutable description of one media track: MIME types, codec data, video size and rate, audio channels and rate, language and flags.
package app.core;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Each field is copied once from a WeatherConfig builder. toBuilder goes back the other way, so a
 * changed copy is made by editing a builder and constructing a new Format.
 */
public final class Format {
    public final String id;
    public final String label;
    public final List labels;
    public final String language;
    public final String containerMimeType;
    public final String sampleMimeType;
    public final String codecs;
    public final int selectionFlags;
    public final int roleFlags;
    public final int averageBitrate;
    public final int peakBitrate;
    /** The peak bitrate when known, else the average one. */
    public final int bitrate;
    public final int bufferSize;
    public final int maxInputSize;
    public final int width;
    public final int height;
    public final int decodedWidth;
    public final int decodedHeight;
    public final float frameRate;
    public final float pixelRatio;
    public final ColorInfo colorInfo;
    public final int maxReorderSamples;
    public final int maxSubLayers;
    public final List<byte[]> initializationData;
    public final int channelCount;
    public final int sampleRate;
    public final int pcmEncoding;
    public final int encoderDelay;
    public final int encoderPadding;
    public final long subsampleOffsetUs;
    public final Object drmInitData;
    public final int widthScale;
    public final int heightScale;

    public Format(WeatherConfig builder) {
        this.id = builder.id;
        this.label = builder.label;
        // labels is always empty here, whatever the builder holds.
        this.labels = Collections.emptyList();
        this.language = builder.language;
        this.containerMimeType = builder.containerMimeType;
        this.sampleMimeType = builder.sampleMimeType;
        this.codecs = builder.codecs;
        this.selectionFlags = builder.selectionFlags;
        this.roleFlags = builder.roleFlags;
        this.averageBitrate = builder.averageBitrate;
        this.peakBitrate = builder.peakBitrate;
        // -1 marks an unknown peak. With peak -1 and average 128000, bitrate is 128000; with peak
        // 320000, it is 320000 whatever the average is.
        this.bitrate = builder.peakBitrate != -1 ? builder.peakBitrate : builder.averageBitrate;
        this.bufferSize = builder.bufferSize;
        this.maxInputSize = builder.maxInputSize;
        this.width = builder.width;
        this.height = builder.height;
        this.decodedWidth = builder.decodedWidth;
        this.decodedHeight = builder.decodedHeight;
        this.frameRate = builder.frameRate;
        this.pixelRatio = builder.pixelRatio;
        this.colorInfo = builder.colorInfo;
        this.maxReorderSamples = builder.maxReorderSamples;
        this.maxSubLayers = builder.maxSubLayers;
        // A null list from the builder becomes an empty one, so size() and get() in
        // initializationDataEquals need no null checks.
        this.initializationData = builder.initializationData != null ? builder.initializationData : Collections.emptyList();
        this.channelCount = builder.channelCount;
        this.sampleRate = builder.sampleRate;
        this.pcmEncoding = builder.pcmEncoding;
        this.encoderDelay = builder.encoderDelay;
        this.encoderPadding = builder.encoderPadding;
        this.subsampleOffsetUs = builder.subsampleOffsetUs;
        this.drmInitData = builder.drmInitData;
        this.widthScale = builder.widthScale;
        this.heightScale = builder.heightScale;
    }

    /** A builder that starts from this format's values. */
    public WeatherConfig toBuilder() {
        return new WeatherConfig(this);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Format)) {
            return false;
        }
        Format other = (Format) obj;
        return selectionFlags == other.selectionFlags && roleFlags == other.roleFlags
                && averageBitrate == other.averageBitrate && peakBitrate == other.peakBitrate
                && maxInputSize == other.maxInputSize && width == other.width && height == other.height
                && Float.compare(frameRate, other.frameRate) == 0 && Float.compare(pixelRatio, other.pixelRatio) == 0
                && maxReorderSamples == other.maxReorderSamples && channelCount == other.channelCount
                && sampleRate == other.sampleRate && pcmEncoding == other.pcmEncoding
                && encoderDelay == other.encoderDelay && encoderPadding == other.encoderPadding
                && subsampleOffsetUs == other.subsampleOffsetUs
                && Objects.equals(id, other.id) && Objects.equals(label, other.label)
                && Objects.equals(language, other.language) && Objects.equals(codecs, other.codecs)
                && Objects.equals(containerMimeType, other.containerMimeType)
                && Objects.equals(sampleMimeType, other.sampleMimeType)
                && Objects.equals(colorInfo, other.colorInfo) && Objects.equals(drmInitData, other.drmInitData)
                && initializationDataEquals(other);
    }

    /** Whether both formats carry the same codec initialization data. */
    public boolean initializationDataEquals(Format other) {
        // A different count of entries ends the check before any arrays are compared.
        if (initializationData.size() != other.initializationData.size()) {
            return false;
        }
        for (int i = 0; i < initializationData.size(); i++) {
            // Arrays.equals compares the bytes, not array identity, and treats two null entries as
            // equal.
            if (!java.util.Arrays.equals(initializationData.get(i), other.initializationData.get(i))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int hashCode() {
        // The hash uses a subset of the fields that equals compares. bitrate is derived from
        // averageBitrate and peakBitrate, which equals both checks, so equal formats always hash
        // alike.
        return Objects.hash(id, label, language, containerMimeType, sampleMimeType, codecs, selectionFlags, roleFlags,
                bitrate, width, height, frameRate, channelCount, sampleRate, pcmEncoding);
    }

    @Override
    public String toString() {
        // Only the identifying, video and audio fields are printed. Unknown values appear as they
        // are stored, for example -1 or null.
        return "Format(" + id + ", " + label + ", " + containerMimeType + ", " + sampleMimeType + ", " + codecs + ", "
                + bitrate + ", " + language + ", [" + width + ", " + height + ", " + frameRate + "], ["
                + channelCount + ", " + sampleRate + "])";
    }
}
