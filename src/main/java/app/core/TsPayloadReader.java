/*
 * Reads an HEVC elementary stream carried in MPEG-TS payloads, splits it into NAL units and turns
 * them into samples on a TrackOutput. onResult must run first to create the output and the
 * PayloadState. onProgress then supplies the PES time, onFailure consumes payload bytes, and
 * onClose flushes the last sample. VPS, SPS and PPS are collected until all three are complete; a
 * Format is then emitted once and foundHeader stays true. SEI prefix and suffix units are
 * unescaped and queued to the CaptionSink's scheduler.
 */
package app.core;

import java.util.Collections;
import java.util.PriorityQueue;

public final class TsPayloadReader implements SessionListener {
    public final CaptionSink pipeline;
    /**
     * Three flags passed to findNalUnit on every call; onReady clears them.
     */
    public final boolean[] prefixFlags;
    public boolean foundHeader;
    /**
     * Running total of payload bytes sent to the output. Absolute NAL unit offsets are derived
     * from it.
     */
    public long bytesWritten;
    public final NalBuffer vps;
    public final NalBuffer sps;
    public final NalBuffer pps;
    public final NalBuffer seiPrefix;
    public final NalBuffer seiSuffix;
    public final BufferReader scratch;
    public PayloadState payloadState;
    public TrackOutput output;
    public long pesTimeUs;
    public String trackId;

    public TsPayloadReader(CaptionSink captionSink) {
        this.pipeline = captionSink;
        this.prefixFlags = new boolean[3];
        // Each buffer collects one HEVC NAL unit type: 32 VPS, 33 SPS, 34 PPS, 39 SEI prefix and
        // 40 SEI suffix.
        this.vps = new NalBuffer(32);
        this.sps = new NalBuffer(33);
        this.pps = new NalBuffer(34);
        this.seiPrefix = new NalBuffer(39);
        this.seiSuffix = new NalBuffer(40);
        // -Long.MAX_VALUE marks that no PES time has been seen yet. onReady restores it.
        this.pesTimeUs = -9223372036854775807L;
        this.scratch = new BufferReader();
    }

    @Override
    public final void onReady() {
        // Resets per-stream parsing state. foundHeader, output and trackId are left unchanged, so
        // a Format that was already emitted is not sent again.
        this.bytesWritten = 0;
        this.pesTimeUs = -9223372036854775807L;
        BrightnessPairFactory.clearPrefixFlags(this.prefixFlags);
        this.vps.reset();
        this.sps.reset();
        this.pps.reset();
        this.seiPrefix.reset();
        this.seiSuffix.reset();
        ChunkScheduler scheduler = this.pipeline.scheduler;
        // SEI messages still queued from before the seek are dropped, not emitted.
        ((PriorityQueue<?>) scheduler.chunks).clear();
        scheduler.lastChunk = null;
        PayloadState state = this.payloadState;
        if (state != null) {
            state.awaitingFirstSliceFlag = false;
            state.firstSlice = false;
            state.prefixUnit = false;
            state.readingSample = false;
            state.readingPrefix = false;
        }
    }

