/*
 * Pairs a primary renderer with an optional secondary one for a single track index and moves them
 * through three states: 0 (inactive), 1 and 2, where activate takes 1 to 2 with onStart and
 * cancelPending takes 2 back to 1 with stop. The mode field decides which of the two is in
 * transition, with 2 and 5 concerning the primary and 3 and 4 the secondary. process compares a
 * renderer's stream with the RenderContext's stream at index and then enables it, waits until it
 * is ready, or releases it through release and releaseDeferred. When the released renderer drives
 * the CompositeMediaClock, release also detaches it from that clock.
 */
package app.core;

import java.util.Objects;


public final class RendererSlot {

    /**
     * releaseDeferred(true) flushes and resets the primary only while this is true, then clears
     * it; secondaryDeferred plays the same role for the secondary.
     */
    public boolean primaryDeferred;
    public boolean secondaryDeferred;
    public final int index;
    public final Renderer primary;
    public final Renderer secondary;
    /**
     * 0 means no transition; isRunning treats 0, 2 and 5 as the modes where the primary is the
     * live renderer and every other mode as the secondary's.
     */
    public int mode = 0;

    public RendererSlot(Renderer primary, Renderer secondary, int index) {
        this.primary = primary;
        this.index = index;
        this.secondary = secondary;
        this.primaryDeferred = false;
        this.secondaryDeferred = false;
    }

    /**
     * Only a renderer in state 2 is affected: it drops to state 1 and stop() runs, while states 0
     * and 1 are left untouched.
     */
    public static void cancelPending(Renderer renderer) {
        byte state = renderer.state;
        if (state == 2) {
            StringUtils2.checkState(state == 2);
            renderer.state = (byte) 1;
            renderer.stop();
        }
    }

    public static boolean isActive(Renderer renderer) {
        return renderer.state != 0;
    }

    /**
     * Every renderer gets streamSet; only a TimedRenderer also keeps the start position.
     */
    public static void setStartPosition(Renderer renderer, long positionUs) {
        renderer.streamSet = true;
        boolean isTimed = renderer instanceof TimedRenderer;
        if (isTimed) {
            TimedRenderer timedRenderer = (TimedRenderer) renderer;
            StringUtils2.checkState(timedRenderer.streamSet);
            timedRenderer.startPositionUs = positionUs;
        }
    }

    /**
     * The renderer must be this slot's primary or secondary, or checkState fails, and an inactive
     * renderer returns early, so a second release of the same renderer does nothing. The clock is
     * detached before stopping so it no longer reads from this renderer, and cancelPending brings
     * state 2 down to 1 so the later state == 1 check holds.
     */
    public final void release(Renderer renderer, CompositeMediaClock mediaClock) {
        Renderer primary = this.primary;
        boolean owned = primary == renderer || this.secondary == renderer;
        StringUtils2.checkState(owned);
        if (!isActive(renderer)) {
            return;
        }
        if (renderer == mediaClock.activeHolder) {
            mediaClock.clock = null;
            mediaClock.activeHolder = null;
            mediaClock.standalone = true;
        }
        cancelPending(renderer);
        StringUtils2.checkState(renderer.state == 1);
        // The held format is cleared before the state drops to 0, then the stream, formats and
        // streamSet are cleared before onDisabled runs, and pendingResetUs becomes Long.MIN_VALUE +
        // 1.
        renderer.formatHolder.clear();
        renderer.state = (byte) 0;
        renderer.stream = null;
        renderer.formats = null;
        renderer.streamSet = false;
        renderer.onDisabled();
        renderer.streamInfo = null;
        renderer.pendingResetUs = -9223372036854775807L;
    }

    /**
     * Counts active renderers: an active primary with no secondary gives 1, and both active gives
     * 2.
     */
    public final int countActive() {
        int count = 0;
        boolean primaryActive = isActive(this.primary);
        if (primaryActive) {
            count = 1;
        }
        Renderer secondary = this.secondary;
        boolean secondaryActive = secondary != null && isActive(secondary);
        if (secondaryActive) {
            count++;
        }
        return count;
    }

