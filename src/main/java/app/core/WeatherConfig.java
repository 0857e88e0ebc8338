// Builder of a Format: the readers set its fields and new Format(builder) copies them.
package app.core;

import java.util.List;

/**
 * Holds every Format field in a mutable form, which readers fill one by one before a Format is
 * made from it. The copy constructor starts a builder from an existing Format, so a reader can
 * change a few fields and keep the rest. The fields are public and unchecked.
 */
public final class WeatherConfig {
    public String id;
    public String label;
    public String language;
    public String containerMimeType;
    public String sampleMimeType;
    public String codecs;
    public int selectionFlags;
    public int roleFlags;
    /**
     * The numeric fields start at -1 until a reader sets them. pixelRatio starts at 1 instead, and
     * subsampleOffsetUs at Long.MAX_VALUE.
     */
    public int averageBitrate = -1;
    public int peakBitrate = -1;
    public int bufferSize = -1;
    public int maxInputSize = -1;
    public int width = -1;
    public int height = -1;
    public int decodedWidth = -1;
    public int decodedHeight = -1;
    public float frameRate = -1.0f;
    public float pixelRatio = 1.0f;
    public ColorInfo colorInfo;
    public int maxReorderSamples = -1;
    public int maxSubLayers = -1;
    public List<byte[]> initializationData;
    public int channelCount = -1;
    public int sampleRate = -1;
    public int pcmEncoding = -1;
    public int encoderDelay;
    public int encoderPadding;
    public long subsampleOffsetUs = Long.MAX_VALUE;
    public Object drmInitData;
    public int widthScale = -1;
    public int heightScale = -1;

    public WeatherConfig() {
    }

    /**
     * This constructor is package-private, so only code in app.core can start a builder from a
     * Format.
     */
    WeatherConfig(Format format) {
        this.id = format.id;
        this.label = format.label;
        this.language = format.language;
        this.containerMimeType = format.containerMimeType;
        this.sampleMimeType = format.sampleMimeType;
        this.codecs = format.codecs;
        this.selectionFlags = format.selectionFlags;
        this.roleFlags = format.roleFlags;
        this.averageBitrate = format.averageBitrate;
        this.peakBitrate = format.peakBitrate;
        this.bufferSize = format.bufferSize;
        this.maxInputSize = format.maxInputSize;
        this.width = format.width;
        this.height = format.height;
        this.decodedWidth = format.decodedWidth;
        this.decodedHeight = format.decodedHeight;
        this.frameRate = format.frameRate;
        this.pixelRatio = format.pixelRatio;
        // colorInfo, initializationData and drmInitData are assigned, not copied, so the builder
        // and the Format refer to the same objects.
        this.colorInfo = format.colorInfo;
        this.maxReorderSamples = format.maxReorderSamples;
        this.maxSubLayers = format.maxSubLayers;
        this.initializationData = format.initializationData;
        this.channelCount = format.channelCount;
        this.sampleRate = format.sampleRate;
        this.pcmEncoding = format.pcmEncoding;
        this.encoderDelay = format.encoderDelay;
        this.encoderPadding = format.encoderPadding;
        this.subsampleOffsetUs = format.subsampleOffsetUs;
        this.drmInitData = format.drmInitData;
        this.widthScale = format.widthScale;
        this.heightScale = format.heightScale;
    }
}
