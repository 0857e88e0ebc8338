// Extracts MPEG audio (MP3) files: skips ID3 tags and an Info/Xing frame, then writes each frame as one
// sample; seeking goes through a Xing frame's table of contents (SeekTableIndex) in a variable bitrate
// file, else assumes a constant bitrate (ChunkedSeekMap over the frames).
package app.core;

public final class Mp3Extractor implements StreamExtractor {
    private static final int ID3_TAG = 0x494433;
    private static final int XING = 0x58696e67;
    private static final int INFO = 0x496e666f;
    private static final int MAX_SNIFF_BYTES = 32768;
    private static final int MAX_SYNC_BYTES = 131072;
    private static final long TIME_UNSET = -9223372036854775807L;

    private final int flags;
    private final BufferReader scratch = new BufferReader(10);
    private final MpegAudioHeader header = new MpegAudioHeader();
    private VideoSource output;
    private TrackOutput trackOutput;
    private TimeSource seeker;
    /** The seek map a Xing frame with frame count, byte count and table of contents gives, or null. */
    private SeekTableIndex xingSeeker;
    private int syncedHeader;
    private boolean synced;
    private long basePositionTimeUs = TIME_UNSET;
    private long samplesRead;
    private int sampleBytesRemaining;

    public Mp3Extractor(int flags) {
        this.flags = flags;
    }

    @Override
    public boolean sniff(StreamInput input) {
        return synchronize(input, true);
    }

    @Override
    public void init(VideoSource output) {
        this.output = output;
        this.trackOutput = output.openStream(0, 1);
        output.release();
    }

    @Override
    public void seek(long position, long timeUs) {
        this.basePositionTimeUs = timeUs;
        this.samplesRead = 0;
        this.sampleBytesRemaining = 0;
        if (position == 0) {
            // From the start the tags and the Info frame are skipped again.
            this.synced = false;
        }
    }

    @Override
    public void release() {
    }

    @Override
    public int read(StreamInput input, Timestamp seekPosition) throws ParserException {
        if (!this.synced) {
            if (!synchronize(input, false)) {
                if (this.seeker == null) {
                    throw ParserException.create("Searched too many bytes.");
                }
                return -1;
            }
            this.synced = true;
            skipInfoFrame(input);
            if (this.seeker == null) {
                // The bitrate and frame size come from the first audio frame, not the Info frame.
                this.scratch.reset(4);
                if (input.tryPeekFully(this.scratch.data, 0, 4, true)) {
                    this.header.parse(this.scratch.readInt());
                }
                input.resetPeekPosition();
                long dataStart = input.getPosition();
                this.seeker = this.xingSeeker != null ? this.xingSeeker : new ChunkedSeekMap(input.getLength(), dataStart, this.header.bitrate, this.header.frameSize, false, false, TIME_UNSET);
                this.output.attach(this.seeker);
                WeatherConfig builder = new WeatherConfig();
                builder.containerMimeType = "audio/mpeg";
                builder.sampleMimeType = this.header.mimeType;
                builder.maxInputSize = 4096;
                builder.channelCount = this.header.channels;
                builder.sampleRate = this.header.sampleRate;
                this.trackOutput.format(new Format(builder));
            }
        }
        return readSample(input);
    }

    private int readSample(StreamInput input) {
        if (this.sampleBytesRemaining == 0) {
            input.resetPeekPosition();
            this.scratch.reset(4);
            if (!canPeek(input, 4) || !input.tryPeekFully(this.scratch.data, 0, 4, true)) {
                return -1;
            }
            int frameHeader = this.scratch.readInt();
            if (!headersMatch(frameHeader, this.syncedHeader) || !this.header.parse(frameHeader)) {
                // Lost sync: look again from the next byte.
                input.skipFully(1);
                this.syncedHeader = 0;
                this.synced = false;
                return 0;
            }
            if (this.basePositionTimeUs == TIME_UNSET) {
                this.basePositionTimeUs = 0;
            }
            this.sampleBytesRemaining = this.header.frameSize;
        }
        int bytesRead = this.trackOutput.sampleData(input, this.sampleBytesRemaining, true);
        if (bytesRead == -1) {
            return -1;
        }
        this.sampleBytesRemaining -= bytesRead;
        if (this.sampleBytesRemaining > 0) {
            return 0;
        }
        long timeUs = this.basePositionTimeUs + this.samplesRead * 1000000L / this.header.sampleRate;
        this.trackOutput.sampleMetadata(timeUs, 1, this.header.frameSize, 0, null);
        this.samplesRead += this.header.samplesPerFrame;
        return 0;
    }