    /**
     * Returns the renderer whose stream is the context's stream at index; the primary is checked
     * first, so it wins if both hold the same stream, and null comes back when the context or that
     * stream is null.
     */
    public final Renderer getMatchingSample(RenderContext context) {
        if (context != null && context.streams[this.index] != null) {
            SampleStream stream = context.streams[this.index];
            Renderer primary = this.primary;
            if (primary.stream == stream) {
                return primary;
            }
            Renderer secondary = this.secondary;
            if (secondary != null && secondary.stream == stream) {
                return secondary;
            }
        }
        return null;
    }

    /**
     * A null renderer or one with no stream is always compatible. A renderer on the expected
     * stream passes at once when that stream is null, its source is finished or the offset
     * fallback applies; otherwise it passes only if some earlier context in the previous chain has
     * its stream at index. Example: the context holds S2, the renderer reads S1 and previous holds
     * S1, so the method returns true.
     */
    public final boolean isCompatible(RenderContext context, Renderer renderer) {
        if (renderer == null) {
            return true;
        }
        SampleStream expected = context.streams[this.index];
        SampleStream current = renderer.stream;
        if (current == null) {
            return true;
        }
        if (current == expected) {
            if (expected == null || renderer.isSourceFinished()) {
                return true;
            }
            RenderContext previous = context.previous;
            boolean fallbackAllowed = context.config.allowOffsetFallback;
            // The fallback needs the config flag, an enabled previous context, and a
            // TimedRenderer, a CameraMotionRenderer, or a reading position at or past
            // previous.getMaxOffsetUs().
            if (fallbackAllowed && previous != null && previous.enabled
                    && (renderer instanceof TimedRenderer || renderer instanceof CameraMotionRenderer
                            || renderer.readingPositionUs >= previous.getMaxOffsetUs())) {
                return true;
            }
        }
        // The renderer still reads a stream of one of the earlier contexts.
        for (RenderContext earlier = context.previous; earlier != null; earlier = earlier.previous) {
            if (Objects.equals(earlier.streams[this.index], renderer.stream)) {
                return true;
            }
        }
        return false;
    }

    /**
     * An inactive renderer counts as ready; the non-short-circuit & still calls
     * secondary.isReady() when the primary is not ready.
     */
    public final boolean isReady() {
        Renderer primary = this.primary;
        boolean ready = true;
        if (isActive(primary)) {
            ready = primary.isReady();
        }
        Renderer secondary = this.secondary;
        if (secondary != null && secondary.state != 0) {
            return ready & secondary.isReady();
        }
        return ready;
    }

    public final boolean isTransitioning() {
        int mode = this.mode;
        // Modes 2 to 5 are transitions; 0, 1 and any other value are not.
        return mode == 2 || mode == 5 || mode == 3 || mode == 4;
    }

    /**
     * True when the renderer reading the context's stream is the one the mode puts in transition:
     * the primary for modes 2 and 5, the secondary for 3 and 4. For example, in mode 3 it returns
     * true if the secondary reads streams[index] and false if the primary does.
     */
    public final boolean matchesCurrent(RenderContext context) {
        int primaryMode;
        int primaryMatches;
        Renderer matchingSample = getMatchingSample(context);
        Renderer primary = this.primary;
        int mode = this.mode;
        if (mode == 2 || mode == 5) {
            primaryMode = 1;
        } else {
            primaryMode = 0;
        }
        if (primaryMode != 0 && matchingSample == primary) {
            primaryMatches = 1;
        } else {
            primaryMatches = 0;
        }
        Renderer matchingSample2 = getMatchingSample(context);
        Renderer secondary = this.secondary;
        int secondaryMatches = this.mode;
        if (secondaryMatches != 3 && secondaryMatches != 4) {
            secondaryMatches = 0;
        } else {
            secondaryMatches = 1;
        }
        if (secondaryMatches != 0 && matchingSample2 == secondary) {
            secondaryMatches = 1;
        } else {
            secondaryMatches = 0;
        }
        if (primaryMatches == 0 && secondaryMatches == 0) {
            return false;
        }
        return true;
    }

    public final boolean hasSample(RenderContext context) {
        return getMatchingSample(context) != null;
    }

    /**
     * In modes 0, 2 and 5 the primary's activity decides; in any other mode the secondary must
     * exist, since requireNonNull throws otherwise, and its state decides.
     */
    public final boolean isRunning() {
        int mode = this.mode;
        if (mode != 0 && mode != 2 && mode != 5) {
            Renderer secondary = this.secondary;
            Objects.requireNonNull(secondary);
            if (secondary.state != 0) {
                return true;
            }
            return false;
        }
        return isActive(this.primary);
    }

