// Background news refresh started by NewsRepository.refresh: fetches the active feed and stores it.
package app.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;

public final class LoadParams implements Runnable {
    public final long revision;
    public final ValueProvider callback;
    public final Context context;
    public final byte kind;

    public LoadParams(long revision, ValueProvider callback, Context context, byte kind) {
        this.revision = revision;
        this.callback = callback;
        this.context = context;
        this.kind = kind;
    }

    @Override
    public final void run() {
        try {
            Pair2 source = NewsRepository.getActiveSource(context);
            JSONArray items = NewsRepository.fetchFeed((String) source.first, (String) source.second);
            // A source switched while the fetch ran bumped revision; the old feed is not stored.
            if (revision == NewsRepository.revision && items.length() > 0) {
                context.getSharedPreferences("news_cache", Context.MODE_PRIVATE).edit()
                        .putString("items", items.toString())
                        .putLong("at", System.currentTimeMillis())
                        .apply();
                NewsRepository.cachedItems = null;
            }
        } catch (Throwable ignored) {
            // A failed fetch keeps the old cache; "tried" already throttles the next attempt.
        } finally {
            NewsRepository.refreshing = false;
            if (callback != null) new Handler(Looper.getMainLooper()).post(callback::onComplete);
        }
    }
}
