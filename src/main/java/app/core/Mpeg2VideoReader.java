/*
 * Splits an MPEG-2 video elementary stream into samples and reads the track format from its
 * sequence header. onResult must run first so that formatId and trackOutput are set. Consecutive
 * chunks then arrive through onFailure, onProgress supplies the timestamp for the next picture,
 * onReady clears all parsing state, and onClose emits the last open sample. Start codes are
 * located with BrightnessPairFactory.findStartCode. Bytes before the format is known are collected
 * in sequenceHeaderBuffer, and user-data units pass through userDataReader to captionReader.
 */
package app.core;

import android.util.Pair;

import java.util.Arrays;
import java.util.Collections;

public final class Mpeg2VideoReader implements SessionListener {
    /**
     * Indexed by the header's frame-rate code minus one, so code 1 gives 23.976 and code 8 gives
     * 60 frames per second.
     */
    public static final double[] FRAME_RATES = {23.976023976023978d, 24.0d, 25.0d, 29.97002997002997d, 30.0d, 50.0d, 59.94005994005994d, 60.0d};
    /**
     * Running count of all bytes received; sample sizes and positions are differences within this
     * count.
     */
    public long bytesRead;
    public final CaptionSink captionReader;
    /**
     * Timestamp in microseconds of the sample being collected, or the -9223372036854775807
     * sentinel while none is known.
     */
    public long currentPtsUs;
    public long frameDurationUs;
    public String formatId;
    /**
     * Set when start code 184 appears inside the current sample, and passed as flag value 1 when
     * that sample is emitted.
     */
    public boolean gopHeaderSeen;
    /**
     * Value of bytesRead at the start code that opened the current sample.
     */
    public long lastPictureStart;
    public final String trackName;
    public final BufferReader userDataBuffer;
    public final NalBuffer userDataReader;
    /**
     * Time from onProgress waiting for the next sample start; the sentinel means none was
     * supplied.
     */
    public long pendingTimeUs = -9223372036854775807L;
    /**
     * Prefix-matching state that findStartCode keeps between calls, so a 00 00 01 prefix split
     * across chunks is still found.
     */
    public final boolean[] seenStartCodes = new boolean[4];
    public final SequenceHeaderBuffer sequenceHeaderBuffer = new SequenceHeaderBuffer();

    public Mpeg2VideoReader(CaptionSink captionSink, String str) {
        this.captionReader = captionSink;
        this.trackName = str;
        this.sequenceHeaderBuffer.data = new byte[128];
        // Without a caption sink, no user-data buffers exist, and onFailure skips that path
        // through its null checks.
        if (captionSink != null) {
            this.userDataReader = new NalBuffer(178);
            this.userDataBuffer = new BufferReader();
        } else {
            this.userDataReader = null;
            this.userDataBuffer = null;
        }
        this.currentPtsUs = -9223372036854775807L;
    }

    @Override // app.core.SessionListener
    public final void onReady() {
        // Clears the partial-prefix state, so bytes from before the reset cannot complete a start
        // code.
        BrightnessPairFactory.clearFlags(this.seenStartCodes);
        SequenceHeaderBuffer sequenceHeaderBuffer = this.sequenceHeaderBuffer;
        sequenceHeaderBuffer.started = false;
        sequenceHeaderBuffer.length = 0;
        sequenceHeaderBuffer.offset = 0;
        NalBuffer nalBuffer = this.userDataReader;
        if (nalBuffer != null) {
            nalBuffer.reset();
        }
        this.bytesRead = 0L;
        this.ptsAssigned = false;
        this.pendingTimeUs = -9223372036854775807L;
        this.currentPtsUs = -9223372036854775807L;
    }

    /**
     * False until the first sample start receives a timestamp, so the very first picture or
     * sequence header always opens a sample.
     */
    public boolean ptsAssigned;

