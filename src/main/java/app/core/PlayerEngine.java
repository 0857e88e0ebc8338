/*
 * The video renderer that PlayerBuilder builds: reads the samples of its stream into a MediaCodec
 * decoder (made by the builder's codec adapter factory, for the first decoder the codec selector
 * lists) and releases the decoded frames to the output surface when due, as its ActivityHolder
 * decides: late frames are dropped, early ones wait. The first rendered frame and video size
 * changes are reported through the CallbackPoster. Message 1 sets the output surface.
 */
package app.core;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Each call to render feeds the decoder and drains it; handleMessage, onPositionReset and
 * onDisabled reset the decoder state that those loops keep between calls.
 */
public final class PlayerEngine extends Renderer {
    public final Context context;
    public final RequestInterceptor codecFactory;
    public final ExtractorFactory codecSelector;
    public final CallbackPoster callbackPoster;
    /** How long the renderer may count as ready without a frame after a seek, in ms. */
    public final long allowedJoiningTimeMs;
    public final boolean enableDecoderFallback;
    /** Dropped frames are reported in batches of this many. */
    public final int maxDroppedFramesToNotify;
    public final ActivityHolder frameState = new ActivityHolder(new FrameRateState(null));
    public final FrameRateEstimator frameRateEstimator;
    public final Frame decoderCounters = new Frame();
    public final DecoderInputBuffer buffer = new DecoderInputBuffer(0);
    public final MediaCodec.BufferInfo outputInfo = new MediaCodec.BufferInfo();
    public Format format;
    public CodecAdapter codec;
    public VideoRendererHandler activeCallback;
    public Surface outputSurface;
    public Scale videoSize = Scale.DEFAULT;
    public Scale lastReportedSize;
    /**
     * Index of an input buffer taken from the decoder but not yet queued, or -1; it survives
     * across calls, so a buffer dequeued while no sample was ready gets filled later.
     */
    public int pendingInputIndex = -1;
    /**
     * Index of a decoded frame held back until it is due, or -1; outputInfo still describes that
     * frame, since no new dequeue happens while it is held.
     */
    public int pendingOutputIndex = -1;
    public boolean inputEnded;
    public boolean endOfStream;
    public boolean firstFrameRendered;
    /**
     * This sentinel means no frame was shown since the last reset, so advanceFrame skips its order
     * check for the first frame.
     */
    public long lastRenderedTimeUs = -9223372036854775807L;
    /**
     * Drops since the last report; set back to 0 whenever a batch is counted out.
     */
    public int droppedFrames;
    /** A failure that a codec callback met, thrown from the next render. */
    public Message2 pendingError;

    public PlayerEngine(PlayerBuilder builder) {
        super(2);
        this.context = builder.context;
        this.codecFactory = builder.meter;
        this.codecSelector = builder.attributes;
        this.callbackPoster = new CallbackPoster(builder.handler, builder.listener, (byte) 1);
        this.allowedJoiningTimeMs = builder.retryLimit;
        this.enableDecoderFallback = builder.enabled;
        this.maxDroppedFramesToNotify = builder.priority;
        this.frameRateEstimator = new FrameRateEstimator(new MultiTask(this, (byte) 0));
    }

    @Override
    public final void handleMessage(int messageType, Object message) {
        if (messageType != 1) {
            return;
        }
        Surface surface = (Surface) message;
        // Setting the same surface again does nothing: the codec is neither retargeted nor
        // released, and firstFrameRendered keeps its value.
        if (surface == this.outputSurface) {
            return;
        }
        this.outputSurface = surface;
        this.frameState.setSurface(surface);
        this.firstFrameRendered = false;
        // With a codec running, a new surface is switched in place, while a null surface releases
        // the codec; initCodec then builds none until a surface arrives.
        if (this.codec != null) {
            if (surface != null) {
                this.codec.setOutputSurface(surface);
            } else {
                releaseCodec();
            }
        }
    }

