/*
 * Wraps another MediaPeriod and limits what it exposes to the window from startUs to endUs, where
 * an endUs of Long.MIN_VALUE means the window has no end. Positions coming back from the wrapped
 * period through seekToUs, selectTracks and getUs are clamped into that window, and buffered or
 * next-load positions at or past endUs are reported as Long.MIN_VALUE. selectTracks unwraps the
 * caller's GapSampleStream wrappers, hands the inner streams to the wrapped period and wraps any
 * new ones again. prepare must come first, since it stores the callback that the loading and
 * observer callbacks later forward to, and passes this object to the wrapped period as its
 * callback.
 */
package app.core;

import java.util.Objects;

public final class ClippingMediaPeriod implements MediaPeriod, ObservableSource {
    /**
     * One above Long.MIN_VALUE, so it never collides with the Long.MIN_VALUE used for an open end
     * or an end of source.
     */
    private static final long TIME_UNSET = -9223372036854775807L;

    public ObservableSource callback;
    public long endUs;
    public final MediaPeriod mediaPeriod;
    /**
     * Set once getUs has reported the pending start, so that start is reported only once.
     */
    public boolean pendingInitialDiscontinuity;
    public long startUs;
    public GapSampleStream[] sampleStreams;
    public PlaybackException pendingException = null;
    /**
     * Last position getUs returned, used to avoid reporting the same position twice in a row.
     */
    public long lastSeekUs = TIME_UNSET;
    /**
     * Start still to be reported by getUs as the initial discontinuity, or TIME_UNSET when none is
     * pending.
     */
    public long pendingStartUs = TIME_UNSET;

    public ClippingMediaPeriod(MediaPeriod mediaPeriod, boolean enableInitialDiscontinuity, long startUs, long endUs, int flags) {
        this.mediaPeriod = mediaPeriod;
        this.sampleStreams = new GapSampleStream[0];
        this.pendingStartUs = enableInitialDiscontinuity ? startUs : TIME_UNSET;
        this.startUs = startUs;
        this.endUs = endUs;
    }

    @Override
    public final boolean continueLoading(SnapshotKey loadingInfo) {
        return this.mediaPeriod.continueLoading(loadingInfo);
    }

    @Override
    public final void discardBuffer(long positionUs) {
        this.mediaPeriod.discardBuffer(positionUs);
    }

    @Override
    public final long getAdjustedSeekPositionUs(long positionUs, SeekRange seekRange) {
        // A seek exactly to the window start needs no adjustment.
        if (positionUs == this.startUs) {
            return this.startUs;
        }
        // The minimum offset gets 0 and the distance back to startUs as bounds, and the maximum
        // gets 0 and the distance on to endUs, so the adjusted seek stays inside the window; for
        // startUs 1000, endUs 5000 and positionUs 3000 both upper bounds are 2000.
        long minOffset = Util.constrainValue(seekRange.minOffset, 0L, positionUs - this.startUs);
        long endUs = this.endUs;
        long maxLimit = Long.MAX_VALUE;
        if (endUs != Long.MIN_VALUE) {
            maxLimit = endUs - positionUs;
        }
        long maxOffset = Util.constrainValue(seekRange.maxOffset, 0L, maxLimit);
        SeekRange adjustedRange = seekRange;
        // A new SeekRange is built only when a bound changed; otherwise the caller's instance is
        // passed on.
        if (minOffset != seekRange.minOffset || maxOffset != seekRange.maxOffset) {
            adjustedRange = new SeekRange(minOffset, maxOffset);
        }
        return this.mediaPeriod.getAdjustedSeekPositionUs(positionUs, adjustedRange);
    }