    @Override // app.core.SessionListener
    public final void onFailure(BufferReader bufferReader) {
        // Requires onResult to have run; a null trackOutput throws here.
        TrackOutput trackOutput = this.trackOutput;
        trackOutput.getClass();
        int i = bufferReader.position;
        int i2 = bufferReader.limit;
        byte[] bArr = bufferReader.data;
        // The whole chunk is counted before scanning, so a start code's absolute position is
        // bytesRead minus the bytes that follow it.
        this.bytesRead += (long) bufferReader.bytesLeft();
        this.trackOutput.sampleData(bufferReader.bytesLeft(), bufferReader);
        while (true) {
            int iFindStartCode = BrightnessPairFactory.findStartCode(bArr, i, i2, this.seenStartCodes);
            SequenceHeaderBuffer sequenceHeaderBuffer = this.sequenceHeaderBuffer;
            NalBuffer nalBuffer = this.userDataReader;
            // No further start code in this chunk: the rest is kept by whichever buffers are still
            // collecting, and the next chunk continues the scan.
            if (iFindStartCode == i2) {
                if (!this.formatParsed) {
                    sequenceHeaderBuffer.append(bArr, i, i2);
                }
                if (nalBuffer != null) {
                    nalBuffer.append(bArr, i, i2);
                    return;
                }
                return;
            }
            byte[] bArr2 = bufferReader.data;
            int i3 = iFindStartCode + 3;
            int i4 = bArr2[i3] & 255;
            // i5 is the gap between the scan position and the prefix; it is negative when part of
            // the prefix came in an earlier chunk and was already appended.
            int i5 = iFindStartCode - i;
            if (!this.formatParsed) {
                if (i5 > 0) {
                    sequenceHeaderBuffer.append(bArr, i, iFindStartCode);
                }
                // Prefix bytes already copied are trimmed, so the collected header ends exactly
                // before this start code.
                int i6 = i5 < 0 ? -i5 : 0;
                if (sequenceHeaderBuffer.started) {
                    sequenceHeaderBuffer.length -= i6;
                    int i7 = sequenceHeaderBuffer.offset;
                    // A 181 start code right after the header is kept: its position is stored in
                    // offset and its prefix is appended, so the header and its first extension
                    // form one block. Any other start code ends collection.
                    if (i7 == 0 && i4 == 181) {
                        sequenceHeaderBuffer.offset = sequenceHeaderBuffer.length;
                        sequenceHeaderBuffer.append(SequenceHeaderBuffer.START_CODE, 0, 3);
                    } else {
                        sequenceHeaderBuffer.started = false;
                        String str = this.formatId;
                        str.getClass();
                        // Bytes 4-6 hold the 12-bit width and height, and byte 7 holds the aspect
                        // code in its high nibble and the rate code in its low nibble. Example:
                        // bytes 2D 02 40 give width 0x2D0 = 720 and height 0x240 = 576.
                        byte[] bArrCopyOf = Arrays.copyOf(sequenceHeaderBuffer.data, sequenceHeaderBuffer.length);
                        int i8 = bArrCopyOf[4] & 255;
                        int i9 = bArrCopyOf[5];
                        int i10 = bArrCopyOf[6] & 255;
                        int i11 = ((i9 & 255) >> 4) | (i8 << 4);
                        int i12 = ((i9 & 15) << 8) | i10;
                        int i13 = (bArrCopyOf[7] & 240) >> 4;
                        float f = 1.0f;
                        // Aspect codes 2, 3 and 4 stand for display ratios 4:3, 16:9 and 2.21:1,
                        // converted to a pixel ratio with height over width. Example: 720x576 with
                        // code 2 gives 576*4/(720*3) ≈ 1.067. Other codes keep 1.0.
                        if (i13 != 2) {
                            if (i13 != 3) {
                                if (i13 == 4) {
                                    f = (float) (i12 * 121) / (i11 * 100);
                                }
                            } else {
                                f = (float) (i12 * 16) / (i11 * 9);
                            }
                        } else {
                            f = (float) (i12 * 4) / (i11 * 3);
                        }
                        WeatherConfig weatherConfig = new WeatherConfig();
                        weatherConfig.id = str;
                        weatherConfig.containerMimeType = MimeTypes.normalize(this.trackName);
                        weatherConfig.sampleMimeType = MimeTypes.normalize("video/mpeg2");
                        weatherConfig.width = i11;
                        weatherConfig.height = i12;
                        weatherConfig.pixelRatio = f;
                        weatherConfig.initializationData = Collections.singletonList(bArrCopyOf);
                        Format format = new Format(weatherConfig);
                        long j = 0;
                        // Duration is 1,000,000 µs divided by the rate, which is scaled by
                        // (n+1)/(d+1) from the extension byte when n and d differ. Code 4 gives
                        // 29.97 fps and 33,366 µs; n=1, d=0 doubles the rate and gives 16,683 µs.
                        // An out-of-range code leaves 0.
                        int i14 = (bArrCopyOf[7] & 15) - 1;
                        if (i14 >= 0 && i14 < FRAME_RATES.length) {
                            double d = FRAME_RATES[i14];
                            byte b = bArrCopyOf[i7 + 9];
                            int i15 = (b & 96) >> 5;
                            int i16 = b & 31;
                            if (i15 != i16) {
                                d *= (i15 + 1.0d) / (i16 + 1);
                            }
                            j = (long) (1000000.0d / d);
                        }
                        Pair pair = Pair.create(format, j);
                        trackOutput.format((Format) pair.first);
                        this.frameDurationUs = (Long) pair.second;
                        // Once set, no header bytes are collected any more, so later sequence
                        // headers leave the format unchanged.
                        this.formatParsed = true;
                    }
                } else {
                    // Only start code 179 begins collection. The prefix is appended and the scan
                    // resumes at the value byte, so a started buffer holds complete start codes
                    // followed by their payload.
                    if (i4 == 179) {
                        sequenceHeaderBuffer.started = true;
                    }
                    sequenceHeaderBuffer.append(SequenceHeaderBuffer.START_CODE, 0, 3);
                }
            }
            // Bytes before the start code close the open user-data unit; when the prefix was
            // partly appended earlier, rollback is given that byte count.
            if (nalBuffer != null) {
                if (i5 > 0) {
                    nalBuffer.append(bArr, i, iFindStartCode);
                    i5 = 0;
                } else {
                    i5 = -i5;
                }
                // For a finished unit, the length from unescapedLength bounds the view in
                // userDataBuffer, which captionReader consumes with the current sample's
                // timestamp.
                if (nalBuffer.rollback(i5)) {
                    int iUnescapedLength = BrightnessPairFactory.unescapedLength(nalBuffer.buffer, nalBuffer.length);
                    String str2 = Util.DEVICE_INFO;
                    CaptionSink captionSink = this.captionReader;
                    byte[] bArr3 = nalBuffer.buffer;
                    BufferReader bufferReader2 = this.userDataBuffer;
                    bufferReader2.reset(bArr3, iUnescapedLength);
                    captionSink.consume(this.currentPtsUs, bufferReader2);
                }
                // A new user-data unit is opened only for start code 178.
                if (i4 == 178) {
                    byte[] bArr4 = bufferReader.data;
                    if (bArr4[iFindStartCode + 2] == 1) {
                        nalBuffer.matchType(i4);
                    }
                }
            }
            // Start codes 0 and 179 both end the open sample; 184 only sets the flag, and every
            // other code stays inside the current sample.
            if (i4 != 0 && i4 != 179) {
                if (i4 == 184) {
                    this.gopHeaderSeen = true;
                }
            } else {
                int i17 = i2 - iFindStartCode;
                // The finished sample goes out with its timestamp, flag, size bytesRead -
                // lastPictureStart - i17, and i17 bytes after it. Nothing is emitted before the
                // format is known or while the timestamp is unset.
                if (this.pendingPicture && this.formatParsed) {
                    long j2 = this.currentPtsUs;
                    if (j2 != -9223372036854775807L) {
                        this.trackOutput.sampleMetadata(j2, this.gopHeaderSeen ? 1 : 0, ((int) (this.bytesRead - this.lastPictureStart)) - i17, i17, null);
                    }
                }
                // A sample opens only at the first start code or after a picture. So a 179 header
                // followed by picture code 0 forms one sample: the header opens it, and the
                // picture, finding pendingPicture false, only sets the flag.
                if (!this.ptsAssigned || this.pendingPicture) {
                    this.lastPictureStart = this.bytesRead - ((long) i17);
                    long j3 = this.pendingTimeUs;
                    // Without an onProgress time, the previous timestamp plus frameDurationUs is
                    // used, e.g. 1,000,000 + 33,366 = 1,033,366 µs; with neither known, it stays
                    // unset.
                    if (j3 == -9223372036854775807L) {
                        j3 = this.currentPtsUs;
                        if (j3 != -9223372036854775807L) {
                            j3 += this.frameDurationUs;
                        }
                    }
                    this.currentPtsUs = j3;
                    this.gopHeaderSeen = false;
                    this.pendingTimeUs = -9223372036854775807L;
                    this.ptsAssigned = true;
                }
                this.pendingPicture = i4 == 0;
            }
            i = i3;
        }
    }