    @Override
    public final void render(long positionUs, long elapsedRealtimeUs) {
        // A failure stored by a codec callback surfaces here wrapped in IllegalStateException,
        // which the playback side's handler unwraps back to the stored error.
        Message2 error = this.pendingError;
        if (error != null) {
            this.pendingError = null;
            throw new IllegalStateException(error);
        }
        if (this.endOfStream) {
            return;
        }
        // Before any codec exists the format must be known: the read uses flag 2, and any result
        // but -5 leaves the renderer waiting for the next call.
        if (this.format == null) {
            this.buffer.clear2();
            if (readSource(this.formatHolder, this.buffer, 2) != -5) {
                return;
            }
            onInputFormatChanged((Format) this.formatHolder.format);
        }
        if (this.codec == null) {
            initCodec();
            if (this.codec == null) {
                return;
            }
        }
        // Drain first, then feed; each loop runs until its method returns false, for example when
        // a frame must wait or no input buffer is free.
        while (drainOutput(positionUs, elapsedRealtimeUs)) {
        }
        while (feedInput()) {
        }
    }

    public final void onInputFormatChanged(Format format) {
        Format old = this.format;
        this.format = format;
        // Only a change of MIME type releases the codec; a new width or height with the same type
        // keeps it. For example, going from video/avc to video/hevc releases it, and the next
        // render builds a new one through initCodec.
        if (old != null && this.codec != null && !java.util.Objects.equals(old.sampleMimeType, format.sampleMimeType)) {
            releaseCodec();
        }
    }

