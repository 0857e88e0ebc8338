/*
 * Session provider that accepts a format only when its field t is set. For such formats it creates
 * an owner holding an HttpException with code 6001; attach does nothing.
 */
package app.core;

import android.os.Looper;

import app.core.Format;

public final class DrmSessionProvider implements SessionEventSink {
    @Override
    public final void attach(Looper looper, CacheKey cacheKey) {
    }

    @Override
    public final int accept(Format format) {
        return format.drmInitData != null ? 1 : 0;
    }

    @Override
    public final AudioSinkOwner create(LoadEventDispatcher loadEventDispatcher, Format format) {
        if (format.drmInitData == null) {
            return null;
        }
        return new AudioSinkOwner(new HttpException(new ConfigException(), 6001));
    }
}
