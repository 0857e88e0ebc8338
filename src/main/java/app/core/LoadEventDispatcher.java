/*
 * Fans media load events out to listeners. Each public method packs its arguments into a Config,
 * wraps it with the StreamOffset in a ValueConsumer of a specific kind, and passes it to
 * dispatchEvent. dispatchEvent hands every HandlerHolder's handler, together with an
 * ActivationPostTask carrying the consumer, to Util.postOrRun. The listener list is supplied by the caller
 * and is shared, not copied.
 */
package app.core;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

import app.core.Format;
import app.core.Util;

public final class LoadEventDispatcher {
    public final CopyOnWriteArrayList listeners;
    public final int trackType;
    public final MediaPeriodId source;

    public LoadEventDispatcher(CopyOnWriteArrayList listeners, int trackType, MediaPeriodId source) {
        this.listeners = listeners;
        this.trackType = trackType;
        this.source = source;
    }

    public void dispatchEvent(ValueConsumer consumer) {
        // A CopyOnWriteArrayList iterates over a snapshot, so a holder added or removed during
        // this loop does not change which holders receive this event.
        for (HandlerHolder handlerHolder : (CopyOnWriteArrayList<HandlerHolder>) this.listeners) {
            TransferEventListener callbacks = handlerHolder.callbacks;
            // Every holder gets its own ActivationPostTask in mode 2, but all of them carry the
            // same consumer instance.
            Util.postOrRun(handlerHolder.handler, new ActivationPostTask(consumer, callbacks, (byte) 2));
        }
    }

    public void loadStarted(StreamOffset streamOffset, int dataType, int trackType, Format trackFormat,
                            int trackSelectionReason, Object trackSelectionData, long mediaStartTimeUs, long mediaEndTimeUs) {
        // Both media times pass through Util.usToMs before they are stored in the Config.
        Config loadEventInfo = new Config(dataType, trackType, trackFormat, trackSelectionReason, trackSelectionData,
                Util.usToMs(mediaStartTimeUs), Util.usToMs(mediaEndTimeUs));
        // loadStarted uses DispatchConsumer kind 1 and loadCompleted uses kind 0. The Config is
        // built the same way in both, so the kind byte is the only difference.
        dispatchEvent(new DispatchConsumer(this, streamOffset, loadEventInfo, (byte) 1));
    }

    public void loadCompleted(StreamOffset streamOffset, int dataType, int trackType, Format trackFormat,
                              int trackSelectionReason, Object trackSelectionData, long mediaStartTimeUs, long mediaEndTimeUs) {
        Config loadEventInfo = new Config(dataType, trackType, trackFormat, trackSelectionReason, trackSelectionData,
                Util.usToMs(mediaStartTimeUs), Util.usToMs(mediaEndTimeUs));
        dispatchEvent(new DispatchConsumer(this, streamOffset, loadEventInfo, (byte) 0));
    }

    public void loadError(StreamOffset streamOffset, int dataType, int trackType, Format trackFormat,
                          int trackSelectionReason, Object trackSelectionData, long mediaStartTimeUs, long mediaEndTimeUs,
                          IOException exception, boolean wasCanceled) {
        Config loadEventInfo = new Config(dataType, trackType, trackFormat, trackSelectionReason, trackSelectionData,
                Util.usToMs(mediaStartTimeUs), Util.usToMs(mediaEndTimeUs));
        // Errors use LoadFailureNotifier, which also carries the exception and the wasCanceled
        // flag.
        dispatchEvent(new LoadFailureNotifier(this, streamOffset, loadEventInfo, exception, wasCanceled));
    }

    public void loadErrorWithoutRange(StreamOffset streamOffset, int dataType, IOException exception, boolean wasCanceled) {
        // Fills the absent fields with trackType -1, a null format and null data, reason 0, and
        // -9223372036854775807 for both times; those times still pass through Util.usToMs.
        loadError(streamOffset, dataType, -1, null, 0, null,
                -9223372036854775807L, -9223372036854775807L, exception, wasCanceled);
    }

    public void upstreamDiscarded(StreamOffset streamOffset, int dataType, int trackType, Format trackFormat,
                                   int trackSelectionReason, Object trackSelectionData, long mediaStartTimeUs,
                                   long mediaEndTimeUs, int reason) {
        Config loadEventInfo = new Config(dataType, trackType, trackFormat, trackSelectionReason, trackSelectionData,
                Util.usToMs(mediaStartTimeUs), Util.usToMs(mediaEndTimeUs));
        // Discards use ItemAcceptor, which takes the reason code instead of a kind byte.
        dispatchEvent(new ItemAcceptor(this, streamOffset, loadEventInfo, reason));
    }
}
