/*
 * Base of the container extractors that demux through the platform's MediaExtractor: the input is
 * read into memory (MediaExtractor needs random access), each platform track becomes a track
 * output with its format, and every read hands one sample on. sniff checks the container's
 * signature (each subclass gives it). The map is unseekable: a seek restarts from the beginning.
 */
package app.core;

import android.media.MediaDataSource;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Demuxes a whole container in two phases, both driven by repeated read calls. First every input
 * byte is collected in loaded; then the bytes go to a platform MediaExtractor through an in-memory
 * MediaDataSource, and each call emits one sample. A null extractor marks the loading phase, and
 * release or seek set it back to null so the next read starts loading again. open builds one
 * TrackOutput per platform track, sizes the shared sample buffer and attaches a seek map, so it
 * needs the output that init supplied.
 */
public abstract class PlatformExtractor implements StreamExtractor {
    public final String containerMimeType;
    public final ByteArrayOutputStream loaded = new ByteArrayOutputStream();
    public final byte[] chunk = new byte[65536];
    public VideoSource output;
    public MediaExtractor extractor;
    public TrackOutput[] outputs;
    public ByteBuffer sampleBuffer;

    protected PlatformExtractor(String containerMimeType) {
        this.containerMimeType = containerMimeType;
    }

    /** Whether the first bytes of the input (400, or all of a shorter input) are this container's. */
    public abstract boolean matches(byte[] head, int length);

    @Override
    public final boolean sniff(StreamInput input) {
        // Enough for three transport stream packets; shorter inputs are checked on all their
        // bytes (a longer peek would run out of input).
        byte[] head = new byte[400];
        long inputLength = input.getLength();
        // An unknown length (-1) peeks the full 400 bytes; a known one peeks only what is left
        // after the peek position, e.g. a 150-byte input peeked from 0 gives 150.
        int length = inputLength == -1 ? head.length : (int) Math.min(head.length, inputLength - input.getPeekPosition());
        // A peek with nothing left, or one that ends early, rejects the input; the peek position
        // is reset on both paths.
        if (length <= 0 || !input.tryPeekFully(head, 0, length, true)) {
            input.resetPeekPosition();
            return false;
        }
        input.resetPeekPosition();
        return matches(head, length);
    }

    @Override
    public final void init(VideoSource output) {
        this.output = output;
    }

    @Override
    public final void seek(long position, long timeUs) {
        release();
        // Dropping the buffered bytes along with the extractor makes the next read load the input
        // again and reopen it, which rebuilds the track outputs.
        this.loaded.reset();
    }

    @Override
    public final int read(StreamInput input, Timestamp seekPosition) throws IOException {
        // In the loading phase each call appends at most one 64 KiB chunk and returns 0 so the
        // caller calls again; only the end of input (-1) opens the extractor, so open sees the
        // whole input.
        if (this.extractor == null) {
            int read = input.read(this.chunk, 0, this.chunk.length);
            if (read != -1) {
                this.loaded.write(this.chunk, 0, read);
                return 0;
            }
            open(this.loaded.toByteArray());
        }
        MediaExtractor extractor = this.extractor;
        int trackIndex = extractor.getSampleTrackIndex();
        // A negative track index means the extractor has no samples left, so -1 ends the stream.
        if (trackIndex < 0) {
            return -1;
        }
        int size = extractor.readSampleData(this.sampleBuffer, 0);
        if (size < 0) {
            return -1;
        }
        // The sample is copied out because the next readSampleData reuses sampleBuffer.
        byte[] data = new byte[size];
        this.sampleBuffer.position(0);
        this.sampleBuffer.get(data, 0, size);
        TrackOutput trackOutput = this.outputs[trackIndex];
        trackOutput.sampleData(new BufferReader(data, size), size, 0);
        // Only the platform's sync flag is carried over, as flag bit 1 (key frame); offset 0 says
        // the sample ends where the data just written ends.
        int flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? 1 : 0;
        trackOutput.sampleMetadata(extractor.getSampleTime(), flags, size, 0, null);
        extractor.advance();
        return 0;
    }

