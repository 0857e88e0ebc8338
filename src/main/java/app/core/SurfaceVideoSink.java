/*
 * Accepts decoded video frames and their formats, and forwards surface, scale, scaling-mode and
 * play-state changes to an ActivityHolder. A FrameProcessor keeps the timestamps of offered frames
 * in a power-of-two ring buffer (FrameWindow), and render drains it through process. Size and
 * stream-offset changes that arrive while frames are still queued are not applied at once. They
 * are keyed at lastInputUs + 1 in TimestampQueues, so they take effect with the next offered
 * frame, while pixel-ratio changes restart the FrameRateEstimator. The value -9223372036854775807L
 * (Long.MIN_VALUE + 1) marks an unset time throughout, and flush returns the processor to that
 * empty state, keeping only the newest pending size and offset.
 */
package app.core;

import android.view.Surface;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;


public final class SurfaceVideoSink implements VideoSink {
    public FormatListener formatListener;
    public final FrameController frameController;
    public final FrameProcessor frameProcessor;
    /**
     * Format given to the last queueInput call; queueInput compares width, height and pixelRatio
     * against it to detect changes, and render attaches it to wrapped errors.
     */
    public Format inputFormat;
    /**
     * Despite its name, this holds the last offsetUs seen by queueInput, so repeated calls with
     * the same offset queue nothing.
     */
    public long lastFrameTimestamp;
    public final ActivityHolder pipelineController;
    /**
     * Every entry passed to offerFrame, kept until flush clears it.
     */
    public final ArrayDeque<BufferEntry> queuedFrames;
    /**
     * Runs the dispatch task posted by each offerFrame; starts as a SyncExecutor and is replaced
     * by a direct SyncExecutor once setClock is called.
     */
    public Executor sinkExecutor;
    public ClockSource streamClock;
    public Surface targetSurface;
    public final FrameRateEstimator windowState;

    public SurfaceVideoSink(ActivityHolder withData, FrameController pendingProcessor, Clock applicationTimer) {
        this.pipelineController = withData;
        this.frameController = pendingProcessor;
        // Installs the timer on the caller's controller itself, so constructing this sink changes
        // the passed ActivityHolder.
        withData.clock = applicationTimer;
        this.windowState = new FrameRateEstimator(new MultiTask(withData, (byte) 7));
        // The holder gives the FrameProcessor a back-reference to this sink, so owner is set
        // before the processor is built from it.
        SinkHolder holder = new SinkHolder();
        holder.owner = this;
        this.frameProcessor = new FrameProcessor(holder, withData, pendingProcessor, this.windowState);
        this.queuedFrames = new ArrayDeque<>();
        this.inputFormat = new Format(new WeatherConfig());
        // Starts at the unset value so the first queueInput with any real offset records it.
        this.lastFrameTimestamp = -9223372036854775807L;
        this.streamClock = ClockSource.EMPTY;
        this.sinkExecutor = new SyncExecutor((byte) 0);
        this.formatListener = new EmptyFormatListener();
    }

    @Override
    public void setListener(FormatListener formatListener) {
        this.formatListener = formatListener;
    }

    @Override
    public boolean supportsFormat(Format format) {
        return true;
    }

    @Override
    public void prepare() {
    }

    @Override
    public void stop() {
        this.frameController.clear();
        this.pipelineController.release();
    }

    @Override
    public void reset() {
        this.frameController.clear();
        ActivityHolder controller = this.pipelineController;
        // Unlike stop, reset does not call release; it deactivates the controller and its
        // frame-rate state by hand, releases the display listener's surface if one is registered,
        // then clears the state.
        controller.active = false;
        controller.lastFrame = -9223372036854775807L;
        FrameRateState state = controller.frameRateState;
        state.active = false;
        DisplayFrameListener listener = state.displayListener;
        if (listener != null) {
            listener.stopListening();
        }
        state.clear();
    }

    @Override
    public boolean isReady() {
        return true;
    }

    @Override
    public boolean isEnded() {
        // Ended only after signalEndOfStream has set endTimeUs and the processor has rendered
        // exactly that time; offerFrame resets endTimeUs, so a new frame clears the ended state.
        return this.frameProcessor.endTimeUs != -9223372036854775807L && this.frameProcessor.lastRenderedUs == this.frameProcessor.endTimeUs;
    }

