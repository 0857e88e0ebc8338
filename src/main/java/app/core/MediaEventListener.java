/*
 * Forwards load events that a child media source reports to shared listener lists, after
 * translating them into the child's frame. Each callback first runs updateWindow, which maps the
 * period id and window index through ChildSourceRegistry and refreshes the cached dispatchers.
 * When it returns false, the event is dropped. adjustMediaTime then maps the start and end times
 * in the event's config, and the result is dispatched on mediaListeners inside a per-event object.
 * loadListeners is kept in step with the same index and period, but no callback here dispatches on
 * it.
 */
package app.core;

import java.io.IOException;
import java.util.Objects;

public final class MediaEventListener implements TransferEventListener, DrmEventListener {
    public final ChildSourceRegistry eventDispatcher;
    public final Object mediaPeriodId;
    public LoadEventDispatcher mediaListeners;
    public LoadEventDispatcher loadListeners;

    public MediaEventListener(ChildSourceRegistry eventDispatcher, Object mediaPeriodId) {
        this.eventDispatcher = eventDispatcher;
        // Both dispatchers start at index 0 with no period; the first event with other values
        // replaces them.
        this.mediaListeners = new LoadEventDispatcher(eventDispatcher.eventDispatcher.listeners, 0, null);
        this.loadListeners = new LoadEventDispatcher(eventDispatcher.drmEventDispatcher.listeners, 0, null);
        this.mediaPeriodId = mediaPeriodId;
    }

    @Override
    public final void onUpstreamDiscarded(int windowIndex, MediaPeriodId periodId, Config config) {
        if (this.updateWindow(windowIndex, periodId)) {
            LoadEventDispatcher dispatcher = this.mediaListeners;
            Config adjusted = this.adjustMediaTime(config, periodId);
            MediaPeriodId source = dispatcher.source;
            // This event needs a period. When the callback got a null period id, the source stays
            // null and this line throws NullPointerException.
            Objects.requireNonNull(source);
            dispatcher.dispatchEvent(new Mapper(dispatcher, source, adjusted));
        }

    }

    @Override
    public final void onLoadStarted(int windowIndex, MediaPeriodId periodId, StreamOffset loadInfo, Config config) {
        if (this.updateWindow(windowIndex, periodId)) {
            LoadEventDispatcher dispatcher = this.mediaListeners;
            Config adjusted = this.adjustMediaTime(config, periodId);
            // DispatchConsumer mode 0 serves load-started; onLoadCompleted uses the same consumer
            // with mode 1.
            dispatcher.dispatchEvent(new DispatchConsumer(dispatcher, loadInfo, adjusted, (byte) 0));
        }

    }

    public final boolean updateWindow(int windowIndex, MediaPeriodId periodId) {
        Object childId = this.mediaPeriodId;
        ChildSourceRegistry registry = this.eventDispatcher;
        MediaPeriodId childPeriodId;
        if (periodId != null) {
            childPeriodId = registry.getChildPeriodId(childId, periodId);
            // A null mapping means the period does not belong to this child, so the caller drops
            // the event.
            if (childPeriodId == null) {
                return false;
            }
        } else {
            childPeriodId = null;
        }

        int adjustedIndex = registry.adjustIndex(windowIndex, childId);
        LoadEventDispatcher dispatcher;
        // A dispatcher is rebuilt only when the mapped index or period differs from the cached
        // one; Objects.equals treats two null periods as equal. Here the field named trackType
        // holds the mapped window index.
        if (this.mediaListeners.trackType != adjustedIndex || !Objects.equals(this.mediaListeners.source, childPeriodId)) {
            dispatcher = registry.eventDispatcher;
            this.mediaListeners = new LoadEventDispatcher(dispatcher.listeners, adjustedIndex, childPeriodId);
        }

        if (this.loadListeners.trackType != adjustedIndex || !Objects.equals(this.loadListeners.source, childPeriodId)) {
            dispatcher = registry.drmEventDispatcher;
            this.loadListeners = new LoadEventDispatcher(dispatcher.listeners, adjustedIndex, childPeriodId);
        }

        return true;
    }

    public final Config adjustMediaTime(Config config, MediaPeriodId periodId) {
        long startTime = config.mediaStartTimeMs;
        ChildSourceRegistry registry = this.eventDispatcher;
        Object childId = this.mediaPeriodId;
        long adjustedStart = registry.adjustTime(startTime, childId);
        long endTime = config.mediaEndTimeMs;
        long adjustedEnd = registry.adjustTime(endTime, childId);
        // When neither time changes, the same Config is returned with no copy. Otherwise a new one
        // carries the mapped times and all other fields unchanged.
        if (adjustedStart == startTime && adjustedEnd == endTime) {
            return config;
        }
        return new Config(config.dataType, config.trackType, config.format, config.selectionReason, config.selectionData, adjustedStart, adjustedEnd);
    }

    @Override
    public final void onLoadError(int windowIndex, MediaPeriodId periodId, StreamOffset loadInfo, Config config, IOException error, boolean wasCanceled) {
        if (this.updateWindow(windowIndex, periodId)) {
            LoadEventDispatcher dispatcher = this.mediaListeners;
            Config adjusted = this.adjustMediaTime(config, periodId);
            dispatcher.dispatchEvent(new LoadFailureNotifier(dispatcher, loadInfo, adjusted, error, wasCanceled));
        }

    }

    @Override
    public final void onLoadCanceled(int windowIndex, MediaPeriodId periodId, StreamOffset loadInfo, Config config, int reason) {
        if (this.updateWindow(windowIndex, periodId)) {
            LoadEventDispatcher dispatcher = this.mediaListeners;
            Config adjusted = this.adjustMediaTime(config, periodId);
            dispatcher.dispatchEvent(new ItemAcceptor(dispatcher, loadInfo, adjusted, reason));
        }

    }

    @Override
    public final void onDownstreamFormatChanged(int windowIndex, MediaPeriodId periodId, Config config) {
        if (this.updateWindow(windowIndex, periodId)) {
            LoadEventDispatcher dispatcher = this.mediaListeners;
            Config adjusted = this.adjustMediaTime(config, periodId);
            dispatcher.dispatchEvent(new CallbackBridge(dispatcher, adjusted));
        }

    }

    @Override
    public final void onLoadCompleted(int windowIndex, MediaPeriodId periodId, StreamOffset loadInfo, Config config) {
        if (this.updateWindow(windowIndex, periodId)) {
            LoadEventDispatcher dispatcher = this.mediaListeners;
            Config adjusted = this.adjustMediaTime(config, periodId);
            dispatcher.dispatchEvent(new DispatchConsumer(dispatcher, loadInfo, adjusted, (byte) 1));
        }

    }
}