    /**
     * Ends the previous NAL unit when a new start code is found. i is the number of bytes from the
     * new unit to the end of the chunk, i2 the number of already-appended start-code bytes to
     * drop, and j the new unit's absolute offset.
     */
    public final void handleEndOfUnit(int i, int i2, long j, long j2) {
        int length;
        ChunkScheduler scheduler = this.pipeline.scheduler;
        PayloadState state = this.payloadState;
        boolean z = this.foundHeader;
        // A prefix run followed by a picture's first slice: the sample already began at the
        // prefix, so only its keyframe flag is taken from this slice.
        if (state.readingPrefix && state.firstSlice) {
            state.sampleIsKeyframe = state.keyframeUnit;
            state.readingPrefix = false;
        } else if (state.prefixUnit || state.firstSlice) {
            if (z && state.readingSample) {
                state.outputSample(i + ((int) (j - state.unitPosition)));
            }
            state.samplePosition = state.unitPosition;
            state.sampleTimeUs = state.unitTimeUs;
            state.sampleIsKeyframe = state.keyframeUnit;
            state.readingSample = true;
        }
        // Each parameter buffer first drops the trailing start-code bytes. The Format is built
        // only when all three buffers are complete.
        if (!this.foundHeader) {
            NalBuffer nalBuffer = this.vps;
            nalBuffer.rollback(i2);
            NalBuffer nalBuffer2 = this.sps;
            nalBuffer2.rollback(i2);
            NalBuffer nalBuffer3 = this.pps;
            nalBuffer3.rollback(i2);
            if (nalBuffer.complete && nalBuffer2.complete && nalBuffer3.complete) {
                String str = this.trackId;
                String codecs;
                int i3 = nalBuffer.length;
                // Concatenates VPS, SPS and PPS, in that order, into one initialization blob.
                byte[] bArr = new byte[(nalBuffer2.length + i3 + nalBuffer3.length)];
                System.arraycopy(nalBuffer.buffer, 0, bArr, 0, i3);
                System.arraycopy(nalBuffer2.buffer, 0, bArr, i3, nalBuffer2.length);
                System.arraycopy(nalBuffer3.buffer, 0, bArr, i3 + nalBuffer2.length, nalBuffer3.length);
                SpsInfo spsInfo = BrightnessPairFactory.parseSps(nalBuffer2.buffer, 3, nalBuffer2.length, null);
                ProfileInfo profileInfo = spsInfo.profile;
                // The codec string stays null when the SPS carries no profile info.
                if (profileInfo != null) {
                    codecs = Flags.buildCodecString(profileInfo.profileSpace, profileInfo.tierFlag, profileInfo.profileIdc, profileInfo.compatibilityFlags, profileInfo.constraintBytes, profileInfo.levelIdc);
                } else {
                    codecs = null;
                }
                WeatherConfig weatherConfig = new WeatherConfig();
                weatherConfig.id = str;
                weatherConfig.containerMimeType = MimeTypes.normalize("video/mp2t");
                weatherConfig.sampleMimeType = MimeTypes.normalize("video/hevc");
                weatherConfig.codecs = codecs;
                weatherConfig.width = spsInfo.width;
                weatherConfig.height = spsInfo.height;
                weatherConfig.decodedWidth = spsInfo.decodedWidth;
                weatherConfig.decodedHeight = spsInfo.decodedHeight;
                // The SPS stores bit depths minus 8. For example, a lumaBitDepthMinus8 of 2 gives
                // 10 bits.
                weatherConfig.colorInfo = new ColorInfo(spsInfo.colorSpace, spsInfo.colorRange, spsInfo.colorTransfer, null, spsInfo.lumaBitDepthMinus8 + 8, spsInfo.chromaBitDepthMinus8 + 8);
                weatherConfig.pixelRatio = spsInfo.pixelAspectRatio;
                weatherConfig.maxReorderSamples = spsInfo.maxNumReorderPics;
                // maxSubLayersMinus1 plus one gives the number of sub-layers.
                weatherConfig.maxSubLayers = spsInfo.maxSubLayersMinus1 + 1;
                weatherConfig.initializationData = Collections.singletonList(bArr);
                Format format = new Format(weatherConfig);
                this.output.format(format);
                int i4 = format.maxReorderSamples;
                // The Format must carry a known maxReorderSamples, because that value sets how
                // many chunks the caption scheduler keeps.
                StringUtils2.checkState(i4 != -1);
                scheduler.setMaxChunks(i4);
                // From here on, appendData and startNalUnit no longer feed or match the three
                // parameter buffers.
                this.foundHeader = true;
            }
        }
        NalBuffer nalBuffer4 = this.seiPrefix;
        // SEI units are handled whether or not the header has been found. Each is unescaped, its
        // first 5 bytes are skipped, and it is queued with PES time j2.
        boolean ended = nalBuffer4.rollback(i2);
        BufferReader bufferReader = this.scratch;
        if (ended) {
            length = BrightnessPairFactory.unescape(nalBuffer4.buffer, nalBuffer4.length);
            bufferReader.reset(nalBuffer4.buffer, length);
            bufferReader.skipBytes(5);
            scheduler.queue(j2, bufferReader);
        }
        NalBuffer nalBuffer5 = this.seiSuffix;
        if (nalBuffer5.rollback(i2)) {
            length = BrightnessPairFactory.unescape(nalBuffer5.buffer, nalBuffer5.length);
            bufferReader.reset(nalBuffer5.buffer, length);
            bufferReader.skipBytes(5);
            scheduler.queue(j2, bufferReader);
        }
    }

    @Override
    public final void onFailure(BufferReader bufferReader) {
        // getClass throws NullPointerException if onResult has not created the output yet.
        this.output.getClass();
        String str = Util.DEVICE_INFO;
        while (bufferReader.bytesLeft() > 0) {
            int i = bufferReader.position;
            int i2 = bufferReader.limit;
            byte[] bArr = bufferReader.data;
            // Position and limit are captured first. The whole remaining chunk is then counted and
            // handed to the output before the scan below reads bArr.
            this.bytesWritten += (long) bufferReader.bytesLeft();
            this.output.sampleData(bufferReader.bytesLeft(), bufferReader);
            int unitStart;
            int prefixLength;
            // Each start code splits the chunk: bytes before it complete the current unit, that
            // unit's end is handled, and a new unit starts.
            for (; i < i2; i = unitStart + prefixLength) {
                unitStart = BrightnessPairFactory.findNalUnit(bArr, i, i2, this.prefixFlags);
                // With no start code in the rest of the chunk, all of it goes to the current unit
                // and the method returns.
                if (unitStart == i2) {
                    appendData(bArr, i, i2);
                    return;
                }
                // Reads the HEVC nal_unit_type, which is bits 1 to 6 of the first header byte
                // after the 3-byte start code.
                int unitType = (bArr[unitStart + 3] & 126) >> 1;
                // A zero byte just before the code makes it a 4-byte start code. Moving unitStart
                // back keeps that byte out of the previous unit.
                if (unitStart > 0 && bArr[unitStart - 1] == (byte) 0) {
                    unitStart--;
                    prefixLength = 4;
                } else {
                    prefixLength = 3;
                }
                int gap = unitStart - i;
                if (gap > 0) {
                    appendData(bArr, i, unitStart);
                }
                int remaining = i2 - unitStart;
                // Absolute offset of the new unit: bytes written so far minus the bytes from
                // unitStart to the chunk end. For example, 5000 written with 300 remaining gives
                // 4700.
                long j = this.bytesWritten - ((long) remaining);
                // A negative gap means the start code began before i, in bytes that were already
                // appended. Its size is passed so the buffers can drop those bytes.
                handleEndOfUnit(remaining, gap < 0 ? -gap : 0, j, this.pesTimeUs);
                startNalUnit(remaining, unitType, j, this.pesTimeUs);
            }
        }
    }

