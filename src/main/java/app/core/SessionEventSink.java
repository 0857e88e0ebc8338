/*
 * A sink that is attached with a Looper and CacheKey, rates a Format with an int and creates an
 * AudioSinkOwner; resume and pause do nothing by default.
 */
package app.core;

import android.os.Looper;

public interface SessionEventSink {
    public static final DrmSessionProvider DEFAULT_SESSION_SINK = new DrmSessionProvider();

    default public void onResume() {
    }

    default public void onPause() {
    }

    public void attach(Looper looper, CacheKey cacheKey);

    public int accept(Format format);

    public AudioSinkOwner create(LoadEventDispatcher dispatcher, Format format);
}
