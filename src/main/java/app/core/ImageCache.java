/*
 * A small access-ordered LRU map. Kind 2 keeps the last 8 media byte ranges of a remote file;
 * kinds 3 and 4 keep the last 32 lyrics results and translations.
 */
package app.core;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ImageCache extends LinkedHashMap {
    public final byte kind;

    public ImageCache(int initialCapacity, float loadFactor, boolean accessOrder, byte kind) {
        super(initialCapacity, loadFactor, accessOrder);
        this.kind = kind;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry eldest) {
        return size() > (kind == 2 ? 8 : 32);
    }
}
