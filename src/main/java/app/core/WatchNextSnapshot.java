/*
 * Holds a flat watch-next list and a map from key to lists of ServiceShelf, and derives filtered
 * copies. withoutRejected applies one rejection callback to the flat items and to every shelf's
 * items, keeping only shelves and keys that still hold something. mergeMaxDurations folds
 * engagement times into a map under both of an item's intent URIs.
 */
package app.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The watch-next rows plus the shelves grouped by key. */
public final class WatchNextSnapshot {
    public final List items;
    public final Map shelves;

    public WatchNextSnapshot(List items, Map shelves) {
        this.items = items;
        this.shelves = shelves;
    }

    /**
     * Stores under both intent URIs of {@code program} the larger of the current value (1 when
     * absent) and the item's engagement time.
     */
    public static final void mergeMaxDurations(LinkedHashMap map, WatchNextItem program) {
        // Both keys are visited; a program whose two keys are equal updates one entry twice with
        // the same result. Example: an absent entry with score 0 stores 1, with score 5 stores 5.
        for (String key : (List<String>) ListUtils.listOf(
                new String[]{program.intentUri, program.sourceUri})) {
            Long current = (Long) map.get(key);
            map.put(key, Math.max(current != null ? current.longValue() : 1L, program.engagedAt));
        }
    }

    /**
     * Drops every item the callback rejects, from the rows and from each shelf; shelves left
     * empty and keys left without shelves are dropped too.
     */
    public final WatchNextSnapshot withoutRejected(ResultCallback2 rejectConfidence) {
        // Kept items stay in their original order; the callback's result is cast to Boolean, so it
        // must return a Boolean for every item.
        ArrayList candidate = new ArrayList<>();

        Iterator it = items.iterator();
        while (it.hasNext()) {
            Object entry = it.next();
            if (!(Boolean) rejectConfidence.invoke(entry))
                candidate.add(entry);
        }

        Map shelves = this.shelves;
        // Sized from the old key count; LinkedHashMap keeps the keys in their original order.
        Map newShelves = new LinkedHashMap<>(MapUtils.mapCapacity(shelves.size()));
        for (Map.Entry entry : (Set<Map.Entry>) shelves.entrySet()) {
            Object key = entry.getKey();
            ArrayList keptShelves = new ArrayList<>();
            for (ServiceShelf shelf : (List<ServiceShelf>) entry.getValue()) {
                ArrayList shelfItems = new ArrayList<>();
                for (Object item : shelf.items) {
                    if (!(Boolean) rejectConfidence.invoke(item))
                        shelfItems.add(item);
                }
                ServiceShelf filtered;
                // A shelf with no surviving items is dropped rather than rebuilt with an empty
                // list.
                if (shelfItems.isEmpty()) {
                    filtered = null;
                } else {
                    filtered = ServiceShelf.copy(shelf, shelfItems);
                }
                if (filtered != null)
                    keptShelves.add(filtered);
            }
            // A key is stored here even when all its shelves were dropped; the next pass removes
            // it.
            newShelves.put(key, keptShelves);
        }
        // Example: a key whose two shelves both lose every item maps to an empty list above and is
        // left out of the result.
        Map change = new LinkedHashMap<>();
        for (Map.Entry entry : (Set<Map.Entry>) newShelves.entrySet()) {
            if (!((List) entry.getValue()).isEmpty())
                change.put(entry.getKey(), entry.getValue());
        }
        return new WatchNextSnapshot(candidate, change);
    }

    public final List getItems() {
        return items;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof WatchNextSnapshot)) {
            return false;
        }
        WatchNextSnapshot snapshot = (WatchNextSnapshot) other;
        if (!StringUtils2.areEqual(items, snapshot.items)) {
            return false;
        }
        if (!StringUtils2.areEqual(shelves, snapshot.shelves)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Items hash times 31 plus shelves hash, matching the two fields compared in equals.
        int result = items.hashCode() * 31;
        return shelves.hashCode() + result;
    }

    @Override
    public final String toString() {
        return "WatchNextSnapshot(items=" + items + ", shelves=" + shelves + ")";
    }
}
