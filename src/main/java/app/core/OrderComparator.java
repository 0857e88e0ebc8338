// Orders apps by the positions saved for a folder (key -> index); apps without a saved position
// come after those with one, keeping their order among themselves (the sort is stable).
package app.core;

import java.util.Comparator;
import java.util.Map;

public final class OrderComparator implements Comparator<Object> {
    public final Map<String, Integer> order;
    public final byte kind;

    public OrderComparator(Map<String, Integer> order, byte kind) {
        this.order = order;
        this.kind = kind;
    }

    @Override
    public int compare(Object a, Object b) {
        return Integer.compare(position(a), position(b));
    }

    int position(Object item) {
        // Kind 1 orders plain names (ReeloTabs' tabs); the others keyed items.
        Integer index = order.get(kind == 1 ? (String) item : ((KeyedLabel) item).getKey());
        return index == null ? Integer.MAX_VALUE : index;
    }
}
