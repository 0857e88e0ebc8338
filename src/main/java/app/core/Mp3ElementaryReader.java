/*
 * Splits a stream of MPEG audio bytes into frames and writes each frame as one sample to a
 * TrackOutput. onFailure runs a three-state machine: it scans for the frame sync pattern,
 * collects a 4-byte header in headerBuffer, parses it with MpegAudioHeader, then copies the rest
 * of the frame. onResult must run first, because it opens trackOutput. onProgress must set timeUs
 * before any frame completes. onReady resets the scan and the time. The track format is built only
 * once, from the first header that parses.
 */
package app.core;

public final class Mp3ElementaryReader implements SessionListener {
    public final String trackId;
    public final int roleFlags;
    public final String containerMime;
    public String language;
    public TrackOutput trackOutput;


    /**
     * STATE_READY scans for sync. STATE_READING_HEADER fills headerBuffer up to 4 bytes.
     * STATE_READING_FRAME copies frame bytes to the output.
     */
    private static final byte STATE_READY = 0;
    private static final byte STATE_READING_HEADER = 1;
    private static final byte STATE_READING_FRAME = 2;

    public final BufferReader headerBuffer;
    public final MpegAudioHeader headerParser;

    public byte state;
    /**
     * Counts bytes of the current unit. In the header state it ranges from 2 to 4. It is not reset
     * when a frame starts, so the frame count includes the 4 header bytes already written.
     */
    public int bytesRead;
    /**
     * Kept across calls, so a 0xFF at the end of one buffer can still pair with the first byte of
     * the next.
     */
    public boolean prevByteWasSync;
    public long timeUs;
    public boolean formatSet;
    /**
     * Computed from the first valid header only. It adds to timeUs after every committed frame.
     */
    public long frameDurationUs;
    /**
     * Total frame length as reported by the header, including the 4 header bytes.
     */
    public int frameSize;

    public Mp3ElementaryReader(final int roleFlags, final String trackId, final String containerMime) {
        this.state = STATE_READY;
        // Holds exactly one frame header. Byte 0 is fixed, and bytes 1 to 3 are overwritten for
        // each frame.
        this.headerBuffer = new BufferReader(4);
        // First byte of every frame header is the 0xFF sync byte
        this.headerBuffer.data[0] = (byte) 0xFF;
        this.headerParser = new MpegAudioHeader();
        // Time not yet known
        this.timeUs = -9223372036854775807L;

        this.trackId = trackId;
        this.roleFlags = roleFlags;
        this.containerMime = containerMime;
    }


    @Override
    public final void onReady() {
        this.state = STATE_READY;
        this.bytesRead = 0;
        this.prevByteWasSync = false;
        this.timeUs = -9223372036854775807L;
    }