    public boolean pendingPicture;

    public boolean formatParsed;

    public TrackOutput trackOutput;

    @Override // app.core.SessionListener
    public final void onProgress(int i, long j) {
        // The time is held until the next sample start takes it; the int argument is ignored.
        this.pendingTimeUs = j;
    }

    @Override // app.core.SessionListener
    public final void onResult(VideoSource videoSource, IdGenerator idGenerator) {
        idGenerator.generateNewId2();
        idGenerator.checkIdGenerated();
        this.formatId = idGenerator.id;
        idGenerator.checkIdGenerated();
        this.trackOutput = videoSource.openStream(idGenerator.currentId, 2);
        CaptionSink captionSink = this.captionReader;
        if (captionSink != null) {
            captionSink.init(videoSource, idGenerator);
        }
    }

    @Override // app.core.SessionListener
    public final void onClose() {
        TrackOutput trackOutput = this.trackOutput;
        trackOutput.getClass();
        long j = this.currentPtsUs;
        // The last sample has no following start code, so everything from lastPictureStart to the
        // end is emitted with no bytes after it.
        if (j != -9223372036854775807L) {
            this.trackOutput.sampleMetadata(j, this.gopHeaderSeen ? 1 : 0, (int) (this.bytesRead - this.lastPictureStart), 0, null);
        }
    }
}
