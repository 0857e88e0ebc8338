/*
 * A FLAC stream's STREAMINFO block (block and frame sizes, sample rate, channels, bit depth, total
 * samples) and, once read, its seek table; gives the track's format.
 */
package app.core;

import java.util.Collections;

public final class FrameHeader {
    public final int minBlockSize;
    public final int maxBlockSize;
    public final int minFrameSize;
    public final int maxFrameSize;
    public final int sampleRate;
    public final int channels;
    public final int bitsPerSample;
    public final long totalSamples;
    /** Seek points from the SEEKTABLE block: sample numbers and byte offsets from the first frame. */
    public long[] seekSamples;
    public long[] seekOffsets;

    /** Reads the 34-byte STREAMINFO block at offset. */
    public FrameHeader(byte[] data, int offset) {
        BitReader bits = new BitReader(data, data.length);
        bits.setBitPosition(offset * 8);
        this.minBlockSize = bits.readBits(16);
        this.maxBlockSize = bits.readBits(16);
        this.minFrameSize = bits.readBits(24);
        this.maxFrameSize = bits.readBits(24);
        this.sampleRate = bits.readBits(20);
        this.channels = bits.readBits(3) + 1;
        this.bitsPerSample = bits.readBits(5) + 1;
        this.totalSamples = ((long) bits.readBits(4) << 32) | (bits.readBits(16) & 0xFFFFL) << 16 | (bits.readBits(16) & 0xFFFFL);
    }

    /** Keeps the seek points of a SEEKTABLE metadata block (from its 4-byte block header on). */
    public void readSeekTable(BufferReader block) {
        block.skipBytes(1);
        int count = block.readUnsignedInt24() / 18;
        this.seekSamples = new long[count];
        this.seekOffsets = new long[count];
        int kept = 0;
        for (int i = 0; i < count; i++) {
            long sample = block.readLong();
            long offset = block.readLong();
            block.skipBytes(2);
            // Placeholder points have all bits of the sample number set.
            if (sample != -1L) {
                this.seekSamples[kept] = sample;
                this.seekOffsets[kept] = offset;
                kept++;
            }
        }
        this.seekSamples = java.util.Arrays.copyOf(this.seekSamples, kept);
        this.seekOffsets = java.util.Arrays.copyOf(this.seekOffsets, kept);
    }

    public long durationUs() {
        return this.totalSamples == 0 ? -9223372036854775807L : this.totalSamples * 1000000L / this.sampleRate;
    }

    /** The track's format; streamMarkerAndInfo ("fLaC" and the STREAMINFO block) is its initialization data. */
    public WeatherConfig toFormat(byte[] streamMarkerAndInfo) {
        WeatherConfig format = new WeatherConfig();
        format.sampleMimeType = MimeTypes.normalize("audio/flac");
        format.maxInputSize = this.maxFrameSize > 0 ? this.maxFrameSize : -1;
        format.channelCount = this.channels;
        format.sampleRate = this.sampleRate;
        format.initializationData = Collections.singletonList(streamMarkerAndInfo);
        return format;
    }

    /**
     * The samples in the FLAC frame whose header starts data (0xFF 0xF8/0xF9), or -1 when it is no
     * frame.
     */
    public static int frameBlockSize(byte[] data, int length) {
        if (length < 4 || (data[0] & 0xFF) != 0xFF || (data[1] & 0xFE) != 0xF8) {
            return -1;
        }
        int code = (data[2] & 0xFF) >> 4;
        if (code == 1) {
            return 192;
        } else if (code >= 2 && code <= 5) {
            return 576 << (code - 2);
        } else if (code >= 8) {
            return 256 << (code - 8);
        } else if (code == 6 || code == 7) {
            // The block size follows the UTF-8 coded frame or sample number.
            int at = 4;
            int first = data[at] & 0xFF;
            int extra = 0;
            while (extra < 7 && (first & (0x80 >> extra)) != 0) {
                extra++;
            }
            at += Math.max(1, extra);
            if (code == 6) {
                return at < length ? (data[at] & 0xFF) + 1 : -1;
            }
            return at + 1 < length ? (((data[at] & 0xFF) << 8) | (data[at + 1] & 0xFF)) + 1 : -1;
        }
        return -1;
    }
}
