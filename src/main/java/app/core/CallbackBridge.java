/*
 * Bridges two stored objects to several callback interfaces. Each method casts first and second to
 * the types it expects, so a given instance is only valid for the interface its creator meant it
 * for. The methods cover media events such as format changes, loaded formats, flag-filtered event
 * times and background processing, along with checking codecs and creating an HTTP data source.
 */
package app.core;

import android.content.Context;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

public final class CallbackBridge implements FlagsEventHandler, Callback, PresenterFactory, Runnable, IndexLookup, ValueConsumer {
    public final Object first;
    public final Object second;

    public CallbackBridge(final Object first, final Object second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public void accept(final Object obj) {
        // First must be the dispatcher, whose track type and source are passed on together with
        // the Config held in second.
        final LoadEventDispatcher dispatcher = (LoadEventDispatcher) this.first;
        ((TransferEventListener) obj).onDownstreamFormatChanged(dispatcher.trackType, dispatcher.source, (Config) this.second);
    }

    /**
     * Records the selected format in the stats container, but only when the request has a media
     * period id. Without one, nothing happens.
     */
    @Override
    public void onResult(final Object o) {
        final Request request = (Request) this.first;
        final Config config = (Config) this.second;
        final StatsEvent statsEvent = (StatsEvent) o;
        statsEvent.getClass();
        final MediaPeriodId periodId = request.periodId;
        if (periodId != null) {
            final Format format = config.format;
            format.getClass();
            final int reason = config.selectionReason;
            final SessionTable sessionManager = ((StatsContainer) statsEvent).sessions;
            final Timeline timeline = request.timeline;
            // The session key is computed from the request's timeline and period, so the same
            // period in another timeline gives a different key.
            final TsSeeker tsSeeker = new TsSeeker(format, reason, sessionManager.keyFor(timeline, periodId));
            final int trackType = config.trackType;
            // Track type 1 goes to the audio slot and 3 to the text slot. Types 0 and 2 both fall
            // through to the video slot, and any other value is ignored.
            if (trackType != 0) {
                if (trackType == 1) {
                    ((StatsContainer) statsEvent).pendingAudio = tsSeeker;
                    return;
                }
                if (trackType != 2) {
                    if (trackType != 3) {
                        return;
                    }
                    ((StatsContainer) statsEvent).pendingText = tsSeeker;
                    return;
                }
            }
            ((StatsContainer) statsEvent).pendingVideo = tsSeeker;
        }
    }

    /**
     * Returns 1 when the codec accepts the format and 0 when it does not. A codec accepts it when
     * its mime type equals the format's sample mime type or the alternative one, it can decode the
     * format without the extra condition, and it can adapt.
     */
    @Override
    public int indexOfUid(final Object o) {
        final Context value = (Context) this.first;
        final Format format = (Format) this.second;
        final CodecInfo codecInfo = (CodecInfo) o;
        final String mimeType = codecInfo.mimeType;
        int result;
        if ((mimeType.equals(format.sampleMimeType) || mimeType.equals(MimeTypes.alternativeMimeType(format))) && codecInfo.canDecode(value, format, false) && codecInfo.canAdapt(format)) {
            result = 1;
        }
        else {
            result = 0;
        }
        return result;
    }

    @Override
    public void applyFlags(final Object o, final SparseFlags sparseFlags) {
        final Dispatcher dispatcher = (Dispatcher) this.first;
        final Player player = (Player) this.second;
        final StatsEvent statsEvent = (StatsEvent) o;
        // Every flagged key must already have a recorded event time, because a missing entry fails
        // at the getClass check.
        final SparseArray eventTimes = dispatcher.eventTimes;
        final EventSet eventSet = new EventSet();
        eventSet.flags = sparseFlags;
        final SparseBooleanArray flags = sparseFlags.flags;
        final SparseArray<Object> sparseArray = new SparseArray<Object>(flags.size());
        // Copies only the event times whose keys are set in the flags, in the flags' own key
        // order, so the listener gets exactly the flagged events.
        for (int i = 0; i < flags.size(); ++i) {
            StringUtils2.checkIndex(i, flags.size());
            final int key = flags.keyAt(i);
            final Request value = (Request) eventTimes.get(key);
            value.getClass();
            sparseArray.append(key, value);
        }
        eventSet.eventTimes = sparseArray;
        ((StatsContainer) statsEvent).onEvents(player, eventSet);
    }

    @Override
    public void run() {
        final EventProcessor processor = (EventProcessor) this.first;
        // Processes the event set against the current state and stores the result in pendingResult
        // for another thread to read.
        processor.pendingResult.set(processor.process((EventSet) this.second, processor.state, 0));
    }

    @Override
    public DataSource createPresenter() {
        // First is the URL or name string and second is the context, wrapped in a settings toggle
        // action of kind 5.
        return new HttpDataSource((String) this.first, new SettingsToggleAction((Context) this.second, (byte) 5), 2);
    }
}
