// One MPEG audio (layer I, II, III) frame header: version, layer, rate, channels and the frame's size.
package app.core;

/**
 * Decodes a 32-bit MPEG audio frame header into public fields. parse first rejects the header
 * through isValid, then reads the bit fields, scales the sample rate by version, picks a bitrate
 * table by version and layer, and derives the frame size in bytes and the samples per frame.
 * Fields are written only at the end, so a rejected header leaves the previous values untouched.
 */
public final class MpegAudioHeader {
    private static final String[] MIME_TYPE_BY_LAYER = {"audio/mpeg-L1", "audio/mpeg-L2", "audio/mpeg"};
    private static final int[] SAMPLE_RATE_V1 = {44100, 48000, 32000};
    private static final int[] BITRATE_V1_L1 = {32000, 64000, 96000, 128000, 160000, 192000, 224000, 256000, 288000, 320000, 352000, 384000, 416000, 448000};
    private static final int[] BITRATE_V2_L1 = {32000, 48000, 56000, 64000, 80000, 96000, 112000, 128000, 144000, 160000, 176000, 192000, 224000, 256000};
    private static final int[] BITRATE_V1_L2 = {32000, 48000, 56000, 64000, 80000, 96000, 112000, 128000, 160000, 192000, 224000, 256000, 320000, 384000};
    private static final int[] BITRATE_V1_L3 = {32000, 40000, 48000, 56000, 64000, 80000, 96000, 112000, 128000, 160000, 192000, 224000, 256000, 320000};
    private static final int[] BITRATE_V2 = {8000, 16000, 24000, 32000, 40000, 48000, 56000, 64000, 80000, 96000, 112000, 128000, 144000, 160000};

    /** 3 for MPEG-1, 2 for MPEG-2, 0 for MPEG-2.5. */
    public int version;
    public String mimeType;
    public int frameSize;
    public int sampleRate;
    public int channels;
    public int bitrate;
    public int samplesPerFrame;

    /** Whether header (the frame's first four bytes, big-endian) is a valid frame header. */
    public static boolean isValid(int header) {
        // Requires the 11 sync bits set, a version other than reserved 1, a layer other than
        // reserved 0, a bitrate index other than 0 and 15, and a sample rate index other than 3.
        return (header & 0xFFE00000) == 0xFFE00000
                && ((header >>> 19) & 3) != 1
                && ((header >>> 17) & 3) != 0
                && ((header >>> 12) & 15) != 0 && ((header >>> 12) & 15) != 15
                && ((header >>> 10) & 3) != 3;
    }

    /** Fills the fields from header; false when it isn't a valid frame header. */
    public boolean parse(int header) {
        if (!isValid(header)) {
            return false;
        }
        int version = (header >>> 19) & 3;
        int layer = (header >>> 17) & 3;
        int bitrateIndex = (header >>> 12) & 15;
        int sampleRateIndex = (header >>> 10) & 3;
        int padding = (header >>> 9) & 1;
        int sampleRate = SAMPLE_RATE_V1[sampleRateIndex];
        // Example: MPEG-2.5 with index 0 gives 44100 / 4 = 11025.
        if (version == 2) {
            sampleRate /= 2;
        } else if (version == 0) {
            sampleRate /= 4;
        }
        int bitrate;
        int frameSize;
        int samplesPerFrame;
        if (layer == 3) {
            // The bitrate index is in 1..14 here, so minus one maps it onto the 14 table entries.
            bitrate = version == 3 ? BITRATE_V1_L1[bitrateIndex - 1] : BITRATE_V2_L1[bitrateIndex - 1];
            frameSize = (12 * bitrate / sampleRate + padding) * 4;
            samplesPerFrame = 384;
        } else {
            if (version == 3) {
                bitrate = layer == 2 ? BITRATE_V1_L2[bitrateIndex - 1] : BITRATE_V1_L3[bitrateIndex - 1];
                samplesPerFrame = 1152;
                // Integer division truncates; 128000 bps at 44100 Hz gives 417 bytes, 418 with
                // padding.
                frameSize = 144 * bitrate / sampleRate + padding;
            } else {
                bitrate = BITRATE_V2[bitrateIndex - 1];
                // Layer field 1 is Layer III, which uses half the MPEG-1 frame here.
                samplesPerFrame = layer == 1 ? 576 : 1152;
                frameSize = (layer == 1 ? 72 : 144) * bitrate / sampleRate + padding;
            }
        }
        this.version = version;
        this.mimeType = MIME_TYPE_BY_LAYER[3 - layer];
        this.frameSize = frameSize;
        this.sampleRate = sampleRate;
        // Channel mode 3 is single channel; all other modes carry two.
        this.channels = ((header >>> 6) & 3) == 3 ? 1 : 2;
        this.bitrate = bitrate;
        this.samplesPerFrame = samplesPerFrame;
        return true;
    }
}
