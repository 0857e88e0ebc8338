/*
 * Immutable snapshot of one category row, its source configuration and its entity list. The
 * constructor computes the derived values once: a suggestion set, the count of available entities
 * and a display string. equals and hashCode use only info, source and items, because the derived
 * fields follow from them.
 */
package app.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class ReadingState {
    public final DeviceCategory info;
    public final ConfigHolder3 source;
    public final List items;
    public final Set suggestions;
    public final int availableCount;
    public final String readableValue;

    public ReadingState(DeviceCategory deviceCategory, ConfigHolder3 configHolder3, List list) {
        deviceCategory.getClass();
        this.info = deviceCategory;
        this.source = configHolder3;
        this.items = list;
        Set set;
        // Only a pick source produces suggestions, from SetUtils.minus over its ids and the ids of the
        // listed entities. Any other type uses EmptySet.INSTANCE.
        if (configHolder3.type.equals("pick")) {
            Set ids = configHolder3.ids;
            ArrayList itemIds = new ArrayList<>(CollectionUtils.collectionSizeOrDefault(list));
            Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                itemIds.add(((SmartEntity) iterator.next()).id);
            }
            set = SetUtils.minus(ids, ListUtils.toSet(itemIds));
        } else {
            set = EmptySet.INSTANCE;
        }
        this.suggestions = set;
        String str2 = null;
        int count = 0;
        if (!this.items.isEmpty()) {
            Iterator iterator = this.items.iterator();
            while (iterator.hasNext()) {
                // Counts the entities whose available flag is set.
                if (((SmartEntity) iterator.next()).active && ++count < 0) {
                    CollectionUtils2.throwCountOverflow();
                    throw null;
                }
            }
        }
        this.availableCount = count;
        String str = "";
        // An empty list always gives an empty string. A numeric row shows text built by StringUtils from
        // the detail of the entity ListUtils.first returns, using the middle-dot separator. A non-numeric
        // row shows the available count, such as "3", only when there are no suggestions, and an
        // empty string otherwise.
        if (!this.items.isEmpty()) {
            if (this.info.numeric) {
                SmartEntity modelEntity = (SmartEntity) ListUtils.first(this.items);
                if (modelEntity != null) {
                    str2 = StringUtils.trim(StringUtils.substringBefore(modelEntity.detail, " \u00b7 ")).toString();
                }
                if (str2 != null) {
                    str = str2;
                }
            } else if (this.suggestions.isEmpty()) {
                str = String.valueOf(this.availableCount);
            }
        }
        this.readableValue = str;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ReadingState)) {
            return false;
        }
        ReadingState other = (ReadingState) obj;
        // info is compared by reference, so two snapshots are equal only if they share the same
        // DeviceCategory instance.
        return this.info == other.info && this.source.equals(other.source) && this.items.equals(other.items);
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Same as the usual 31-based combination of info, source and items, in that order.
        return this.items.hashCode() + ((this.source.hashCode() + (this.info.hashCode() * 31)) * 31);
    }

    @Override // java.lang.Object
    public final String toString() {
        return "Reading(row=" + this.info + ", source=" + this.source + ", items=" + this.items + ")";
    }
}
