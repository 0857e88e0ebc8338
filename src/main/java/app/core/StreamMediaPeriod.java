// The period of a StreamMediaSource: loads the stream from its uri on the loader's thread, lets
// the extractor the Allocator picks by sniffing write each track into a TrackOutputDelegate, and
// is prepared once the extractor has ended its tracks, given a seek map and every track a format:
// then the source publishes the duration and the callback hears that the period is prepared. The
// renderers read the selected tracks through PeriodSampleStreams.
package app.core;

import android.net.Uri;
import android.os.Handler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Implements the period, the loader's callbacks and Stoppable. The player's thread calls the
 * MediaPeriod methods and the loading thread runs StreamLoadable.load and the extractor's output
 * calls. Work that must see both, preparation above all, is posted to the handler and runs there.
 */
public final class StreamMediaPeriod implements MediaPeriod, LoadCallback, Stoppable {
    public final Uri uri;
    public final DataSource dataSource;
    /** Picks and runs the extractor. */
    public final Allocator extractorHolder;
    public final SessionEventSink drmSessionManager;
    public final LoadEventDispatcher drmEventDispatcher;
    public final DialogFactory loadErrorHandlingPolicy;
    public final LoadEventDispatcher eventDispatcher;
    public final StreamMediaSource listener;
    /** Where the tracks' samples are written. */
    public final Allocator allocator;
    /** How long an image shows, in us, for image items. */
    public final long imageDurationUs;
    /** Runs the loads. */
    public final Allocator loader;
    public final Handler handler;
    public ObservableSource callback;
    /**
     * sampleQueues, sampleQueueTrackIds and sampleQueueTrackTypes are parallel: index i is one
     * track in all three. track() replaces all three arrays under the lock and never edits one in
     * place, so a reader holding an array never sees it change.
     */
    public TrackOutputDelegate[] sampleQueues = new TrackOutputDelegate[0];
    public int[] sampleQueueTrackIds = new int[0];
    public int[] sampleQueueTrackTypes = new int[0];
    /**
     * Set by endTracks; after it, track() still returns queues for known ids but fails its state
     * check for a new one.
     */
    public boolean sampleQueuesBuilt;
    public PlaybackSource seekMap;
    public boolean prepared;
    public boolean released;
    public TrackGroupArray trackGroups;
    /**
     * One flag per queue, made at preparation and null before it; getBufferedPositionUs only reads
     * it when enabledTrackCount is above 0, which takes a prior selectTracks and so a prepared
     * period.
     */
    public boolean[] trackEnabledStates;
    public int enabledTrackCount;
    /**
     * -9223372036854775807L is the unset marker here, for this field and for
     * pendingResetPositionUs; the duration stays unset until a seek map or a completed load sets
     * it.
     */
    public long durationUs = -9223372036854775807L;
    /**
     * Set by prepare and seekToUs and consumed by startLoading; while it is set the sample streams
     * neither read nor skip, so samples from before the reset are not handed out.
     */
    public long pendingResetPositionUs = -9223372036854775807L;
    public boolean loadingFinished;
    public boolean notifyDiscontinuity;
    /**
     * Position of the last seekToUs, reported by readDiscontinuity and by getBufferedPositionUs
     * when no enabled queue holds a sample yet.
     */
    public long lastSeekPositionUs;
    /** What the extractor writes its tracks to. */
    public final Output output = new Output();

    public StreamMediaPeriod(Uri uri, DataSource dataSource, Allocator extractorHolder, SessionEventSink drmSessionManager,
                             LoadEventDispatcher drmEventDispatcher, DialogFactory loadErrorHandlingPolicy,
                             LoadEventDispatcher eventDispatcher, StreamMediaSource listener, Allocator allocator,
                             TagProvider executorProvider, long imageDurationUs) {
        this.uri = uri;
        this.dataSource = dataSource;
        this.extractorHolder = extractorHolder;
        this.drmSessionManager = drmSessionManager;
        this.drmEventDispatcher = drmEventDispatcher;
        this.loadErrorHandlingPolicy = loadErrorHandlingPolicy;
        this.eventDispatcher = eventDispatcher;
        this.listener = listener;
        this.allocator = allocator;
        this.imageDurationUs = imageDurationUs;
        // The loader runs on the provider's executor when one is given, else on a loader named
        // after this class.
        this.loader = executorProvider != null ? new Allocator(executorProvider.get()) : new Allocator("StreamMediaPeriod", (byte) 0);
        this.handler = Util.createHandler(null);
    }