    @Override
    public final long getBufferedPositionUs() {
        long bufferedPositionUs = this.mediaPeriod.getBufferedPositionUs();
        // Long.MIN_VALUE from the wrapped period, or any position at or beyond endUs, is reported
        // as Long.MIN_VALUE; with endUs 5000 a buffered position of 5000 becomes Long.MIN_VALUE
        // while 4999 passes through.
        if (bufferedPositionUs != Long.MIN_VALUE) {
            long endUs = this.endUs;
            if (endUs == Long.MIN_VALUE || bufferedPositionUs < endUs) {
                return bufferedPositionUs;
            }
        }
        return Long.MIN_VALUE;
    }

    @Override
    public final long getNextLoadPositionUs() {
        long nextLoadPositionUs = this.mediaPeriod.getNextLoadPositionUs();
        if (nextLoadPositionUs != Long.MIN_VALUE) {
            long endUs = this.endUs;
            if (endUs == Long.MIN_VALUE || nextLoadPositionUs < endUs) {
                return nextLoadPositionUs;
            }
        }
        return Long.MIN_VALUE;
    }

    @Override
    public final long readDiscontinuity() {
        // While a start is pending and not yet reported, it is returned once: the flag is set and
        // pendingStartUs cleared first, so the recursive getUs takes the other branch and asks the
        // wrapped period, whose value wins when it is set.
        if (isPendingInitialDiscontinuity()) {
            this.pendingInitialDiscontinuity = true;
            long pendingUs = this.pendingStartUs;
            this.pendingStartUs = TIME_UNSET;
            this.lastSeekUs = pendingUs;
            long us = readDiscontinuity();
            if (us != TIME_UNSET) {
                pendingUs = us;
            }
            return pendingUs;
        }
        long optimizedSeekUs = this.mediaPeriod.readDiscontinuity();
        if (optimizedSeekUs != TIME_UNSET) {
            long startUs = this.startUs;
            long endUs = this.endUs;
            // The wrapped period's value is clamped into the window, then TIME_UNSET is returned
            // if it equals the last reported value, so each position is reported once.
            optimizedSeekUs = Math.max(optimizedSeekUs, startUs);
            if (endUs != Long.MIN_VALUE) {
                optimizedSeekUs = Math.min(optimizedSeekUs, endUs);
            }
            if (optimizedSeekUs == this.lastSeekUs) {
                return TIME_UNSET;
            }
            this.lastSeekUs = optimizedSeekUs;
            return optimizedSeekUs;
        }
        return optimizedSeekUs;
    }

    public final boolean isPendingInitialDiscontinuity() {
        return this.pendingStartUs != TIME_UNSET && !this.pendingInitialDiscontinuity;
    }

    @Override
    public final boolean isLoading() {
        return this.mediaPeriod.isLoading();
    }

    @Override
    public final void maybeThrowPrepareError() {
        PlaybackException playbackException = this.pendingException;
        if (playbackException != null) {
            // A stored exception is rethrown unchecked before the wrapped period's own prepare
            // error is checked.
            throw sneakyThrow(playbackException);
        }
        this.mediaPeriod.maybeThrowPrepareError();
    }

    @Override
    public final void onContinueLoadingRequested(PlaybackControl period) {
        // The request is forwarded to the callback given to prepare, with this object as the
        // source.
        ObservableSource callback = this.callback;
        Objects.requireNonNull(callback);
        callback.onContinueLoadingRequested(this);
    }

    public boolean released;

    @Override
    public final void prepare(ObservableSource callback, long positionUs) {
        this.callback = callback;
        // Passing this rather than the caller's callback routes the wrapped period's callbacks
        // through this class.
        this.mediaPeriod.prepare(this, positionUs);
    }

    @Override
    public final void release() {
        this.released = true;
        this.mediaPeriod.release();
    }

    @Override
    public final TrackGroupArray getTrackGroups() {
        return this.mediaPeriod.getTrackGroups();
    }

    @Override
    public final void setObserver(MediaPeriod period) {
        // While an exception is stored, the observer is not notified.
        if (this.pendingException != null) {
            return;
        }
        ((ObservableSource) Objects.requireNonNull(this.callback)).setObserver(this);
    }