    @Override
    public Surface getSurface() {
        // Throws NullPointerException when no surface has been set or after clearSurface.
        return Objects.requireNonNull(this.targetSurface);
    }

    @Override
    public void setOutputSurface(Surface surface, ViewSize size) {
        this.targetSurface = surface;
        this.pipelineController.setSurface(surface);
    }

    @Override
    public void clearSurface() {
        this.targetSurface = null;
        this.pipelineController.setSurface(null);
    }

    @Override
    public void setStartTime(long timeUs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void startRendering() {
        // Only advances mode 0 to 1; a controller already in a later mode is left as is.
        if (this.pipelineController.mode == 0) {
            this.pipelineController.mode = 1;
        }
    }

    @Override
    public void setScalingMode(int i) {
        FrameRateState state = this.pipelineController.frameRateState;
        // An unchanged mode returns early so no forced surface-rate update is made.
        if (state.scalingMode == i) {
            return;
        }
        state.scalingMode = i;
        state.updateSurfaceRate(true);
    }

    @Override
    public void setScale(float f) {
        this.pipelineController.setScale(f);
    }

    @Override
    public void setPlaying(boolean playing) {
        this.pipelineController.setPlaying(playing);
    }

    @Override
    public void setClock(ClockSourceAdapter clockSource) {
        // From here on the per-frame dispatch in offerFrame runs directly instead of
        // the initial SyncExecutor.
        this.streamClock = clockSource;
        this.sinkExecutor = new SyncExecutor((byte) 1);
    }

    @Override
    public void setEos() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setOffsets(List list) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean offerFrame(long timeUs, BufferEntry entry) {
        this.queuedFrames.add(entry);
        FrameProcessor processor = this.frameProcessor;
        FrameWindow frameWindow = processor.window;
        // Grows the ring buffer when full. Capacity doubles; the span from head to the array end
        // is copied first and the wrapped part from 0 to head after it, so the data becomes
        // contiguous from index 0. For example, capacity 4 with head 2 copies slots 2,3 then 0,1
        // into a new array of 8, giving head 0, tail 3 and mask 7.
        if (frameWindow.size == ((long[]) frameWindow.buffer).length) {
            int length = ((long[]) frameWindow.buffer).length << 1;
            // A negative length means the doubling overflowed int, and the frame is refused.
            if (length < 0) {
                Logger2.throwUnsupported();
                return false;
            }
            long[] grown = new long[length];
            int length2 = ((long[]) frameWindow.buffer).length - frameWindow.head;
            System.arraycopy(frameWindow.buffer, frameWindow.head, grown, 0, length2);
            System.arraycopy(frameWindow.buffer, 0, grown, length2, frameWindow.head);
            frameWindow.head = 0;
            frameWindow.tail = frameWindow.size - 1;
            frameWindow.buffer = grown;
            // The mask works as a modulus only because capacity stays a power of two, which
            // doubling preserves.
            frameWindow.mask = grown.length - 1;
        }
        // Advances tail with wraparound; with mask 7 a tail of 7 becomes 0.
        frameWindow.tail = (frameWindow.tail + 1) & frameWindow.mask;
        ((long[]) frameWindow.buffer)[frameWindow.tail] = timeUs;
        frameWindow.size++;
        // The newest input time keys later format changes in queueInput, and clearing endTimeUs
        // lets a frame offered after end of stream cancel the ended state.
        processor.lastInputUs = timeUs;
        processor.endTimeUs = -9223372036854775807L;
        this.sinkExecutor.execute(new SessionCloseTask(this, (byte) 13));
        return true;
    }

    @Override
    public void queueInput(Format format, long offsetUs, int frameOffset, List list) {
        // Callers must pass an empty list; any entry fails the state check.
        StringUtils2.checkState(list.isEmpty());
        int width = format.width;
        int height = format.height;
        FrameProcessor processor = this.frameProcessor;
        // A size change is queued to apply after the last offered frame, or at time 0 when nothing
        // has been offered since the last flush.
        if (width != this.inputFormat.width || height != this.inputFormat.height) {
            TimestampQueue<Scale> queue = processor.inputTimes;
            long lastInput = processor.lastInputUs;
            queue.add(lastInput == -9223372036854775807L ? 0L : lastInput + 1, new Scale(width, height));
        }
        // The new pixelRatio is stored as the estimator's frameRate, and both timing windows, the
        // switching flag, last timestamp and stall count are discarded before notifying, so
        // earlier frames do not skew the new estimate.
        if (format.pixelRatio != this.inputFormat.pixelRatio) {
            FrameRateEstimator estimator = this.windowState;
            float f = format.pixelRatio;
            estimator.frameRate = f;
            estimator.currentWindow.reset();
            estimator.pendingWindow.reset();
            estimator.switching = false;
            estimator.lastTimestamp = -9223372036854775807L;
            estimator.stallCount = 0;
            estimator.notifyFrameRate();
        }
        this.inputFormat = format;
        if (offsetUs != this.lastFrameTimestamp) {
            // With no frames waiting, the new offset and frameOffset apply immediately. Otherwise
            // only the offset is queued, keyed just after the last input time, or at a fixed large
            // negative key when no input time is known.
            if (processor.window.size == 0) {
                processor.frameController.setOffset(frameOffset);
                processor.streamOffset = offsetUs;
            } else {
                TimestampQueue<Long> queue2 = processor.offsets;
                long lastInput = processor.lastInputUs;
                queue2.add(lastInput == -9223372036854775807L ? -4611686018427387904L : lastInput + 1, Long.valueOf(offsetUs));
            }
            this.lastFrameTimestamp = offsetUs;
        }
    }

    @Override
    public void render(long positionUs, long elapsedRealtimeUs) throws WrappedException2 {
        try {
            // Message2 errors from processing are rethrown with the current input format attached.
            this.frameProcessor.process(positionUs, elapsedRealtimeUs);
        } catch (Message2 e) {
            throw new WrappedException2(e, this.inputFormat);
        }
    }

    @Override
    public boolean tryDrop(boolean force) {
        return this.pipelineController.tryDrop(force);
    }

    @Override
    public void flush(boolean resetPosition) {
        // Only a position reset touches the controller: window, start time, last frame and
        // first-frame flag are cleared and mode is capped at 1, so 0 stays 0 and 2 drops to 1.
        if (resetPosition) {
            ActivityHolder controller = this.pipelineController;
            controller.frameRateState.resetWindow();
            controller.startTime = -9223372036854775807L;
            controller.mode = Math.min(controller.mode, 1);
            controller.lastFrame = -9223372036854775807L;
            controller.renderedFirstFrame = false;
        }
        this.frameController.clear();
        FrameProcessor processor = this.frameProcessor;
        TimestampQueue<Scale> queue = processor.inputTimes;
        FrameWindow frameWindow = processor.window;
        // Emptying the ring buffer only resets indices; old array contents stay and are
        // overwritten by later offers.
        frameWindow.head = 0;
        frameWindow.tail = -1;
        frameWindow.size = 0;
        processor.lastInputUs = -9223372036854775807L;
        processor.lastRenderedUs = -9223372036854775807L;
        processor.endTimeUs = -9223372036854775807L;
        TimestampQueue<Long> queue2 = processor.offsets;
        // Of the pending offsets only the newest is kept, and it is applied at once as the stream
        // offset because no queued frame remains to wait for.
        if (queue2.size() > 0) {
            StringUtils2.checkArgument(queue2.size() > 0);
            while (queue2.size() > 1) {
                queue2.poll();
            }
            Object poll = queue2.poll();
            Objects.requireNonNull(poll);
            processor.streamOffset = (Long) poll;
        }
        // Of the pending sizes only the newest survives and is re-added at key 0 so it applies to
        // the next frame; sizes queued at 100 and 200 leave just the 200 one, now at 0.
        if (queue.size() > 0) {
            StringUtils2.checkArgument(queue.size() > 0);
            while (queue.size() > 1) {
                queue.poll();
            }
            Object poll2 = queue.poll();
            Objects.requireNonNull(poll2);
            queue.add(0L, (Scale) poll2);
        }
        this.queuedFrames.clear();
    }

    @Override
    public void signalEndOfStream() {
        FrameProcessor processor = this.frameProcessor;
        long lastInput = processor.lastInputUs;
        // With no input ever offered, lastInputUs and lastRenderedUs are both set to
        // Long.MIN_VALUE, so the end time equals the rendered time and isEnded turns true without
        // rendering anything.
        if (lastInput == -9223372036854775807L) {
            lastInput = Long.MIN_VALUE;
            processor.lastInputUs = Long.MIN_VALUE;
            processor.lastRenderedUs = Long.MIN_VALUE;
        }
        processor.endTimeUs = lastInput;
    }
}
