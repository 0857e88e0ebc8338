// Told, on the thread that started a load, how it ended: completed, canceled (released when the
// loader itself was released), or failed, where the answer says whether and when to retry.
package app.core;

import java.io.IOException;

public interface LoadCallback {
    void onLoadCompleted(LoadJob job, long elapsedRealtimeMs, long loadDurationMs);

    void onLoadCanceled(LoadJob job, long elapsedRealtimeMs, long loadDurationMs, boolean released);

    /**
     * errorCount counts the failures of this load so far. The answer's flags: 0 retry, 1 retry with
     * the count reset, 2 give up, 3 give up and keep the error for maybeThrowError; its timestamp is
     * the retry delay in ms, or -9223372036854775807 for the default.
     */
    RecordHeader onLoadError(LoadJob job, long elapsedRealtimeMs, long loadDurationMs, IOException error, int errorCount);
}
