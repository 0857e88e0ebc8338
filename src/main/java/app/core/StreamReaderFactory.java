/*
 * Makes the payload reader for each elementary stream type a transport stream's program map
 * lists: MPEG-2 video (2), MPEG audio (3, 4), AAC in ADTS (15), H.264 (27), H.265 (36) and AC-4
 * (172), each through a PES reader; the MPEG-2 and H.265 readers with a caption sink for the caption
 * formats asked for.
 * Types it has no reader for give null, and their packets are dropped.
 */
package app.core;

import java.util.List;

public final class StreamReaderFactory {
    public final int flags;
    public final List closedCaptionFormats;

    public StreamReaderFactory(int flags, List closedCaptionFormats) {
        this.flags = flags;
        this.closedCaptionFormats = closedCaptionFormats;
    }

    public PayloadReader createReader(int streamType, EsInfo esInfo) {
        switch (streamType) {
            case 2:
                return new PesPacketReader(new Mpeg2VideoReader(new CaptionSink(this.closedCaptionFormats, this.flags), "video/mp2t"));
            case 3:
            case 4:
                return new PesPacketReader(new Mp3ElementaryReader(0, esInfo.language, "video/mp2t"));
            case 15:
                return new PesPacketReader(new AudioReader(new AacStreamReader(false, esInfo.language, 0, "video/mp2t"), null));
            case 27:
                return new PesPacketReader(new H264Reader("video/mp2t"));
            case 36:
                return new PesPacketReader(new TsPayloadReader(new CaptionSink(this.closedCaptionFormats, this.flags)));
            case 172:
                return new PesPacketReader(new AudioReader(null, new Ac4Reader(esInfo.language, 0, "video/mp2t")));
            default:
                return null;
        }
    }

    /** Gives PES bodies and times to an AAC or AC-4 frame reader. */
    static final class AudioReader implements SessionListener {
        final AacStreamReader aac;
        final Ac4Reader ac4;

        AudioReader(AacStreamReader aac, Ac4Reader ac4) {
            this.aac = aac;
            this.ac4 = ac4;
        }

        @Override
        public void onProgress(int flags, long timeUs) {
            if (timeUs != -9223372036854775807L) {
                if (this.aac != null) {
                    this.aac.timeUs = timeUs;
                } else {
                    this.ac4.timeUs = timeUs;
                }
            }
        }

        @Override
        public void onResult(VideoSource output, IdGenerator idGenerator) {
            if (this.aac != null) {
                this.aac.createTracks(output, idGenerator);
            } else {
                this.ac4.createTracks(output, idGenerator);
            }
        }

        @Override
        public void onFailure(BufferReader data) {
            if (this.aac != null) {
                this.aac.consume(data);
            } else {
                this.ac4.consume(data);
            }
        }

        @Override
        public void onReady() {
            if (this.aac != null) {
                this.aac.seek();
            } else {
                this.ac4.reset();
            }
        }
    }
}
