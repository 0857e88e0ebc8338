/*
 * Keeps the fixed set of Reelo tabs and turns stored preferences into tab choices and titles.
 * startTab resolves the start tab, tabTitle gives short labels, and orderTabs filters a collection
 * down to known tabs and orders them by a saved order string.
 */
package app.core;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public abstract class ReeloTabs {

    public static final List tabs = CollectionUtils2.listOf(new String[]{"Продолжить просмотр", "Новые серии", "Закладки", "Новинки в Reelo"});

    /**
     * The preference is either a tab name, "ALL", or "LAST", which redirects to the stored last
     * tab.
     */
    public static String startTab(SharedPreferences sharedPreferences) {
        Object next;
        String string = sharedPreferences.getString("reeloStartTab", "ALL");
        String string2 = Checks.areEqual(string, "LAST") ? sharedPreferences.getString("reeloLastTab", "ALL") : string;
        Iterator it = tabs.iterator();
        while (true) {
            if (!it.hasNext()) {
                next = null;
                break;
            }
            next = it.next();
            if (Checks.areEqual((String) next, string2)) {
                break;
            }
        }
        String str = (String) next;
        // "ALL" is not in tabs, so it and any unknown or stale stored value fall back to "ALL".
        return str == null ? "ALL" : str;
    }

    /**
     * Unlisted tab names, such as "Новые серии", are returned unchanged.
     */
    public static String tabTitle(String str) {
        switch (str) {
            case "ALL":
                return "Все";
            case "LAST":
                return "Последняя вкладка";
            case "Новинки в Reelo":
                return "Новинки";
            case "Продолжить просмотр":
                return "Продолжить";
            default:
                return str;
        }
    }

    public static List getTabs() {
        return tabs;
    }

    /* Keeps the known tabs of the collection, ordered by their position in the '|'-separated order string. */
    public static List orderTabs(Collection collection, String order) {
        ArrayList parts = new ArrayList();
        for (Object part : StringUtils.split(order, new char[]{'|'})) {
            if (!StringUtils.isBlank((String) part)) {
                parts.add(part);
            }
        }
        // Duplicates are dropped, so each name keeps the index of its first appearance; for
        // example "A|B|A" maps A to 0 and B to 1.
        WrappedIterable indexed = new WrappedIterable(new OnSpeedStop(ListUtils.toList(ListUtils.toMutableSet(parts)), (byte) 2), (byte) 0);
        int capacity = MathUtils.mapCapacity(CollectionUtils.collectionSizeOrDefault(indexed));
        // The map is never given less than 16 as its starting capacity.
        LinkedHashMap linkedHashMap = new LinkedHashMap(capacity < 16 ? 16 : capacity);
        Iterator it = indexed.iterator();
        while (true) {
            CollectionIterator collectionIterator = (CollectionIterator) it;
            if (!((Iterator) collectionIterator.source).hasNext()) {
                break;
            }
            IndexedValue indexedValue = (IndexedValue) collectionIterator.next();
            linkedHashMap.put(indexedValue.value, indexedValue.index);
        }
        ArrayList arrayList = new ArrayList();
        Iterator it2 = collection.iterator();
        while (it2.hasNext()) {
            Object next = it2.next();
            // Names not in tabs are dropped here.
            if (tabs.contains((String) next)) {
                arrayList.add(next);
            }
        }
        // Duplicates in the input are removed before sorting with a comparator built from the
        // position map.
        return ListUtils.sortedWith(ListUtils.toList(ListUtils.toMutableSet(arrayList)), new OrderComparator(linkedHashMap, (byte) 1));
    }
}