    @Override
    public final void onProgress(int i, long j) {
        // Only the timestamp is kept. It tags every unit started after this call.
        this.pesTimeUs = j;
    }

    @Override
    public final void onResult(VideoSource videoSource, IdGenerator idGenerator) {
        // Generates a new id. The string id becomes the Format label and currentId selects the
        // output track.
        idGenerator.generateNewId2();
        idGenerator.checkIdGenerated();
        this.trackId = idGenerator.id;
        idGenerator.checkIdGenerated();
        TrackOutput track = videoSource.openStream(idGenerator.currentId, 2);
        this.output = track;
        this.payloadState = new PayloadState(track);
        this.pipeline.attach(videoSource, idGenerator);
    }

    @Override
    public final void onClose() {
        // Flushes the stream: ends the last unit at the current byte count, then starts a dummy
        // unit of type 48. Because 48 is at least 32 and not 40, any open sample is emitted.
        this.output.getClass();
        String str = Util.DEVICE_INFO;
        this.pipeline.scheduler.trimTo(0);
        handleEndOfUnit(0, 0, this.bytesWritten, this.pesTimeUs);
        startNalUnit(0, 48, this.bytesWritten, this.pesTimeUs);
    }

    /**
     * Feeds bytes of the current unit to the active buffers. For slice units it also looks for the
     * first-slice flag.
     */
    public final void appendData(byte[] bArr, int i, int i2) {
        PayloadState state = this.payloadState;
        if (state.awaitingFirstSliceFlag) {
            int i3 = state.bytesRead;
            // bytesRead counts this unit's bytes seen in earlier chunks. For example, if 1 byte
            // arrived earlier, the flag byte is at i+1.
            int i4 = (i + 2) - i3;
            if (i4 < i2) {
                // The top bit of the byte after the 2-byte NAL header is HEVC's
                // first_slice_segment_in_pic_flag.
                state.firstSlice = (bArr[i4] & 128) != 0;
                state.awaitingFirstSliceFlag = false;
            } else {
                // The flag byte is not in this chunk yet, so the bytes seen so far are recorded to
                // locate it in the next chunk.
                state.bytesRead = i3 + (i2 - i);
            }
        }
        if (!this.foundHeader) {
            this.vps.append(bArr, i, i2);
            this.sps.append(bArr, i, i2);
            this.pps.append(bArr, i, i2);
        }
        this.seiPrefix.append(bArr, i, i2);
        this.seiSuffix.append(bArr, i, i2);
    }

    /**
     * Resets per-unit state for a unit of type i2 starting at absolute offset j, stamped with PES
     * time j2.
     */
    public final void startNalUnit(int i, int i2, long j, long j2) {
        boolean z2 = true;
        PayloadState state = this.payloadState;
        boolean z3 = this.foundHeader;
        state.firstSlice = false;
        state.prefixUnit = false;
        state.unitTimeUs = j2;
        state.bytesRead = 0;
        state.unitPosition = j;
        // Any non-VCL unit (type 32 or higher) other than an SEI suffix (40) closes the open
        // sample, unless a prefix run has already begun.
        if (i2 >= 32 && i2 != 40) {
            if (state.readingSample && !state.readingPrefix) {
                if (z3) {
                    state.outputSample(i);
                }
                state.readingSample = false;
            }
            // VPS, SPS, PPS, AUD (32 to 35) and SEI prefix (39) start or continue a prefix run.
            // prefixUnit is true only for the first unit of the run.
            if ((32 <= i2 && i2 <= 35) || i2 == 39) {
                state.prefixUnit = !state.readingPrefix;
                state.readingPrefix = true;
            }
        }
        // Types 16 to 21 are HEVC IRAP pictures, so they are marked as keyframes.
        if (i2 < 16 || i2 > 21) {
            z2 = false;
        }
        state.keyframeUnit = z2;
        // Only slice units (type 9 or lower, or IRAP) need appendData to read the first-slice
        // flag.
        state.awaitingFirstSliceFlag = state.keyframeUnit || i2 <= 9;
        if (!this.foundHeader) {
            this.vps.matchType(i2);
            this.sps.matchType(i2);
            this.pps.matchType(i2);
        }
        this.seiPrefix.matchType(i2);
        this.seiSuffix.matchType(i2);
    }
}
