// Base of the player's renderers: the state (0 disabled, 1 enabled, 2 started), the sample stream it reads and the
// formats of that stream, the reading position; subclasses render and take messages.
package app.core;

public abstract class Renderer implements PlayerMessageTarget {
    public final int trackType;
    /** Filled by readSource when the stream gives a new format. */
    public final ContextWrapper2 formatHolder = new ContextWrapper2();
    public byte state;
    public SampleStream stream;
    public Format[] formats;
    /** The stream's period, cleared when the renderer is disabled. */
    public Object streamInfo;
    /** Set once a stream was given; no further stream follows it. */
    public boolean streamSet;
    public long streamOffsetUs;
    /** The position of the last reset, for samples read before it to be skipped. */
    public long lastResetPositionUs;
    /** How far the stream has been read; Long.MIN_VALUE once it was read to its end. */
    public long readingPositionUs = Long.MIN_VALUE;
    public long pendingResetUs = -9223372036854775807L;

    public Renderer(int trackType) {
        this.trackType = trackType;
    }

    /**
     * Whether a track's format support (its low three bits) lets it be selected: 4 is handled, 3
     * exceeds the renderer's capabilities and passes only when that is allowed.
     */
    public static boolean isSupported(int formatSupport, boolean allowExceedsCapabilities) {
        int support = formatSupport & 7;
        return support == 4 || (allowExceedsCapabilities && support == 3);
    }

    public abstract void render(long positionUs, long elapsedRealtimeUs);

    public abstract boolean isReady();

    /** Whether everything up to the end of the final stream was rendered. */
    public boolean isEnded() {
        return isSourceFinished();
    }

    /** State 1 to 2: playback runs. */
    public final void start() {
        StringUtils2.checkState(this.state == 1);
        this.state = 2;
        onStart();
    }

    /** State 2 back to 1: playback paused. */
    public final void pause() {
        StringUtils2.checkState(this.state == 2);
        this.state = 1;
        stop();
    }

    /** State 1 back to 0: the stream and its formats are let go. */
    public final void disable() {
        StringUtils2.checkState(this.state == 1);
        this.state = 0;
        this.stream = null;
        this.formats = null;
        this.streamInfo = null;
        this.streamSet = false;
        onDisabled();
    }

    /** Takes a message for this renderer's type; most renderers ignore the types they don't know. */
    public void handleMessage(int messageType, Object message) {
    }

    /** A PlayerMessage for this renderer: its type and payload go to handleMessage. */
    @Override
    public final void setOption(int optionId, Object value) {
        handleMessage(optionId, value);
    }

    /** The renderer's own clock when it drives playback time (an audio renderer), else null. */
    public MediaClock getMediaClock() {
        return null;
    }

    /** Enables the renderer on a stream: state 1, then the stream is given and the position reset. */
    public final void enable(Format[] formats, SampleStream stream, long startPositionUs, long offsetUs, int flags) {
        StringUtils2.checkState(this.state == 0);
        this.state = 1;
        replaceStream(formats, stream, startPositionUs, offsetUs);
        resetPosition(startPositionUs);
    }

    public final void replaceStream(Format[] formats, SampleStream stream, long startPositionUs, long offsetUs) {
        StringUtils2.checkState(!this.streamSet);
        this.stream = stream;
        if (this.readingPositionUs == Long.MIN_VALUE) {
            this.readingPositionUs = startPositionUs;
        }
        this.formats = formats;
        this.streamOffsetUs = offsetUs;
        onStreamChanged(offsetUs, false, false);
    }

    public final void resetPosition(long positionUs) {
        this.streamSet = false;
        this.lastResetPositionUs = positionUs;
        this.readingPositionUs = positionUs;
        onPositionReset(positionUs);
    }

    /** Whether the stream was read to its end. */
    public final boolean hasReadStreamToEnd() {
        return this.readingPositionUs == Long.MIN_VALUE;
    }

    /** Whether the stream was read to its end and no further stream will follow. */
    public final boolean isSourceFinished() {
        return this.streamSet && hasReadStreamToEnd();
    }

    /**
     * Reads from the stream into the format holder or buffer, as SampleStream.readData does. A read
     * sample's time is moved by the stream offset; the end of the stream marks the reading position.
     */
    public final int readSource(ContextWrapper2 formatHolder, DecoderInputBuffer buffer, int readFlags) {
        SampleStream stream = this.stream;
        stream.getClass();
        int result = stream.readData(formatHolder, buffer, readFlags);
        if (result == -4) {
            if (buffer.hasFlags(4)) {
                this.readingPositionUs = Long.MIN_VALUE;
                return this.streamSet ? -4 : -3;
            }
            buffer.timeUs += this.streamOffsetUs;
            this.readingPositionUs = Math.max(this.readingPositionUs, buffer.timeUs);
        }
        return result;
    }

    /** State 1 to 2. */
    public void onStart() {
    }

    /** State 2 back to 1. */
    public void stop() {
    }

    public void onStreamChanged(long offsetUs, boolean isMultiStream, boolean isLastItem) {
    }

    public void onPositionReset(long positionUs) {
    }

    public void onDisabled() {
    }

    /** Releases what the renderer holds once disabled. */
    public void reset() {
    }
}
