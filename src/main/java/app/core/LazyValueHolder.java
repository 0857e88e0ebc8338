/*
 * Caches one WeatherReport loaded on demand and tracks a MapHolder of pending listener actions
 * keyed by caller. token marks the current generation: addPending accepts only callers presenting
 * the current token, and reset replaces it so that holders of an older token are refused. Loading
 * runs under initLock, which is separate from the object monitor guarding pending, cachedResult
 * and token.
 */
package app.core;

public final class LazyValueHolder {
    public volatile WeatherReport cachedResult;
    public volatile MapHolder pending;
    public volatile boolean ready;
    public volatile Object token = new Object();
    public final Object initLock = new Object();

    public final synchronized void removeListener(WeatherLoader weatherLoader) {
        MapHolder holder = this.pending;
        if (holder != null) {
            holder.map.remove(weatherLoader);
        }
    }

    public final boolean isReady() {
        return this.ready;
    }

    public final WeatherReport getCachedResult() {
        return this.cachedResult;
    }

    public final Object getToken() {
        return this.token;
    }

    // Returns the newly created holder, or null if one already existed or the token is stale
    public final synchronized MapHolder addPending(Object expectedToken, Object key, ValueAction action) {
        MapHolder holder;
        expectedToken.getClass();
        Object currentToken = this.token;
        holder = null;
        if (currentToken == expectedToken) {
            MapHolder existing = this.pending;
            if (existing == null) {
                holder = new MapHolder((byte) 1);
                this.pending = holder;
            } else {
                holder = existing;
            }
            holder.map.put(key, action);
            return existing == null ? holder : null;
        }
        return null;
    }

    public final WeatherReport getOrLoad(OnSpeedStop loader) {
        WeatherReport result;
        // initLock serialises loaders, so loader.provide() runs only while ready is false and
        // without holding the object monitor. If reset ran during the load, ready is already true
        // and the loaded report is discarded, so null can be returned.
        synchronized (this.initLock) {
            if (!this.ready) {
                WeatherReport weatherReport = (WeatherReport) loader.provide();
                synchronized (this) {
                    if (!this.ready) {
                        this.cachedResult = weatherReport;
                        this.ready = true;
                    }
                }
            }
            result = this.cachedResult;
        }
        return result;
    }

    public final synchronized void release(MapHolder holder, WeatherCity city, CallbackDispatcher dispatcher) {
        boolean changed = false;
        // Only the current holder can release. A cached report is dropped when its city differs
        // from the given one, a null cache counts as unchanged, and the dispatcher is told which
        // case happened.
        if (this.pending == holder) {
            WeatherReport weatherReport = this.cachedResult;
            if (weatherReport != null && !weatherReport.city.equals(city)) {
                changed = true;
            }
            if (changed) {
                this.cachedResult = null;
            }
            dispatcher.apply2(changed);
        }
    }

    public final synchronized void reset(ScheduleTask task) {
        // The task runs under the monitor before the state is cleared. Because ready ends up true
        // with a null result, getOrLoad returns null afterwards without loading.
        task.run();
        MapHolder holder = this.pending;
        if (holder != null) {
            holder.map.clear();
        }
        this.pending = null;
        this.cachedResult = null;
        this.ready = true;
        this.token = new Object();
    }
}