    @Override
    public final void onFailure(final BufferReader bufferReader) {
        // Throws NullPointerException right away if onResult has not yet opened the output.
        this.trackOutput.getClass();
        loop:
        while (bufferReader.bytesLeft() > 0) {
            switch (this.state) {
                case STATE_READY:
                    final byte[] bytes = bufferReader.data;
                    final int count = bufferReader.limit;
                    for (int pos = bufferReader.position; pos < count; ++pos) {
                        // Records whether this byte could start a sync pair for the next byte.
                        final boolean sync = (bytes[pos] & 255) == 255;
                        boolean syncNext = false;
                        // A sync pair is 0xFF followed by a byte whose top three bits are all set.
                        // For example, FF E3 matches, and FF 7F does not.
                        if (this.prevByteWasSync && (bytes[pos] & 224) == 224) {
                            syncNext = true;
                        }

                        this.prevByteWasSync = sync;
                        if (syncNext) {
                            // Consumes the second sync byte. The header then holds bytes 0 and 1,
                            // so two more bytes are needed.
                            bufferReader.setPosition(pos + 1);
                            this.prevByteWasSync = false;
                            this.headerBuffer.data[1] = bytes[pos];
                            this.bytesRead = 2;
                            this.state = STATE_READING_HEADER;
                            // Re-enters the outer loop so the rest of this buffer is read in the
                            // header state.
                            continue loop;
                        }
                    }

                    // No sync in this buffer, so all of it is consumed. prevByteWasSync still
                    // remembers a trailing 0xFF.
                    bufferReader.setPosition(count);
                    break;
                case STATE_READING_HEADER:
                    // Takes only what is missing from the header. A header split across calls is
                    // completed on a later call.
                    int bytesToRead = Math.min(bufferReader.bytesLeft(), 4 - this.bytesRead);
                    bufferReader.readBytes(this.headerBuffer.data, this.bytesRead, bytesToRead);
                    this.bytesRead += bytesToRead;
                    if (this.bytesRead < 4) {
                        continue;
                    }

                    this.headerBuffer.setPosition(0);
                    final int frameHeader = this.headerBuffer.readInt();
                    final MpegAudioHeader parser = this.headerParser;
                    // On success, the parser's fields describe this frame and drive both the
                    // format and the frame length.
                    if (parser.parse(frameHeader)) {
                        final MpegAudioHeader header = this.headerParser;
                        this.frameSize = header.frameSize;
                        if (!this.formatSet) {
                            // Integer microseconds per frame. For example, 1152 samples at 44100
                            // Hz gives 1152000000 / 44100 = 26122.
                            this.frameDurationUs = header.samplesPerFrame * 1000000L / header.sampleRate;
                            final WeatherConfig params = new WeatherConfig();
                            params.id = this.language;
                            params.containerMimeType = MimeTypes.normalize(this.containerMime);
                            params.sampleMimeType = MimeTypes.normalize(header.mimeType);
                            params.maxInputSize = 4096;
                            params.channelCount = header.channels;
                            params.sampleRate = header.sampleRate;
                            params.language = this.trackId;
                            params.roleFlags = this.roleFlags;
                            final Format format = new Format(params);
                            this.trackOutput.setFormat(format);
                            this.formatSet = true;
                        }

                        this.headerBuffer.setPosition(0);
                        // Writes the 4 header bytes before the body, so the committed sample holds
                        // the whole frame.
                        this.trackOutput.sampleData(4, this.headerBuffer);
                        this.state = STATE_READING_FRAME;
                    } else {
                        this.bytesRead = 0;
                        this.state = STATE_READY;
                    }
                    break;
                case STATE_READING_FRAME:
                    // Copies at most the rest of the frame. For example, with frameSize 418 and 4
                    // header bytes written, up to 414 bytes are taken from this buffer.
                    final int bytesToOutput = Math.min(bufferReader.bytesLeft(), this.frameSize - this.bytesRead);
                    this.trackOutput.sampleData(bytesToOutput, bufferReader);
                    this.bytesRead += bytesToOutput;
                    if (this.bytesRead < this.frameSize) {
                        continue;
                    }

                    // timeUs must no longer be the unset value set in the constructor and onReady,
                    // so onProgress has to have run by now.
                    StringUtils2.checkState(this.timeUs != -9223372036854775807L);
                    // Commits one sample of frameSize bytes at the current time. The next frame is
                    // then stamped frameDurationUs later.
                    this.trackOutput.commitSample(this.timeUs, 1, this.frameSize, 0, null);
                    this.timeUs += this.frameDurationUs;
                    this.bytesRead = 0;
                    this.state = STATE_READY;
                    break;
                default:
                    ProcessorFactory.throwUnsupported();
                    return;
            }
        }

    }

    @Override
    public final void onProgress(final int trackId, final long timeUs) {
        // Only the time is used. The trackId argument is ignored.
        this.timeUs = timeUs;
    }

    @Override
    public final void onResult(final VideoSource source, final IdGenerator idGenerator) {
        // Generates a new id. Its string becomes language, which later goes into the format label,
        // and its current number selects the output stream, opened with track type 1.
        idGenerator.generateNewId2();
        idGenerator.checkIdGenerated();
        this.language = idGenerator.id;
        idGenerator.checkIdGenerated();
        final int baseTrackOutputId = idGenerator.currentId;
        final int trackType = 1;
        trackOutput = source.openStream(baseTrackOutputId, trackType);
    }


}