    public final void initCodec() {
        Format format = this.format;
        // No codec is built without an output surface or a MIME type; render then returns and
        // tries again on its next call.
        if (this.outputSurface == null || format.sampleMimeType == null) {
            return;
        }
        List infos;
        try {
            infos = this.codecSelector.getDecoderInfos(format.sampleMimeType, false, false);
        } catch (DecoderException e) {
            throw new IllegalStateException(new Message2(1, e, 4001));
        }
        if (infos.isEmpty()) {
            throw new IllegalStateException(new Message2(1, new IllegalStateException("No decoder for " + format.sampleMimeType), 4003));
        }
        // Each initialization entry i becomes the csd-i buffer; a maxInputSize of -1 or a
        // frameRate of -1.0 adds no key.
        MediaFormat mediaFormat = MediaFormat.createVideoFormat(format.sampleMimeType, format.width, format.height);
        if (format.initializationData != null) {
            for (int i = 0; i < format.initializationData.size(); i++) {
                mediaFormat.setByteBuffer("csd-" + i, ByteBuffer.wrap((byte[]) format.initializationData.get(i)));
            }
        }
        if (format.maxInputSize != -1) {
            mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, format.maxInputSize);
        }
        if (format.frameRate != -1.0f) {
            mediaFormat.setFloat(MediaFormat.KEY_FRAME_RATE, format.frameRate);
            this.frameState.frameRateState.frameRate = format.frameRate;
        }
        // Only the first decoder listed is used.
        CodecConfiguration configuration = new CodecConfiguration((CodecInfo) infos.get(0), mediaFormat, this.outputSurface, null, null);
        try {
            this.codec = this.codecFactory.intercept(configuration);
        } catch (IOException e) {
            throw new IllegalStateException(new Message2(1, e, 4001));
        }
        this.codec.start();
        this.activeCallback = new VideoRendererHandler(this, this.codec);
        // The joining deadline is absolute: with allowedJoiningTimeMs 5000 and elapsedRealtime
        // 100000 it becomes 105000, while zero or less stores the sentinel.
        this.frameState.startTime = this.allowedJoiningTimeMs > 0 ? android.os.SystemClock.elapsedRealtime() + this.allowedJoiningTimeMs : -9223372036854775807L;
    }

    /** Hands one sample (or the end of the stream) to the decoder; false when nothing more goes now. */
    public final boolean feedInput() {
        if (this.inputEnded) {
            return false;
        }
        CodecAdapter codec = this.codec;
        // A held index is reused before a new one is asked for, so no decoder input buffer is lost
        // when a read finds nothing.
        if (this.pendingInputIndex < 0) {
            this.pendingInputIndex = codec.dequeueInputBuffer();
            if (this.pendingInputIndex < 0) {
                return false;
            }
        }
        int index = this.pendingInputIndex;
        DecoderInputBuffer buffer = this.buffer;
        buffer.clear2();
        buffer.data = codec.getInputBuffer(index);
        buffer.data.clear();
        int result = readSource(this.formatHolder, buffer, 0);
        // A format read leaves pendingInputIndex set, so the same buffer is filled again next
        // time; feeding goes on only if the new format kept the codec.
        if (result == -5) {
            onInputFormatChanged((Format) this.formatHolder.format);
            return this.codec != null;
        }
        // Any other result keeps the index too and stops feeding for this render.
        if (result != -4) {
            return false;
        }
        this.pendingInputIndex = -1;
        // Flag 4 marks the end: an empty buffer carries the end-of-stream flag, and inputEnded
        // stops further feeding until a reset or codec release.
        if (buffer.hasFlags(4)) {
            codec.queueInputBuffer(index, 0, buffer.timeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            this.inputEnded = true;
            return false;
        }
        // After the read, the position sits at the end of the written bytes; flip moves it to 0
        // and sets the limit to the sample size, so 1200 bytes written queue 1200 bytes.
        buffer.data.flip();
        codec.queueInputBuffer(index, buffer.data.limit(), buffer.timeUs, buffer.hasFlags(1) ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
        return true;
    }

    /** Releases, drops or keeps the next decoded frame; false when none can go now. */
    public final boolean drainOutput(long positionUs, long elapsedRealtimeUs) {
        CodecAdapter codec = this.codec;
        int index = this.pendingOutputIndex;
        if (index < 0) {
            index = codec.dequeueOutputBuffer(this.outputInfo);
            // A result of -2 brings a new output format; only its width and height are kept, and
            // true lets the loop dequeue again.
            if (index == -2) {
                MediaFormat outputFormat = codec.getOutputFormat();
                this.videoSize = new Scale(outputFormat.getInteger(MediaFormat.KEY_WIDTH), outputFormat.getInteger(MediaFormat.KEY_HEIGHT));
                return true;
            }
            if (index < 0) {
                return false;
            }
        }
        // The end-of-stream buffer is never shown; endOfStream then makes isEnded true and makes
        // render return at once.
        if ((this.outputInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            codec.skipOutputBuffer(index);
            this.pendingOutputIndex = -1;
            this.endOfStream = true;
            return false;
        }
        long presentationTimeUs = this.outputInfo.presentationTimeUs;
        int action = this.frameState.getFrameReleaseAction(presentationTimeUs, positionUs, elapsedRealtimeUs);
        // A frame not yet due keeps its index and is tried again on a later render, which stops
        // draining until then.
        if (action == ActivityHolder.TRY_AGAIN_LATER) {
            this.pendingOutputIndex = index;
            return false;
        }
        this.pendingOutputIndex = -1;
        if (action == ActivityHolder.DROP) {
            codec.skipOutputBuffer(index);
            this.decoderCounters.size++;
            // Drops are reported in batches: with maxDroppedFramesToNotify at 10, the tenth drop
            // posts a report of 10 and the count starts over, even when no handler is set.
            if (++this.droppedFrames >= this.maxDroppedFramesToNotify) {
                android.os.Handler handler = this.callbackPoster.handler;
                if (handler != null) {
                    handler.post(new ReportTask(this.callbackPoster, this.droppedFrames, android.os.SystemClock.elapsedRealtime()));
                }
                this.droppedFrames = 0;
            }
            return true;
        }
        // RELEASE_AT hands the decoder the release time the frame state computed; any other
        // release action shows the frame at once.
        if (action == ActivityHolder.RELEASE_AT) {
            codec.releaseOutputBuffer(index, this.frameState.releaseTimeNs);
        } else {
            codec.releaseOutputBuffer(index);
        }
        this.frameState.onFrameReleased();
        return true;
    }

    /** A frame was shown on the surface at this presentation time. */
    public final void advanceFrame(long presentationTimeUs) throws Message2 {
        // Frames must not go backwards: after one at 40000 µs, a frame at 33000 µs throws, unless
        // no frame was shown yet or the input has ended.
        if (presentationTimeUs < this.lastRenderedTimeUs && this.lastRenderedTimeUs != -9223372036854775807L && !this.inputEnded) {
            throw new Message2(1, new IllegalStateException("Frame rendered out of order"), 5001);
        }
        this.lastRenderedTimeUs = presentationTimeUs;
    }

    public final void notifyFrameRendered(long presentationTimeUs) {
        // The estimator takes nanoseconds, so 33366 µs becomes 33366000.
        this.frameRateEstimator.addSample(presentationTimeUs * 1000);
    }

    /** Gives the output surface the current frame rate again. */
    public final void applyFrameRate(Surface surface) {
        FrameRateState state = this.frameState.frameRateState;
        state.setSurface(surface);
        state.updateSurfaceRate(false);
    }

    @Override
    public final boolean isReady() {
        // Being ready needs a known format and either a held frame or a stream that reports ready;
        // frameState.tryDrop then decides the result.
        boolean otherwiseReady = this.format != null && (this.pendingOutputIndex >= 0 || (this.stream != null && this.stream.isReady()));
        return this.frameState.tryDrop(otherwiseReady);
    }

    @Override
    public final boolean isEnded() {
        return this.endOfStream;
    }

    @Override
    public final void onStart() {
        this.frameState.setPlaying(true);
    }

    @Override
    public final void stop() {
        this.frameState.setPlaying(false);
    }

    @Override
    public final void onPositionReset(long positionUs) {
        // Flushing empties the decoder's buffers, so held indexes become invalid and are cleared;
        // the ended flags are cleared so input is read again from the new position.
        if (this.codec != null) {
            this.codec.flush();
        }
        this.pendingInputIndex = -1;
        this.pendingOutputIndex = -1;
        this.inputEnded = false;
        this.endOfStream = false;
        this.lastRenderedTimeUs = -9223372036854775807L;
        this.frameState.mode = Math.min(this.frameState.mode, 1);
    }

    /** Enabled on a stream: the player takes this renderer's decoder counters as its currentFrame. */
    @Override
    public final void onStreamChanged(long offsetUs, boolean isMultiStream, boolean isLastItem) {
        android.os.Handler handler = this.callbackPoster.handler;
        if (handler != null) {
            handler.post(new StateUpdateTask(this.callbackPoster, this.decoderCounters, (byte) 0));
        }
    }

    @Override
    public final void onDisabled() {
        android.os.Handler handler = this.callbackPoster.handler;
        if (handler != null) {
            handler.post(new StateUpdateTask(this.callbackPoster, this.decoderCounters, (byte) 1));
        }
        // Clearing the format makes the next render read a format again before building a codec.
        releaseCodec();
        this.format = null;
        this.frameState.release();
    }

    public final void releaseCodec() {
        CodecAdapter codec = this.codec;
        if (codec == null) {
            return;
        }
        // The fields are cleared before the codec is released, so no held index outlives it;
        // endOfStream and lastRenderedTimeUs keep their values.
        this.codec = null;
        this.activeCallback = null;
        this.pendingInputIndex = -1;
        this.pendingOutputIndex = -1;
        this.inputEnded = false;
        codec.release();
    }
}