    @Override
    public final long selectTracks(MediaRenderer[] selections, boolean[] mayRetainStreamFlags, SampleStream[] streams, boolean[] streamResetFlags, long positionUs) {
        boolean discontinuity;
        // The wrappers the caller passed in are recorded, and only their inner streams, or null,
        // are handed to the wrapped period.
        this.sampleStreams = new GapSampleStream[streams.length];
        SampleStream[] childStreams = new SampleStream[streams.length];
        for (int i = 0; i < streams.length; i++) {
            GapSampleStream[] gapSampleStreams = this.sampleStreams;
            GapSampleStream gapSampleStream = (GapSampleStream) streams[i];
            gapSampleStreams[i] = gapSampleStream;
            childStreams[i] = gapSampleStream != null ? gapSampleStream.childStream : null;
        }
        long selectTracks = this.mediaPeriod.selectTracks(selections, mayRetainStreamFlags, childStreams, streamResetFlags, positionUs);
        long endUs = this.endUs;
        // The result is raised to at least positionUs and capped at endUs when there is one.
        long max = Math.max(selectTracks, positionUs);
        if (endUs != Long.MIN_VALUE) {
            max = Math.min(max, endUs);
        }
        boolean anyDiscontinuity = false;
        int i = 0;
        while (i < streams.length) {
            SampleStream childStream = childStreams[i];
            if (childStream == null) {
                this.sampleStreams[i] = null;
            } else {
                GapSampleStream existing = this.sampleStreams[i];
                // A slot whose inner stream is unchanged keeps its wrapper; a new inner stream
                // gets a new wrapper.
                if (existing == null || existing.childStream != childStream) {
                    if (isPendingInitialDiscontinuity()) {
                        // Only while an initial discontinuity is pending: a start earlier than
                        // requested always marks one, and a nonzero start marks one when
                        // MimeTypes reports that the selected track's format does not have
                        // all sync samples.
                        if (selectTracks < positionUs) {
                            discontinuity = true;
                        } else if (selectTracks != 0 && selections[i] != null) {
                            Format format = selections[i].currentTrack();
                            discontinuity = !MimeTypes.allSamplesAreSync(format.sampleMimeType, format.codecs);
                        } else {
                            discontinuity = false;
                        }
                    } else {
                        discontinuity = false;
                    }
                    this.sampleStreams[i] = new GapSampleStream(this, Objects.requireNonNull(childStreams[i]), discontinuity);
                    anyDiscontinuity |= discontinuity;
                }
            }
            streams[i] = this.sampleStreams[i];
            i++;
        }
        // If any new wrapper was marked, the clamped start becomes the pending start for getUs;
        // otherwise nothing is pending.
        this.pendingStartUs = anyDiscontinuity ? max : TIME_UNSET;
        if (this.released) {
            this.pendingInitialDiscontinuity = true;
        }
        return max;
    }

    @Override
    public final long seekToUs(long positionUs) {
        // An explicit seek cancels any pending initial discontinuity and clears sentEndOfStream on
        // every wrapper before the wrapped period seeks.
        this.pendingStartUs = TIME_UNSET;
        for (GapSampleStream gapSampleStream : this.sampleStreams) {
            if (gapSampleStream != null) {
                gapSampleStream.sentEndOfStream = false;
            }
        }
        long optimizedSeekUs = this.mediaPeriod.seekToUs(positionUs);
        long startUs = this.startUs;
        long endUs = this.endUs;
        // The wrapped period's position is clamped to at least startUs and at most endUs when set;
        // with startUs 1000 a result of 400 becomes 1000.
        long max = Math.max(optimizedSeekUs, startUs);
        if (endUs != Long.MIN_VALUE) {
            max = Math.min(max, endUs);
        }
        return max;
    }

    @Override
    public final void reevaluateBuffer(long positionUs) {
        this.mediaPeriod.reevaluateBuffer(positionUs);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
