/*
 * A callback contract for media load events. Each method identifies the media by window index and
 * MediaPeriodId and describes it with a Config. The load events (started, completed, canceled,
 * error) also carry a StreamOffset. onLoadError adds the IOException and whether the load was
 * canceled, and onLoadCanceled adds the bytes loaded.
 */
package app.core;

import java.io.IOException;

public interface TransferEventListener {
   void onDownstreamFormatChanged(final int windowIndex, final MediaPeriodId mediaPeriodId, final Config mediaLoadData);

   void onLoadCompleted(final int windowIndex, final MediaPeriodId mediaPeriodId, final StreamOffset loadEventInfo, final Config mediaLoadData);

   void onLoadError(final int windowIndex, final MediaPeriodId mediaPeriodId, final StreamOffset loadEventInfo, final Config mediaLoadData, final IOException error, final boolean wasCanceled);

   void onLoadCanceled(final int windowIndex, final MediaPeriodId mediaPeriodId, final StreamOffset loadEventInfo, final Config mediaLoadData, final int bytesLoaded);

   void onUpstreamDiscarded(final int windowIndex, final MediaPeriodId mediaPeriodId, final Config mediaLoadData);

   void onLoadStarted(final int windowIndex, final MediaPeriodId mediaPeriodId, final StreamOffset loadEventInfo, final Config mediaLoadData);
}