    /** Skips the first frame when it is an Info or Xing frame; true when it did. */
    private boolean skipInfoFrame(StreamInput input) {
        int offset = this.header.version == 3 ? (this.header.channels == 1 ? 21 : 36) : (this.header.channels == 1 ? 13 : 21);
        byte[] frame = new byte[this.header.frameSize];
        if (!input.tryPeekFully(frame, 0, frame.length, true)) {
            input.resetPeekPosition();
            return false;
        }
        input.resetPeekPosition();
        if (offset + 4 <= frame.length) {
            int tag = readInt(frame, offset);
            if (tag == XING || tag == INFO) {
                // Flags 7: the frame count, the byte count (from this frame on) and the table follow.
                int at = offset + 8;
                if (tag == XING && at + 108 <= frame.length && (readInt(frame, offset + 4) & 7) == 7) {
                    long[] table = new long[100];
                    for (int i = 0; i < 100; i++) {
                        table[i] = frame[at + 8 + i] & 255;
                    }
                    long durationUs = (readInt(frame, at) & 0xFFFFFFFFL) * this.header.samplesPerFrame * 1000000L / this.header.sampleRate;
                    this.xingSeeker = new SeekTableIndex(input.getPosition(), frame.length, durationUs, readInt(frame, at + 4) & 0xFFFFFFFFL, table);
                }
                input.skipFully(frame.length);
                return true;
            }
        }
        return false;
    }

    /**
     * Finds the first of four consecutive frames with the same version, layer and rate after any
     * ID3 tags. Sniffing only peeks; otherwise the input is moved to that frame.
     */
    private boolean synchronize(StreamInput input, boolean sniffing) {
        input.resetPeekPosition();
        int tagBytes = 0;
        if (input.getPosition() == 0) {
            while (true) {
                this.scratch.reset(10);
                if (!canPeek(input, 10) || !input.tryPeekFully(this.scratch.data, 0, 10, true)) {
                    return false;
                }
                if (this.scratch.readUnsignedInt24() != ID3_TAG) {
                    break;
                }
                this.scratch.skipBytes(3);
                int size = this.scratch.readSynchSafeInt();
                input.advancePeekPosition(size);
                tagBytes += 10 + size;
            }
            input.resetPeekPosition();
            input.advancePeekPosition(tagBytes);
        }
        int searched = 0;
        int validFrames = 0;
        int candidateHeader = 0;
        int limit = sniffing ? MAX_SNIFF_BYTES : MAX_SYNC_BYTES;
        while (true) {
            this.scratch.reset(4);
            if (!canPeek(input, 4) || !input.tryPeekFully(this.scratch.data, 0, 4, true)) {
                if (validFrames > 0) {
                    break;
                }
                return false;
            }
            int frameHeader = this.scratch.readInt();
            if ((candidateHeader != 0 && !headersMatch(frameHeader, candidateHeader)) || !this.header.parse(frameHeader)) {
                if (searched++ == limit) {
                    return false;
                }
                validFrames = 0;
                candidateHeader = 0;
                input.resetPeekPosition();
                input.advancePeekPosition(tagBytes + searched);
                continue;
            }
            validFrames++;
            if (validFrames == 1) {
                candidateHeader = frameHeader;
            } else if (validFrames == 4) {
                break;
            }
            if (!canPeek(input, this.header.frameSize - 4)) {
                // The input ends inside this frame: the frames found so far decide.
                break;
            }
            input.advancePeekPosition(this.header.frameSize - 4);
        }
        if (!sniffing) {
            input.resetPeekPosition();
            input.skipFully(tagBytes + searched);
            this.syncedHeader = candidateHeader;
            this.header.parse(candidateHeader);
        } else {
            input.resetPeekPosition();
        }
        return true;
    }

    private static int readInt(byte[] data, int at) {
        return ((data[at] & 255) << 24) | ((data[at + 1] & 255) << 16) | ((data[at + 2] & 255) << 8) | (data[at + 3] & 255);
    }

    /** Whether length more bytes can be peeked, as far as the input's known length tells. */
    private static boolean canPeek(StreamInput input, int length) {
        return input.getLength() == -1 || input.getPeekPosition() + length <= input.getLength();
    }

    /** Same sync, version, layer and sample rate bits. */
    private static boolean headersMatch(int headerA, int headerB) {
        return headerB == 0 || (headerA & 0xFFFE0C00) == (headerB & 0xFFFE0C00);
    }
}
