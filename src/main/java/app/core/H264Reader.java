/*
 * Reads an H.264 elementary stream carried in MPEG-TS payloads: finds the NAL units, collects the
 * first SPS and PPS for the track's format, and makes each access unit (from an access unit
 * delimiter, or parameter sets after a picture, to the next) one sample with its PES time; IDR
 * pictures make key frames.
 */
package app.core;

import java.util.ArrayList;
import java.util.List;

public final class H264Reader implements SessionListener {
    public final String containerMimeType;
    public final NalBuffer sps = new NalBuffer(7);
    public final NalBuffer pps = new NalBuffer(8);
    public final boolean[] prefixFlags = new boolean[3];
    public TrackOutput output;
    public String formatId;
    public boolean formatSent;
    /** Bytes of the stream given to the output so far. */
    public long totalBytes;
    public long pesTimeUs = -9223372036854775807L;
    public boolean sampleOpen;
    public boolean sampleHasPicture;
    public boolean sampleIsKeyFrame;
    public long samplePosition;
    public long sampleTimeUs;

    public H264Reader(String containerMimeType) {
        this.containerMimeType = containerMimeType;
    }

    @Override
    public void onReady() {
        BrightnessPairFactory.clearPrefixFlags(this.prefixFlags);
        this.sps.reset();
        this.pps.reset();
        this.totalBytes = 0;
        this.pesTimeUs = -9223372036854775807L;
        this.sampleOpen = false;
    }

    @Override
    public void onResult(VideoSource session, IdGenerator idGenerator) {
        idGenerator.generateNewId2();
        idGenerator.checkIdGenerated();
        this.formatId = idGenerator.id;
        this.output = session.openStream(idGenerator.currentId, 2);
    }

    @Override
    public void onProgress(int flags, long timeUs) {
        this.pesTimeUs = timeUs;
    }

    @Override
    public void onFailure(BufferReader data) {
        int offset = data.position;
        int limit = data.limit;
        byte[] bytes = data.data;
        this.totalBytes += data.bytesLeft();
        this.output.sampleData(data, data.bytesLeft(), 0);
        while (true) {
            int nalOffset = BrightnessPairFactory.findNalUnit(bytes, offset, limit, this.prefixFlags);
            if (nalOffset == limit) {
                appendToParameterSets(bytes, offset, limit);
                return;
            }
            int nalType = bytes[nalOffset + 3] & 0x1F;
            int lengthToNal = nalOffset - offset;
            if (lengthToNal > 0) {
                appendToParameterSets(bytes, offset, nalOffset);
            }
            int bytesAfter = limit - nalOffset;
            // A start code partly in the previous chunk was already appended: take it off again.
            endNalUnit(lengthToNal < 0 ? -lengthToNal : 0);
            startNalUnit(this.totalBytes - bytesAfter, nalType, bytesAfter);
            offset = nalOffset + 3;
        }
    }

    @Override
    public void onClose() {
        if (this.sampleOpen && this.sampleHasPicture) {
            outputSample(this.totalBytes, 0);
        }
        this.sampleOpen = false;
    }

    private void appendToParameterSets(byte[] data, int from, int to) {
        if (!this.formatSent) {
            this.sps.append(data, from, to);
            this.pps.append(data, from, to);
        }
    }

    private void endNalUnit(int discard) {
        if (this.formatSent) {
            return;
        }
        this.sps.rollback(discard);
        this.pps.rollback(discard);
        if (this.sps.complete && this.pps.complete) {
            byte[] spsUnit = java.util.Arrays.copyOf(this.sps.buffer, this.sps.length);
            byte[] ppsUnit = java.util.Arrays.copyOf(this.pps.buffer, this.pps.length);
            int[] size = BrightnessPairFactory.parseH264Size(spsUnit, 3, spsUnit.length);
            List initializationData = new ArrayList();
            initializationData.add(spsUnit);
            initializationData.add(ppsUnit);
            WeatherConfig format = new WeatherConfig();
            format.id = this.formatId;
            format.containerMimeType = MimeTypes.normalize(this.containerMimeType);
            format.sampleMimeType = MimeTypes.normalize("video/avc");
            format.codecs = String.format("avc1.%02X%02X%02X", spsUnit[4], spsUnit[5], spsUnit[6]);
            format.width = size[0];
            format.height = size[1];
            format.initializationData = initializationData;
            this.output.format(new Format(format));
            this.formatSent = true;
        }
    }

    /** A NAL unit of type nalType starts at position; bytesAfter bytes of the chunk follow it. */
    private void startNalUnit(long position, int nalType, int bytesAfter) {
        boolean picture = nalType == 1 || nalType == 5;
        // An access unit delimiter, or a parameter set or SEI after a picture, starts the next unit.
        boolean boundary = nalType == 9 || (this.sampleHasPicture && (nalType == 6 || nalType == 7 || nalType == 8));
        if (boundary || (picture && !this.sampleOpen)) {
            if (this.sampleOpen && this.sampleHasPicture) {
                outputSample(position, bytesAfter);
            }
            this.sampleOpen = true;
            this.sampleHasPicture = false;
            this.sampleIsKeyFrame = false;
            this.samplePosition = position;
            this.sampleTimeUs = this.pesTimeUs;
            this.pesTimeUs = -9223372036854775807L;
        }
        if (picture) {
            this.sampleHasPicture = true;
            this.sampleIsKeyFrame |= nalType == 5;
        }
        if (!this.formatSent) {
            this.sps.matchType(nalType);
            this.pps.matchType(nalType);
        }
    }

    private void outputSample(long end, int bytesAfter) {
        if (!this.formatSent || this.sampleTimeUs == -9223372036854775807L) {
            return;
        }
        this.output.sampleMetadata(this.sampleTimeUs, this.sampleIsKeyFrame ? 1 : 0, (int) (end - this.samplePosition), bytesAfter, null);
    }
}