    /**
     * Acts only when the matching deferred flag is set, and checkState requires state 0, so
     * release must already have run for that renderer.
     */
    public final void releaseDeferred(boolean primarySlot) {
        if (primarySlot) {
            if (this.primaryDeferred) {
                Renderer primary = this.primary;
                StringUtils2.checkState(primary.state == 0);
                primary.formatHolder.clear();
                primary.reset();
                this.primaryDeferred = false;
            }
            return;
        }
        if (this.secondaryDeferred) {
            Renderer secondary = this.secondary;
            Objects.requireNonNull(secondary);
            StringUtils2.checkState(secondary.state == 0);
            secondary.formatHolder.clear();
            secondary.reset();
            this.secondaryDeferred = false;
        }
    }

    // Returns 3 after enabling the renderer on the context's stream, 0 while it is not ready to be released, 1 otherwise.
    public final int process(Renderer renderer, RenderContext context, TsSectionParser selection, CompositeMediaClock mediaClock) {
        SampleStream[] streams = context.streams;
        // A null or inactive renderer needs no work and yields 1.
        if (renderer != null && renderer.state != 0) {
            Renderer primary = this.primary;
            if (renderer == primary) {
                int mode = this.mode;
                // A renderer that the current mode marks as in transition is left to that
                // transition.
                if (mode == 2 || mode == 5) {
                    return 1;
                }
            }
            if (renderer == this.secondary) {
                int mode = this.mode;
                if (mode == 3 || mode == 4) {
                    return 1;
                }
            }
            int index = this.index;
            boolean streamChanged = renderer.stream != streams[index];
            boolean rendererEnabled = selection.isRendererEnabled(index);
            // Nothing changes unless the selection disabled this index or the renderer reads a
            // different stream than the context.
            if (!rendererEnabled || streamChanged) {
                // When streamSet is still false, the formats come from
                // selection.payloadReaders[index] via peekTrack, and a missing reader gives an
                // empty array; the renderer is then enabled on the context's stream, which must be
                // non-null.
                if (!renderer.streamSet) {
                    MediaRenderer mediaRenderer = ((MediaRenderer[]) selection.payloadReaders)[index];
                    int length;
                    if (mediaRenderer != null) {
                        length = mediaRenderer.length();
                    } else {
                        length = 0;
                    }
                    Format[] formats = new Format[length];
                    for (int i = 0; i < length; i++) {
                        formats[i] = mediaRenderer.peekTrack(i);
                    }
                    SampleStream stream = streams[index];
                    Objects.requireNonNull(stream);
                    renderer.enable(formats, stream, context.getMaxOffsetUs(), context.positionUs, context.config.flags);
                    return 3;
                }
                // Release waits until the renderer reports ready, and returns 0 meanwhile so the
                // caller tries again.
                if (!renderer.isReady()) {
                    return 0;
                }
                release(renderer, mediaClock);
                // Deferred cleanup runs right away only when the index is disabled or the slot is
                // transitioning; otherwise the flags stay set for updateRelease.
                if (!rendererEnabled || isTransitioning()) {
                    releaseDeferred(renderer == primary);
                    return 1;
                }
            }
        }
        return 1;
    }

    /**
     * Runs deferred cleanup for each renderer that is now inactive; an active secondary is
     * skipped.
     */
    public final void updateRelease() {
        if (!isActive(this.primary)) {
            releaseDeferred(true);
        }
        Renderer secondary = this.secondary;
        if (secondary != null) {
            if (secondary.state != 0) {
                return;
            }
            releaseDeferred(false);
        }
    }

    /**
     * Starts at most one renderer per call: the primary if it is in state 1 and mode is not 5,
     * otherwise the secondary if it is in state 1 and mode is not 4. For example, in mode 5 with
     * both in state 1, only the secondary is started.
     */
    public final void activate() {
        Renderer primary = this.primary;
        if (primary.state == 1 && this.mode != 5) {
            StringUtils2.checkState(primary.state == 1);
            primary.state = (byte) 2;
            primary.onStart();
            return;
        }
        Renderer secondary = this.secondary;
        if (secondary != null) {
            if (secondary.state == 1 && this.mode != 4) {
                StringUtils2.checkState(secondary.state == 1);
                secondary.state = (byte) 2;
                secondary.onStart();
            }
        }
    }
}
