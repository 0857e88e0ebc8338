/*
 * Reads and rewrites per-category summary settings kept in the "smarthome" SharedPreferences file.
 * Each DeviceCategory has a mode string stored under summaryPrefKey. In "pick" mode it also has a
 * string set of chosen ids, stored under that key plus ".ids". migrateSummaries removes the ids
 * and modes that belong to one side of its z flag. loadSummary merges the stored modes with
 * defaults and with the currently available entities, and returns them together as one
 * CryptoHolder.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

public abstract class SmartHomeSettings {
    public static final Set openingTypes = SetUtils.setOf(new String[]{"door", "window", "garage_door", "opening"});

    /**
     * When z is true, ids starting with "alice:" and the "alice" mode are dropped; when z is
     * false, ids without that prefix and the "ha" mode are dropped. A "pick" category left with no
     * ids, or a category in the dropped mode, is set to "off". Example with ids {"alice:1", "2"}:
     * z true keeps {"2"}, z false keeps {"alice:1"}.
     */
    public static void migrateSummaries(Context context, boolean z) {
        context.getClass();
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("smarthome", 0);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        for (DeviceCategory deviceCategory : DeviceCategory.values()) {
            String summaryPrefKey = summaryPrefKey(deviceCategory);
            String string = sharedPreferences.getString(summaryPrefKey, null);
            if (string != null) {
                if (string.equals("pick")) {
                    Iterable stringSet = sharedPreferences.getStringSet(summaryPrefKey.concat(".ids"), null);
                    if (stringSet == null) {
                        // A missing id set falls back to EmptySet.INSTANCE, so the loop below still runs.
                        stringSet = EmptySet.INSTANCE;
                    }
                    ArrayList arrayList = new ArrayList();
                    Iterator it = stringSet.iterator();
                    while (it.hasNext()) {
                        Object next = it.next();
                        String str = (String) next;
                        str.getClass();
                        // An id is kept only when its prefix test disagrees with z, so the flag
                        // chooses which group is removed.
                        if (StringUtils3.startsWith(str, "alice:", false) != z) {
                            arrayList.add(next);
                        }
                    }
                    Set set = ListUtils.toSet(arrayList);
                    edit.putStringSet(summaryPrefKey.concat(".ids"), set);
                    if (set.isEmpty()) {
                        edit.putString(summaryPrefKey, "off");
                    }
                } else if (string.equals(z ? "alice" : "ha")) {
                    edit.putString(summaryPrefKey, "off");
                }
            }
        }
        // All categories go out in one batch; apply() updates the in-memory preferences at once
        // and writes to disk in the background.
        edit.apply();
    }

    /**
     * Key for a category's mode, e.g. a key of "light" gives "summary.light"; the picked ids for
     * that category live under "summary.light.ids".
     */
    public static String summaryPrefKey(DeviceCategory deviceCategory) {
        return TextFormat.concat("summary.", deviceCategory.key);
    }

    /**
     * Returns the unhidden entities whose source is reachable, together with a map from every
     * DeviceCategory to its mode and picked ids.
     */
    public static CryptoHolder loadSummary(Context context) {
        EmptySet emptySet = EmptySet.INSTANCE;
        context.getClass();
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("smarthome", 0);
        Set supportedDomains = SettingsHelper.supportedDomains;
        boolean isSyncEnabled = SettingsHelper.isSyncEnabled(context);
        Iterable unhiddenEntities = SettingsHelper.getUnhiddenEntities(context);
        ArrayList arrayList = new ArrayList();
        Iterator it = unhiddenEntities.iterator();
        while (it.hasNext()) {
            Object next = it.next();
            // keep only entities whose source is currently available
            boolean available;
            // Entities with a null reference here count as available while
            // SettingsHelper.connectionStatus equals "ok"; all others count as available while
            // CloudClient.lastError is empty.
            if (((SmartEntity) next).yandex == null) {
                Set domains = SettingsHelper.supportedDomains;
                available = StringUtils2.isEqual(SettingsHelper.connectionStatus, "ok");
            } else {
                CloudClient cloudClient = CloudClient.INSTANCE;
                available = !StringUtils.isNotEmpty(CloudClient.lastError);
            }
            if (available) {
                arrayList.add(next);
            }
        }
        DeviceCategory[] values = DeviceCategory.values();
        int capacity = MathUtils.tableSizeFor(values.length);
        // The LinkedHashMap keeps categories in enum declaration order; its capacity is the table
        // size for the category count, never below 16.
        LinkedHashMap linkedHashMap = new LinkedHashMap(capacity < 16 ? 16 : capacity);
        for (DeviceCategory deviceCategory : values) {
            // Default when nothing is stored: numeric categories start "off", the others start
            // "ha" when sync is enabled and "alice" otherwise.
            String str = deviceCategory.numeric ? "off" : isSyncEnabled ? "ha" : "alice";
            String summaryPrefKey = summaryPrefKey(deviceCategory);
            String string = sharedPreferences.getString(summaryPrefKey, null);
            if (string != null) {
                str = string;
            }
            Set set;
            // Only "pick" mode reads the id set; every other mode, whether stored or default, gets
            // EmptySet.INSTANCE as its ids.
            if (str.equals("pick")) {
                String concat = summaryPrefKey(deviceCategory).concat(".ids");
                Set stringSet = sharedPreferences.getStringSet(concat, null);
                if (stringSet == null) {
                    stringSet = emptySet;
                }
                set = ListUtils.toSet(stringSet);
            } else {
                set = emptySet;
            }
            linkedHashMap.put(deviceCategory, new ConfigHolder3(str, set));
        }
        return new CryptoHolder(arrayList, linkedHashMap);
    }
}
