/*
 * Shares work per string key through one map. fetchFile keeps a FutureTask only while it is
 * unfinished, so callers on the same key share one run and a later call fetches again.
 * getOrCreateMap keeps a lazy value per key for good. A key must belong to only one method,
 * because stored values are cast to FutureTask or LazyValue.
 */
package app.core;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.function.Function;

/**
 * Generic async task cache using ConcurrentHashMap.
 */
public final class TaskCache {
    public final ConcurrentHashMap tasks;

    /**
     * Both branches build the same empty map, so variant has no effect.
     */
    public TaskCache(byte variant) {
        switch (variant) {
            case 1:
                tasks = new ConcurrentHashMap();
                return;
            default:
                tasks = new ConcurrentHashMap();
                return;
        }
    }

    public File fetchFile(String key, ValueProvider fetchFn) {
        Function createTask = new AsyncTaskRunner(fetchFn, (byte) 2)::invoke;
        ConcurrentHashMap map = this.tasks;
        Object taskObj = map.computeIfAbsent(key, createTask);
        FutureTask task = (FutureTask) taskObj;

        File result = null;
        try {
            try {
                try {
                    // FutureTask.run does nothing if the task has already run or another thread is
                    // running it, so only one caller executes fetchFn and the others block in get.
                    task.run();
                    result = (File) task.get();
                    return result;
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return null;
                }
            } catch (ExecutionException e) {
                // a failed task yields null
            }
        } finally {
            // drop a finished task from the cache
            if (task.isDone()) {
                // The two-argument remove leaves the entry alone if the key already maps to a
                // newer task.
                map.remove(key, task);
            }
        }
        return null;
    }

    public Map getOrCreateMap(String key, BackgroundTask7 outerFetch) {
        ConcurrentHashMap map = this.tasks;
        Object cachedLazy = map.get(key);
        if (cachedLazy == null) {
            cachedLazy = new SynchronizedLazy(outerFetch);
            // When callers race, putIfAbsent keeps the first lazy value and the losers adopt it,
            // so only one is ever evaluated.
            Object existing = map.putIfAbsent(key, cachedLazy);
            if (existing != null) {
                cachedLazy = existing;
            }
        }
        return (Map) ((LazyValue) cachedLazy).getValue();
    }

}
