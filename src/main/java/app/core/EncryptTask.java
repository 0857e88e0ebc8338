/*
 * Decides which Watch Next items to hide after the user dismissed entry: the entry itself and
 * items of the same app under one of the dismissed intent URIs that were not engaged with since
 * (dismissed maps an intent URI to the latest engagement time at dismissal).
 */
package app.core;

import java.util.Map;

public final class EncryptTask implements ResultCallback2 {
    public final WatchNextItem entry;
    public final Map dismissed;
    public final byte kind;

    public EncryptTask(WatchNextItem entry, Map dismissed, byte kind) {
        this.entry = entry;
        this.dismissed = dismissed;
        this.kind = kind;
    }

    private boolean dismissedUnder(String uri, long engagedAt) {
        Object time = this.dismissed.get(uri);
        return time != null && engagedAt <= ((Number) time).longValue();
    }

    @Override
    public final Object invoke(Object value) {
        WatchNextItem item = (WatchNextItem) value;
        if (item.equals(this.entry)) {
            return Boolean.TRUE;
        }
        return item.packageName.equals(this.entry.packageName)
                && (dismissedUnder(item.intentUri, item.engagedAt) || dismissedUnder(item.sourceUri, item.engagedAt));
    }
}
