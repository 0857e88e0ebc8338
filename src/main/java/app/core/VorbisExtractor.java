/*
 * Reads the packets of a FLAC stream in Ogg. The first packet gives the stream info and the format,
 * a seek table packet (type 3) gives a FlacOggSeeker, and the first audio frame (first byte -1)
 * ends the headers, handing over the seeker with that frame's position. setup and seekMap carry
 * this state across calls until reset(true) clears them for a new stream. Each audio frame's
 * header gives its sample count.
 */
package app.core;

import java.util.Arrays;

public final class VorbisExtractor extends Format2 {
    public FrameHeader setup;
    public FlacOggSeeker seekMap;

    @Override
    public final boolean readHeaders(BufferReader packet, long position, SetupData setupData) {
        byte[] bArr = packet.data;
        FrameHeader currentSetup = this.setup;
        // A null setup marks the first packet. The code builds setup and the format from it, then
        // returns true to keep reading.
        if (currentSetup == null) {
            WeatherConfig format = (this.setup = new FrameHeader(bArr, 17)).toFormat(Arrays.copyOfRange(bArr, 9, packet.limit));
            format.containerMimeType = MimeTypes.normalize("audio/ogg");
            setupData.format = new Format(format);
            return true;
        }
        byte header = bArr[0];
        // The high bit is masked off, so type 3 matches whether or not it is set. setup takes the
        // parsed table, and a fresh seeker starts with no first frame and no pending seek.
        if ((header & 0x7f) == 3) {
            currentSetup.readSeekTable(packet);
            this.seekMap = new FlacOggSeeker(currentSetup);
            return true;
        }
        // This is the only path where c returns false. Any seeker first receives this packet's
        // position and is then handed to setupData.
        if (header == -1) {
            FlacOggSeeker seeker = this.seekMap;
            if (seeker != null) {
                seeker.firstFrameOffset = position;
                setupData.oggSeeker = seeker;
            }
            setupData.format.getClass();
            return false;
        }
        return true;
    }

    @Override
    public final long preparePayload(BufferReader packet) {
        return packet.data[0] == -1 ? FrameHeader.frameBlockSize(packet.data, packet.limit) : -1L;
    }

    @Override
    public final void reset(boolean z) {
        super.reset(z);
        // Only a full reset drops the parsed setup; reset(false) keeps it.
        if (z) {
            this.setup = null;
            this.seekMap = null;
        }
    }
}
