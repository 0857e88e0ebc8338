/*
 * Base of the readers of one logical Ogg stream's packets. The header packets go to readHeaders
 * until it answers false (that packet is the first of the payload); the headers' format goes to
 * the track, then each payload packet becomes a sample whose time comes from the granules (samples)
 * before it. A SeekableReader (the one the headers give, or an OggStreamReader that bisects the
 * pages) measures the length and finds the page a seek lands on.
 */
package app.core;

import java.io.IOException;

public abstract class Format2 {
    private static final int STATE_READ_HEADERS = 0;
    private static final int STATE_READ_PAYLOAD = 1;
    private static final int STATE_END = 2;
    private static final int STATE_SKIP_HEADERS = 3;

    public int sampleRate;
    public OggPacketReader packetReader;
    public VideoSource output;
    public TrackOutput trackOutput;
    public SeekableReader seeker;
    public SetupData setupData = new SetupData();
    public long payloadStartPosition;
    public long currentGranule;
    /** The granule a seek asked for: packets ending before it are skipped. -1 when none. */
    public long targetGranule = -1L;
    /** A packet already read that waits to be taken as payload. */
    public boolean payloadPending;
    public boolean seekMapSet;
    public int state;

    /** Reads one header packet at position; false once the packet is the first of the payload. */
    public abstract boolean readHeaders(BufferReader packet, long position, SetupData setupData) throws IOException;

    /** The granules (samples) the payload packet holds, or -1 when it holds none known. */
    public abstract long preparePayload(BufferReader packet);

    /** The time in microseconds of a granule position. */
    public long convertGranuleToTime(long granule) {
        return granule * 1000000L / this.sampleRate;
    }

    public void init(VideoSource output, TrackOutput trackOutput, OggPacketReader packetReader) {
        this.output = output;
        this.trackOutput = trackOutput;
        this.packetReader = packetReader;
        reset(true);
    }

    /** Starts again: with headerData the headers are read again, else only the payload position. */
    public void reset(boolean headerData) {
        if (headerData) {
            this.setupData = new SetupData();
            this.payloadStartPosition = 0L;
            this.state = STATE_READ_HEADERS;
        } else {
            this.state = STATE_SKIP_HEADERS;
        }
        this.targetGranule = -1L;
        this.currentGranule = 0L;
        this.payloadPending = false;
    }

    public void seek(long position, long timeUs) {
        this.packetReader.setSegmentIndex(-1);
        this.packetReader.markContinued();
        if (position == 0) {
            reset(!this.seekMapSet);
        } else if (this.state != STATE_READ_HEADERS) {
            this.targetGranule = timeUs * this.sampleRate / 1000000L;
            this.seeker.startSeek(this.targetGranule);
            this.payloadPending = false;
            this.state = STATE_READ_PAYLOAD;
        }
    }

    public int read(StreamInput input, Timestamp seekPosition) throws IOException {
        if (this.state == STATE_READ_HEADERS) {
            while (true) {
                if (!this.packetReader.readNextPacket(input)) {
                    this.state = STATE_END;
                    return -1;
                }
                if (!readHeaders((BufferReader) this.packetReader.buffer, this.payloadStartPosition, this.setupData)) {
                    break;
                }
                this.payloadStartPosition = input.getPosition();
            }
            Format format = this.setupData.format;
            this.sampleRate = format.sampleRate;
            if (!this.seekMapSet) {
                this.trackOutput.format(format);
            }
            if (this.setupData.oggSeeker != null) {
                this.seeker = this.setupData.oggSeeker;
            } else if (input.getLength() != -1) {
                OggPageHeader page = (OggPageHeader) this.packetReader.header;
                this.seeker = new OggStreamReader(this, this.payloadStartPosition, input.getLength(), page.headerSize + page.payloadSize,
                        page.granulePosition, (page.headerType & 4) != 0);
            }
            this.payloadPending = true;
            this.state = STATE_READ_PAYLOAD;
        }
        if (this.state == STATE_SKIP_HEADERS) {
            this.state = STATE_READ_PAYLOAD;
            if (input.getPosition() != this.payloadStartPosition) {
                seekPosition.value = this.payloadStartPosition;
                return 1;
            }
        }
        if (this.state == STATE_END) {
            return -1;
        }
        if (this.seeker != null) {
            long position = this.seeker.read(input);
            if (position >= 0) {
                seekPosition.value = position;
                return 1;
            } else if (position < -1) {
                this.currentGranule = -(position + 2);
            }
        }
        if (!this.seekMapSet) {
            this.seekMapSet = true;
            PlaybackSource seekMap = this.seeker != null ? this.seeker.getSeekMap() : null;
            this.output.attach(seekMap != null ? seekMap : new SegmentedSeekMap(-9223372036854775807L));
        }
        if (!this.payloadPending && !this.packetReader.readNextPacket(input)) {
            this.state = STATE_END;
            return -1;
        }
        this.payloadPending = false;
        BufferReader packet = (BufferReader) this.packetReader.buffer;
        long granules = preparePayload(packet);
        if (granules >= 0 && this.currentGranule + granules >= this.targetGranule) {
            int size = packet.limit;
            this.trackOutput.sampleData(packet, size, 0);
            this.trackOutput.sampleMetadata(convertGranuleToTime(this.currentGranule), 1, size, 0, null);
            this.targetGranule = -1L;
        }
        this.currentGranule += Math.max(0L, granules);
        return 0;
    }
}
