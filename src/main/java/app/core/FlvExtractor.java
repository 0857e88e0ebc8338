/*
 * FLV extractor: after the file header, each tag is read whole; AAC audio tags and H.264 video tags
 * become samples of an audio and a video track (the video's NAL units with start codes), and the
 * onMetaData script tag gives the duration and, when the file has one, the key frame index that
 * makes it seekable.
 */
package app.core;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class FlvExtractor implements StreamExtractor {
    private static final int STATE_HEADER = 0;
    private static final int STATE_TAG = 1;

    public final BufferReader header = new BufferReader(11);
    public final BufferReader tagData = new BufferReader();
    public final Amf0Decoder metadata = new Amf0Decoder(null);
    public VideoSource output;
    public TrackOutput audioOutput;
    public TrackOutput videoOutput;
    public boolean audioFormatSent;
    public boolean videoFormatSent;
    public boolean seekMapSent;
    /** Bytes in each video NAL unit's length field. */
    public int nalLengthSize = 4;
    public int state;

    @Override
    public boolean sniff(StreamInput input) {
        byte[] head = new byte[13];
        if (!input.tryPeekFully(head, 0, head.length, true)) {
            return false;
        }
        // "FLV", version, flags with only the audio and video bits, a data offset of at least the
        // header, and a first previous-tag size of zero.
        int dataOffset = PesReader.readInt32(head, 5);
        return head[0] == 'F' && head[1] == 'L' && head[2] == 'V' && (head[4] & 0xFA) == 0 && dataOffset == 9
                && PesReader.readInt32(head, 9) == 0;
    }

    @Override
    public void init(VideoSource output) {
        this.output = output;
    }

    @Override
    public void seek(long position, long timeUs) {
        // Position 0 reads the file header again; any other position is a tag's start.
        this.state = position == 0 ? STATE_HEADER : STATE_TAG;
    }

    @Override
    public int read(StreamInput input, Timestamp seekPosition) throws IOException {
        if (this.state == STATE_HEADER) {
            byte[] fileHeader = new byte[13];
            if (!input.tryReadFully(fileHeader, 0, fileHeader.length, true)) {
                return -1;
            }
            if (this.audioOutput == null && this.videoOutput == null) {
                if ((fileHeader[4] & 4) != 0) {
                    this.audioOutput = this.output.openStream(8, 1);
                }
                if ((fileHeader[4] & 1) != 0) {
                    this.videoOutput = this.output.openStream(9, 2);
                }
                this.output.release();
            }
            this.state = STATE_TAG;
            return 0;
        }
        BufferReader header = this.header;
        if (!input.tryReadFully(header.data, 0, 11, true)) {
            return -1;
        }
        header.reset(11);
        int tagType = header.readUnsignedByte() & 0x1F;
        int dataSize = header.readUnsignedInt24();
        long timestampMs = header.readUnsignedInt24() | ((long) header.readUnsignedByte() << 24);
        long timeUs = timestampMs * 1000L;
        this.tagData.reset(dataSize);
        input.readFully(this.tagData.data, 0, dataSize);
        // The previous-tag size that follows each tag.
        if (!input.skipOptionally(4, true)) {
            return -1;
        }
        if (tagType == 18) {
            this.metadata.parse(this.tagData);
            return 0;
        }
        if (!this.seekMapSent) {
            this.seekMapSent = true;
            this.output.attach(seekMap());
        }
        if (tagType == 8 && this.audioOutput != null && dataSize > 1) {
            readAudio(this.tagData, timeUs);
        } else if (tagType == 9 && this.videoOutput != null && dataSize > 4) {
            readVideo(this.tagData, timeUs);
        }
        return 0;
    }

    /** An AAC tag: the AudioSpecificConfig gives the format, a raw frame is one sample. */
    private void readAudio(BufferReader data, long timeUs) throws ParserException {
        int soundFormat = data.readUnsignedByte() >> 4;
        if (soundFormat != 10) {
            return;
        }
        int packetType = data.readUnsignedByte();
        int size = data.bytesLeft();
        if (packetType == 0) {
            if (this.audioFormatSent || size < 2) {
                return;
            }
            byte[] config = new byte[size];
            data.readBytes(config, 0, size);
            BitReader bits = new BitReader(config, size);
            int objectType = bits.readBits(5);
            int frequencyIndex = bits.readBits(4);
            int sampleRate = frequencyIndex == 15 ? bits.readBits(24) : frequencyIndex < AAC_RATES.length ? AAC_RATES[frequencyIndex] : -1;
            int channelConfig = bits.readBits(4);
            WeatherConfig format = new WeatherConfig();
            format.id = "8";
            format.containerMimeType = MimeTypes.normalize("video/x-flv");
            format.sampleMimeType = MimeTypes.normalize("audio/mp4a-latm");
            format.codecs = "mp4a.40." + objectType;
            format.sampleRate = sampleRate;
            format.channelCount = channelConfig == 7 ? 8 : channelConfig;
            format.initializationData = java.util.Collections.singletonList(config);
            this.audioOutput.format(new Format(format));
            this.audioFormatSent = true;
        } else if (this.audioFormatSent) {
            this.audioOutput.sampleData(data, size, 0);
            this.audioOutput.sampleMetadata(timeUs, 1, size, 0, null);
        }
    }

    /** An H.264 tag: the decoder configuration record gives the format, NAL units one sample. */
    private void readVideo(BufferReader data, long timeUs) throws ParserException {
        int flags = data.readUnsignedByte();
        int frameType = flags >> 4;
        if ((flags & 0x0F) != 7) {
            return;
        }
        int packetType = data.readUnsignedByte();
        // The composition time offset: a signed 24-bit count of milliseconds.
        int compositionTimeMs = (data.readUnsignedInt24() << 8) >> 8;
        if (packetType == 0) {
            if (this.videoFormatSent || data.bytesLeft() < 7) {
                return;
            }
            data.skipBytes(4);
            this.nalLengthSize = (data.readUnsignedByte() & 3) + 1;
            List initializationData = new ArrayList();
            int spsCount = data.readUnsignedByte() & 0x1F;
            byte[] sps = null;
            for (int i = 0; i < spsCount; i++) {
                byte[] unit = readParameterSet(data);
                initializationData.add(unit);
                if (sps == null) {
                    sps = unit;
                }
            }
            int ppsCount = data.readUnsignedByte();
            for (int i = 0; i < ppsCount; i++) {
                initializationData.add(readParameterSet(data));
            }
            if (sps == null) {
                throw ParserException.create("FLV AVC record without a sequence parameter set");
            }
            int[] size = BrightnessPairFactory.parseH264Size(sps, 4, sps.length);
            WeatherConfig format = new WeatherConfig();
            format.id = "9";
            format.containerMimeType = MimeTypes.normalize("video/x-flv");
            format.sampleMimeType = MimeTypes.normalize("video/avc");
            format.codecs = String.format("avc1.%02X%02X%02X", sps[5], sps[6], sps[7]);
            format.width = size[0];
            format.height = size[1];
            format.initializationData = initializationData;
            this.videoOutput.format(new Format(format));
            this.videoFormatSent = true;
        } else if (packetType == 1 && this.videoFormatSent) {
            // Each length-prefixed NAL unit is written behind a four-byte start code.
            BufferReader startCode = new BufferReader(new byte[] {0, 0, 0, 1}, 4);
            int sampleSize = 0;
            while (data.bytesLeft() > this.nalLengthSize) {
                int length = 0;
                for (int i = 0; i < this.nalLengthSize; i++) {
                    length = (length << 8) | data.readUnsignedByte();
                }
                length = Math.min(length, data.bytesLeft());
                startCode.setPosition(0);
                this.videoOutput.sampleData(startCode, 4, 0);
                this.videoOutput.sampleData(data, length, 0);
                sampleSize += 4 + length;
            }
            this.videoOutput.sampleMetadata(timeUs + compositionTimeMs * 1000L, frameType == 1 ? 1 : 0, sampleSize, 0, null);
        }
    }

    /** One parameter set of the record, with a start code in front. */
    private static byte[] readParameterSet(BufferReader data) {
        int length = data.readUnsignedShort();
        byte[] unit = new byte[4 + length];
        unit[3] = 1;
        data.readBytes(unit, 4, length);
        return unit;
    }

    /** The key frame index of the metadata, or an unseekable map with its duration. */
    private PlaybackSource seekMap() {
        final long durationUs = this.metadata.duration;
        final long[] times = this.metadata.timestamps;
        final long[] positions = this.metadata.offsets;
        if (times == null || times.length == 0) {
            return new SegmentedSeekMap(durationUs);
        }
        return new PlaybackSource() {
            @Override
            public long getDurationUs() {
                return durationUs;
            }

            @Override
            public boolean isPlaying() {
                return true;
            }

            @Override
            public ItemPair open(long timeUs) {
                // The last key frame at or before the time (the first when it is earlier).
                int index = 0;
                while (index + 1 < times.length && times[index + 1] <= timeUs) {
                    index++;
                }
                MediaPosition point = new MediaPosition(times[index], positions[index]);
                return new ItemPair(point, point);
            }
        };
    }

    @Override
    public void release() {
    }

    private static final int[] AAC_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};
}