    // The period, on the player's thread.

    @Override
    public final void prepare(ObservableSource callback, long positionUs) {
        // The start position is kept as a pending reset, so the first startLoading opens the
        // stream at the seek point for it and stamps it as every queue's start time.
        this.callback = callback;
        this.pendingResetPositionUs = positionUs;
        startLoading();
    }

    @Override
    public final void maybeThrowPrepareError() {
        // A load error the loader holds is rethrown here; sneakyThrow lets the checked IOException
        // out of a method that declares none.
        try {
            this.loader.maybeThrowError(3);
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
        // A load that ended before the extractor gave a seek map and all track formats can never
        // prepare, so it is reported as a parse error rather than waited on forever.
        if (this.loadingFinished && !this.prepared) {
            throw sneakyThrow(new ParserException("Loading finished before preparation is complete.", null, true));
        }
    }

    @Override
    public final TrackGroupArray getTrackGroups() {
        StringUtils2.checkState(this.prepared);
        return this.trackGroups;
    }

    @Override
    public final long selectTracks(MediaRenderer[] selections, boolean[] mayRetainStreamFlags, SampleStream[] streams, boolean[] streamResetFlags, long positionUs) {
        StringUtils2.checkState(this.prepared);
        // The count before this call tells whether these are the first tracks: a first selection
        // at a nonzero position forces a seek (e.g. 0 tracks before, position 5000000 us:
        // seekRequired is true).
        int oldEnabledTrackCount = this.enabledTrackCount;
        // Streams no longer selected, or that may not be kept, are dropped first.
        for (int i = 0; i < selections.length; i++) {
            // A stream is dropped when its renderer no longer has a selection or may not keep the
            // old stream; the flags and count are lowered to match.
            if (streams[i] != null && (selections[i] == null || !mayRetainStreamFlags[i])) {
                int track = ((PeriodSampleStream) streams[i]).track;
                StringUtils2.checkState(this.trackEnabledStates[track]);
                this.enabledTrackCount--;
                this.trackEnabledStates[track] = false;
                streams[i] = null;
            }
        }
        boolean seekRequired = oldEnabledTrackCount == 0 ? positionUs != 0 : false;
        for (int i = 0; i < selections.length; i++) {
            MediaRenderer selection = selections[i];
            if (streams[i] == null && selection != null) {
                int track = this.trackGroups.groups.indexOf(selection.getTrackGroup());
                StringUtils2.checkState(!this.trackEnabledStates[track]);
                this.enabledTrackCount++;
                this.trackEnabledStates[track] = true;
                streams[i] = new PeriodSampleStream(track);
                streamResetFlags[i] = true;
                // Tracks added while others already play must find the position in their own
                // queue; one miss (seekTo false) turns this into a full seek for all streams.
                if (!seekRequired && oldEnabledTrackCount != 0) {
                    // Reading starts where the track's queue holds the position, else it must be
                    // loaded again; the first tracks read the queues from their start.
                    TrackOutputDelegate queue = this.sampleQueues[track];
                    seekRequired = !queue.seekTo(positionUs, true);
                }
            }
        }
        // With no enabled track left, loading stops. A running load is canceled, and its
        // onLoadCanceled resets the queues. Without one, the queues are reset here and
        // loadingFinished is cleared so a later selection loads again.
        if (this.enabledTrackCount == 0) {
            this.notifyDiscontinuity = false;
            if (this.loader.isLoading()) {
                this.loader.cancel();
            } else {
                this.loadingFinished = false;
                for (TrackOutputDelegate queue : this.sampleQueues) {
                    queue.reset();
                }
            }
        } else if (seekRequired) {
            // seekToUs may move the position, e.g. to 0 without a seekable map; that position is
            // returned, and every remaining stream is flagged for reset.
            positionUs = seekToUs(positionUs);
            for (int i = 0; i < streams.length; i++) {
                if (streams[i] != null) {
                    streamResetFlags[i] = true;
                }
            }
        }
        return positionUs;
    }

    @Override
    public final void discardBuffer(long positionUs) {
        // Samples already read out of each queue are freed; positionUs is not used.
        for (int i = 0; i < this.sampleQueues.length; i++) {
            this.sampleQueues[i].discardToRead();
        }
    }

    @Override
    public final long readDiscontinuity() {
        // Reported once: the flag is cleared so the next call returns the unset marker.
        if (this.notifyDiscontinuity) {
            this.notifyDiscontinuity = false;
            return this.lastSeekPositionUs;
        }
        return -9223372036854775807L;
    }

    @Override
    public final long getBufferedPositionUs() {
        // Long.MIN_VALUE when everything is loaded or nothing is enabled; a pending reset reports
        // its target, since the queues still hold pre-seek data.
        if (this.loadingFinished || this.enabledTrackCount == 0) {
            return Long.MIN_VALUE;
        }
        if (this.pendingResetPositionUs != -9223372036854775807L) {
            return this.pendingResetPositionUs;
        }
        long largest = Long.MIN_VALUE;
        for (int i = 0; i < this.sampleQueues.length; i++) {
            if (this.trackEnabledStates[i]) {
                largest = Math.max(largest, this.sampleQueues[i].largestQueuedTimestampUs);
            }
        }
        // The largest queued timestamp among enabled tracks, or the last seek position while they
        // are all empty.
        return largest == Long.MIN_VALUE ? this.lastSeekPositionUs : largest;
    }

    @Override
    public final long getNextLoadPositionUs() {
        // Loading runs ahead as one piece, so the next load position is the buffered position.
        return getBufferedPositionUs();
    }

    @Override
    public final boolean isLoading() {
        return this.loader.isLoading();
    }

    @Override
    public final boolean continueLoading(SnapshotKey loadingInfo) {
        // A new load starts only when none runs, the stream is not fully loaded, and a prepared
        // period has at least one enabled track; before preparation a load may start with nothing
        // enabled.
        if (this.loadingFinished || this.loader.isLoading() || (this.prepared && this.enabledTrackCount == 0)) {
            return false;
        }
        startLoading();
        return true;
    }

    @Override
    public final void reevaluateBuffer(long positionUs) {
        // A stream is loaded in one piece; there is nothing to take back.
    }

    @Override
    public final long seekToUs(long positionUs) {
        PlaybackSource seekMap = this.seekMap;
        // With no seek map yet, or when isPlaying is false, every seek goes to 0.
        if (seekMap == null || !seekMap.isPlaying()) {
            // Not seekable: playing goes on from the start.
            positionUs = 0L;
        }
        this.notifyDiscontinuity = false;
        this.lastSeekPositionUs = positionUs;
        // The samples may already be in the queues; then nothing is loaded again.
        boolean inBuffer = this.prepared && this.sampleQueues.length > 0;
        for (int i = 0; i < this.sampleQueues.length && inBuffer; i++) {
            inBuffer = this.sampleQueues[i].seekTo(positionUs, false);
        }
        if (inBuffer) {
            return positionUs;
        }
        // A reload from positionUs: startLoading will use the pending reset to choose where the
        // stream opens.
        this.pendingResetPositionUs = positionUs;
        this.loadingFinished = false;
        if (this.loader.isLoading()) {
            // The canceled load starts again from the new position (onLoadCanceled).
            this.loader.cancel();
        } else {
            for (TrackOutputDelegate queue : this.sampleQueues) {
                queue.reset();
            }
        }
        return positionUs;
    }

    @Override
    public final long getAdjustedSeekPositionUs(long positionUs, SeekRange seekRange) {
        PlaybackSource seekMap = this.seekMap;
        if (seekMap == null || !seekMap.isPlaying()) {
            return 0L;
        }
        // Example: position 10000000 us between seek points at 8000000 and 12000000 us, with
        // minOffset 3000000 and maxOffset 1000000. The point before is 2000000 away and within
        // minOffset, the point after is not within maxOffset, so 8000000 is returned. When both
        // fit, the nearer wins and a tie goes to the point before; when neither fits, the position
        // is kept.
        ItemPair points = seekMap.open(positionUs);
        long before = points.first.timeUs;
        long after = points.second.timeUs;
        boolean beforeOk = positionUs - before <= seekRange.minOffset;
        boolean afterOk = after - positionUs <= seekRange.maxOffset;
        if (beforeOk && afterOk) {
            return Math.abs(before - positionUs) <= Math.abs(after - positionUs) ? before : after;
        }
        return beforeOk ? before : afterOk ? after : positionUs;
    }

    @Override
    public final void release() {
        // Queues hold samples only after preparation, so they are reset only then.
        if (this.prepared) {
            for (TrackOutputDelegate queue : this.sampleQueues) {
                queue.reset();
            }
        }
        // The loader is given this period as the Stoppable whose stop() frees the queues and the
        // extractor.
        this.loader.release(this);
        // Posted maybeFinishPrepare runs are dropped; released also makes any that still run
        // return at once.
        this.handler.removeCallbacksAndMessages(null);
        this.callback = null;
        this.released = true;
    }

    /** The loader is released: the extractor and the queues' memory go too. */
    @Override
    public final void stop() {
        for (TrackOutputDelegate queue : this.sampleQueues) {
            queue.reset();
        }
        // After the queues, the extractor the Allocator picked is released as well.
        this.extractorHolder.releaseExtractor();
    }

    // Loading.

    private void startLoading() {
        StreamLoadable loadable = new StreamLoadable();
        // A position is only computed for a prepared period or a pending reset. Before preparation
        // with nothing pending, the load keeps the loadable's start at byte 0.
        if (this.prepared || this.pendingResetPositionUs != -9223372036854775807L) {
            long positionUs = this.pendingResetPositionUs == -9223372036854775807L ? 0L : this.pendingResetPositionUs;
            // Example: duration 60000000 us and a reset to 61000000 us: nothing is loaded, loading
            // counts as finished and the reset is cleared.
            if (this.prepared && this.durationUs != -9223372036854775807L && positionUs > this.durationUs) {
                this.loadingFinished = true;
                this.pendingResetPositionUs = -9223372036854775807L;
                return;
            }
            // A nonzero position opens the stream at the byte position of the seek point at or
            // before it, with the seek time kept for the extractor.
            if (this.seekMap != null && positionUs != 0L) {
                loadable.setLoadPosition(this.seekMap.open(positionUs).first.position, positionUs);
            }
            // Each queue gets the new position as its start time.
            for (TrackOutputDelegate queue : this.sampleQueues) {
                queue.startTimeUs = positionUs;
            }
            this.pendingResetPositionUs = -9223372036854775807L;
        }
        // Data type 1: media; the stream isn't one track, so there is no track type or format.
        this.eventDispatcher.loadStarted(loadable.loadInfo(), 1, -1, null, 0, null, loadable.seekTimeUs, this.durationUs);
        this.loader.startLoading(loadable, this, 3);
    }

    @Override
    public final void onLoadCompleted(LoadJob job, long elapsedRealtimeMs, long loadDurationMs) {
        StreamLoadable loadable = (StreamLoadable) job;
        if (this.durationUs == -9223372036854775807L && this.seekMap != null) {
            long largest = Long.MIN_VALUE;
            for (TrackOutputDelegate queue : this.sampleQueues) {
                largest = Math.max(largest, queue.largestQueuedTimestampUs);
            }
            // When no seek map gave a duration, it is taken from the queues: the largest timestamp
            // plus 10000 us, e.g. 59990000 becomes 60000000; empty queues give 0. The source then
            // publishes it.
            this.durationUs = largest == Long.MIN_VALUE ? 0L : largest + 10000L;
            this.listener.updateFromManifest(this.durationUs, this.seekMap, false);
        }
        // Set before the callback, so a follow-up continueLoading sees a finished stream and
        // starts no new load.
        this.loadingFinished = true;
        this.eventDispatcher.loadCompleted(loadable.loadInfo(), 1, -1, null, 0, null, loadable.seekTimeUs, this.durationUs);
        ObservableSource callback = this.callback;
        if (callback != null) {
            callback.onContinueLoadingRequested(this);
        }
    }

    @Override
    public final void onLoadCanceled(LoadJob job, long elapsedRealtimeMs, long loadDurationMs, boolean released) {
        StreamLoadable loadable = (StreamLoadable) job;
        // upstreamDiscarded reports the canceled load (its reason 0).
        this.eventDispatcher.upstreamDiscarded(loadable.loadInfo(), 1, -1, null, 0, null, loadable.seekTimeUs, this.durationUs, 0);
        // A cancel caused by release ends here; the queues are then reset by stop().
        if (released) {
            return;
        }
        // Other cancels come from a seek or a deselection: the queues are cleared, and loading is
        // asked for again only if a track is still enabled. The pending reset makes the next load
        // start at the new position.
        for (TrackOutputDelegate queue : this.sampleQueues) {
            queue.reset();
        }
        if (this.enabledTrackCount > 0) {
            ObservableSource callback = this.callback;
            if (callback != null) {
                callback.onContinueLoadingRequested(this);
            }
        }
    }

    @Override
    public final RecordHeader onLoadError(LoadJob job, long elapsedRealtimeMs, long loadDurationMs, IOException error, int errorCount) {
        StreamLoadable loadable = (StreamLoadable) job;
        RecordHeader action;
        // A stream no extractor reads, or bad data, won't get better by retrying.
        if (error instanceof ParserException) {
            action = Allocator.DONT_RETRY_FATAL_ACTION;
        } else if (errorCount > 3 && !this.prepared) {
            action = Allocator.DONT_RETRY_ACTION;
        } else {
            // Retry delay grows 1000 ms per failure up to 5000 ms: failure 1 waits 0 ms, failure 3
            // waits 2000 ms, failure 7 waits 5000 ms.
            action = new RecordHeader(0, Math.min((errorCount - 1) * 1000L, 5000L));
        }
        // The error event's last argument is true when the chosen action's flags are neither 0 nor
        // 1.
        boolean retrying = action.flags == 0 || action.flags == 1;
        this.eventDispatcher.loadError(loadable.loadInfo(), 1, -1, null, 0, null, loadable.seekTimeUs, this.durationUs, error, !retrying);
        return action;
    }

    // The extractor's output, on the loading thread.

    public final TrackOutput track(int id, int type) {
        // The lock makes the look-up and the growth of the three arrays one step on the loading
        // thread. A repeated id returns its existing queue.
        synchronized (this) {
            for (int i = 0; i < this.sampleQueueTrackIds.length; i++) {
                if (this.sampleQueueTrackIds[i] == id) {
                    return this.sampleQueues[i];
                }
            }
            StringUtils2.checkState(!this.sampleQueuesBuilt);
            int count = this.sampleQueues.length;
            TrackOutputDelegate queue = new TrackOutputDelegate(this.allocator, this.drmSessionManager, this.drmEventDispatcher);
            // Arrays are copied one element longer and swapped in at the end, so readers on other
            // threads keep a consistent older array.
            TrackOutputDelegate[] queues = java.util.Arrays.copyOf(this.sampleQueues, count + 1);
            queues[count] = queue;
            int[] ids = java.util.Arrays.copyOf(this.sampleQueueTrackIds, count + 1);
            ids[count] = id;
            int[] types = java.util.Arrays.copyOf(this.sampleQueueTrackTypes, count + 1);
            types[count] = type;
            this.sampleQueueTrackIds = ids;
            this.sampleQueueTrackTypes = types;
            this.sampleQueues = queues;
            return queue;
        }
    }

    /** The extractor has made all its tracks. */
    public final void endTracks() {
        this.sampleQueuesBuilt = true;
        // Preparation must run on the handler's thread, where prepared and the callback are used,
        // so it is posted rather than called.
        this.handler.post(this::maybeFinishPrepare);
    }

    public final void setSeekMap(PlaybackSource seekMap) {
        // The seek map and duration are set on the handler's thread too; the source hears of the
        // duration before preparation is tried.
        this.handler.post(() -> {
            this.seekMap = seekMap;
            this.durationUs = seekMap.getDurationUs();
            this.listener.updateFromManifest(this.durationUs, seekMap, false);
            maybeFinishPrepare();
        });
    }

    private void maybeFinishPrepare() {
        // Preparation needs a seek map and ended tracks, and runs at most once; until every queue
        // has an upstream format it returns and waits for a later post from setSeekMap, endTracks
        // or load().
        if (this.released || this.prepared || this.seekMap == null || !this.sampleQueuesBuilt) {
            return;
        }
        TrackOutputDelegate[] queues = this.sampleQueues;
        for (TrackOutputDelegate queue : queues) {
            synchronized (queue) {
                if (queue.upstreamFormat == null) {
                    return;
                }
            }
        }
        Options[] groups = new Options[queues.length];
        for (int i = 0; i < queues.length; i++) {
            Format format;
            synchronized (queues[i]) {
                format = queues[i].upstreamFormat;
            }
            // Each track becomes its own group, with its index as id, e.g. "0", "1", so
            // selectTracks can find a track by the group's position in trackGroups.
            groups[i] = new Options(Integer.toString(i), this.sampleQueueTrackTypes[i], format);
        }
        this.trackGroups = new TrackGroupArray(groups);
        this.trackEnabledStates = new boolean[queues.length];
        this.prepared = true;
        ObservableSource callback = this.callback;
        if (callback != null) {
            callback.setObserver(this);
        }
    }

    /** The period as the extractor's output. */
    public final class Output implements VideoSource {
        @Override
        public final void attach(PlaybackSource seekMap) {
            setSeekMap(seekMap);
        }

        @Override
        public final void release() {
            endTracks();
        }

        @Override
        public final TrackOutput openStream(int id, int type) {
            return track(id, type);
        }
    }

    /** Reads one selected track out of its queue. */
    public final class PeriodSampleStream implements SampleStream {
        public final int track;

        public PeriodSampleStream(int track) {
            this.track = track;
        }

        @Override
        public final boolean isReady() {
            // Not ready during a pending reset; otherwise the queue decides, with loadingFinished
            // telling it no more samples will come.
            return pendingResetPositionUs == -9223372036854775807L && sampleQueues[this.track].isReady(loadingFinished);
        }

        @Override
        public final int readData(ContextWrapper2 formatHolder, DecoderInputBuffer buffer, int readFlags) {
            if (pendingResetPositionUs != -9223372036854775807L) {
                // Returns -3 instead of reading while a reset is pending.
                return -3;
            }
            return sampleQueues[this.track].read(formatHolder, buffer, readFlags, loadingFinished);
        }

        @Override
        public final void maybeThrowError() {
            try {
                loader.maybeThrowError(3);
            } catch (IOException e) {
                throw sneakyThrow(e);
            }
        }

        @Override
        public final int skipData(long positionUs) {
            // Skips nothing during a pending reset; the queue's skip result is returned otherwise.
            if (pendingResetPositionUs != -9223372036854775807L) {
                return 0;
            }
            return sampleQueues[this.track].skip(positionUs, loadingFinished);
        }
    }

    /** Opens the stream at a byte position and has the extractor read it, until the end or a cancel. */
    public final class StreamLoadable implements LoadJob {
        /**
         * Ids come from a shared counter in StreamOffset, so each loadable gets its own.
         */
        public final long loadId = StreamOffset.nextId.getAndIncrement();
        /** The byte position the load opens the stream at: 0, or a seek point's position. */
        public final Timestamp seekPosition = new Timestamp(0);
        /**
         * Written by cancel() from another thread and read by the loading loops, hence volatile.
         */
        public volatile boolean loadCanceled;
        /** Set on the loading thread once every track has its format. */
        public boolean formatsKnown;
        /**
         * True at first and after setLoadPosition, so the extractor is seeked once on the next
         * open and not again on reopens inside the same load.
         */
        public boolean pendingExtractorSeek = true;
        public long seekTimeUs;

        public final void setLoadPosition(long position, long timeUs) {
            this.seekPosition.value = position;
            this.seekTimeUs = timeUs;
            this.pendingExtractorSeek = true;
        }

        @Override
        public final void cancel() {
            this.loadCanceled = true;
        }

        /** The load as its events describe it: its id, the stream's request and where it starts. */
        public final StreamOffset loadInfo() {
            // The request is rebuilt from the current seekPosition, so events after reopens show
            // where the stream was last opened.
            long position = this.seekPosition.value;
            DataRequest request = new DataRequest(uri, position, 1, null, Collections.emptyMap(), position, -1L, null, 6);
            return new StreamOffset(new StreamOffsetBuilder(this.loadId, request, position));
        }

        @Override
        public final void load() throws IOException {
            int result = 0;
            // Each pass opens the stream at seekPosition and reads until the extractor returns
            // nonzero or the load is canceled; result 1 resets to 0 in finally, so the stream is
            // reopened at the position the extractor set.
            while (result == 0 && !this.loadCanceled) {
                long position = this.seekPosition.value;
                DataRequest request = new DataRequest(uri, position, 1, null, Collections.emptyMap(), position, -1L, null, 6);
                try {
                    long length = dataSource.open(request);
                    // A known length becomes the stream's end byte: opened at 1000 with 5000 bytes
                    // left gives 6000. An unknown length stays -1.
                    if (length != -1L) {
                        length += position;
                    }
                    // The Allocator sniffs the opened data on the first open; its output is this
                    // period's Output, which routes tracks, seek map and end of tracks back here.
                    extractorHolder.selectExtractor(dataSource, uri, dataSource.getResponseHeaders(), position, length, output);
                    if (this.pendingExtractorSeek) {
                        extractorHolder.seekExtractor(position, this.seekTimeUs);
                        this.pendingExtractorSeek = false;
                    }
                    while (result == 0 && !this.loadCanceled) {
                        result = extractorHolder.readExtractor(this.seekPosition);
                        // The tracks' formats may come after endTracks and the seek map: once all
                        // are known, the period is prepared without waiting for the load's end.
                        if (!this.formatsKnown && sampleQueuesBuilt) {
                            this.formatsKnown = true;
                            for (TrackOutputDelegate queue : sampleQueues) {
                                synchronized (queue) {
                                    this.formatsKnown &= queue.upstreamFormat != null;
                                }
                            }
                            if (this.formatsKnown) {
                                handler.post(StreamMediaPeriod.this::maybeFinishPrepare);
                            }
                        }
                    }
                } finally {
                    // In finally, so the stream is closed and the position saved even when reading
                    // throws.
                    if (result == 1) {
                        // The extractor asked to go on from seekPosition.value.
                        result = 0;
                    } else if (result != -1 && extractorHolder.slot != null) {
                        // Except for result -1, the input's current position is kept, so a later
                        // reopen resumes where reading stopped.
                        this.seekPosition.value = ((BufferedStreamInput) extractorHolder.slot).getPosition();
                    }
                    // The source is closed after every pass, before any reopen.
                    dataSource.close();
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