    /** Starts the platform extractor on the loaded bytes and announces its tracks. */
    public final void open(final byte[] bytes) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(new MediaDataSource() {
                @Override
                public int readAt(long position, byte[] buffer, int offset, int size) {
                    // Reads at or past the end return -1; otherwise count is clamped to the bytes
                    // left, e.g. 100 bytes asked at position 950 of 1000 gives 50.
                    if (position >= bytes.length) {
                        return -1;
                    }
                    int count = (int) Math.min(size, bytes.length - position);
                    System.arraycopy(bytes, (int) position, buffer, offset, count);
                    return count;
                }

                @Override
                public long getSize() {
                    return bytes.length;
                }

                @Override
                public void close() {
                }
            });
        } catch (IOException | RuntimeException e) {
            // The extractor is released before the rethrow, so a failed open leaves this.extractor
            // null.
            extractor.release();
            throw e;
        }
        this.extractor = extractor;
        int count = extractor.getTrackCount();
        this.outputs = new TrackOutput[count];
        // The sample buffer is at least 1 MiB and grows to the largest max input size that any
        // track declares.
        int maxInputSize = 1 << 20;
        // This starts at the unset marker; max keeps the longest duration among the tracks that
        // report one, and the value stays unset if none do.
        long durationUs = -9223372036854775807L;
        for (int i = 0; i < count; i++) {
            MediaFormat mediaFormat = extractor.getTrackFormat(i);
            // Every track is selected so the extractor interleaves samples from all of them, each
            // routed by its index into outputs.
            extractor.selectTrack(i);
            Format format = toFormat(mediaFormat);
            this.outputs[i] = this.output.openStream(i, trackTypeOf(format.sampleMimeType));
            this.outputs[i].format(format);
            if (format.maxInputSize > maxInputSize) {
                maxInputSize = format.maxInputSize;
            }
            if (mediaFormat.containsKey(MediaFormat.KEY_DURATION)) {
                durationUs = Math.max(durationUs, mediaFormat.getLong(MediaFormat.KEY_DURATION));
            }
        }
        this.sampleBuffer = ByteBuffer.allocate(maxInputSize);
        this.output.release();
        this.output.attach(new SegmentedSeekMap(durationUs));
    }

    public static int trackTypeOf(String mimeType) {
        if (mimeType == null) {
            return -1;
        }
        // Types follow the mime prefix: video 2, audio 1, text or SubRip 3, anything else 5 (e.g.
        // image/jpeg), and -1 when the format has no mime type.
        if (mimeType.startsWith("video/")) {
            return 2;
        }
        if (mimeType.startsWith("audio/")) {
            return 1;
        }
        if (mimeType.startsWith("text/") || mimeType.startsWith("application/x-subrip")) {
            return 3;
        }
        return 5;
    }

    public final Format toFormat(MediaFormat mediaFormat) {
        WeatherConfig config = new WeatherConfig();
        config.containerMimeType = this.containerMimeType;
        config.sampleMimeType = mediaFormat.getString(MediaFormat.KEY_MIME);
        if (mediaFormat.containsKey(MediaFormat.KEY_WIDTH)) {
            // Height is read only together with width, so a format with height alone keeps the
            // config's default.
            config.width = mediaFormat.getInteger(MediaFormat.KEY_WIDTH);
            config.height = mediaFormat.getInteger(MediaFormat.KEY_HEIGHT);
        }
        if (mediaFormat.containsKey(MediaFormat.KEY_FRAME_RATE)) {
            // getNumber accepts the frame rate whether the format stores it as an integer or a
            // float.
            config.frameRate = mediaFormat.getNumber(MediaFormat.KEY_FRAME_RATE).floatValue();
        }
        if (mediaFormat.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
            config.sampleRate = mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        }
        if (mediaFormat.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
            config.channelCount = mediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        }
        if (mediaFormat.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
            config.maxInputSize = mediaFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
        }
        if (mediaFormat.containsKey(MediaFormat.KEY_LANGUAGE)) {
            config.language = mediaFormat.getString(MediaFormat.KEY_LANGUAGE);
        }
        ArrayList<byte[]> initializationData = new ArrayList<>();
        // Codec data keys are read as csd-0, csd-1 and so on up to the first missing index;
        // duplicate copies the bytes without moving the format's own buffer position.
        for (int i = 0; mediaFormat.containsKey("csd-" + i); i++) {
            ByteBuffer csd = mediaFormat.getByteBuffer("csd-" + i);
            byte[] bytes = new byte[csd.remaining()];
            csd.duplicate().get(bytes);
            initializationData.add(bytes);
        }
        config.initializationData = initializationData;
        return new Format(config);
    }

    @Override
    public final void release() {
        // Nulling the extractor makes a second call do nothing and returns read to the loading
        // phase.
        if (this.extractor != null) {
            this.extractor.release();
            this.extractor = null;
        }
    }

    public static boolean startsWith(byte[] head, int length, int offset, String signature) {
        // A head too short for the signature returns false, e.g. length 3 against a four-character
        // signature at offset 0; each character is compared as its low byte.
        if (length < offset + signature.length()) {
            return false;
        }
        for (int i = 0; i < signature.length(); i++) {
            if (head[offset + i] != (byte) signature.charAt(i)) {
                return false;
            }
        }
        return true;
    }
}
