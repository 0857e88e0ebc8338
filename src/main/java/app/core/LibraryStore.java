/*
 * Keeps hidden apps, user folders and per-folder app ordering in one SharedPreferences file. The
 * constructor reads the hidden set and the folders JSON once. Each later folder change builds a
 * new list, assigns it to the field and calls save, which writes both keys back. filterApps and
 * buildSlotString convert between '|'-joined key strings and lists, dropping hidden keys on the
 * way out and restoring them on the way back. Ordering positions are read lazily for each folder
 * and kept in orderCache, which nothing here clears.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.Pair2;
import app.core.Result2;
import app.core.EmptyList;

/**
 * Persistent store for the app library: hidden apps and user folders,
 * kept in the "library" shared preferences.
 */
public final class LibraryStore {

    /**
     * Opened with mode 0, which is Context.MODE_PRIVATE; it holds the keys hidden, folders and
     * order:<folderId>.
     */
    public final SharedPreferences prefs;

    /**
     * Replaced as a whole on every change rather than edited in place, then persisted by save.
     */
    public List<AppFolder> folders;

    /**
     * Positions parsed from the order:<folderId> keys, keyed by folder id or "root". Once an entry
     * is filled it is reused and never read from prefs again here.
     */
    public final HashMap<String, Map<String, Integer>> orderCache;

    /**
     * save writes this set back together with the folders; filterApps, isHidden and
     * buildSlotString all check it.
     */
    public final Set<String> hiddenApps;

    public LibraryStore(Context context) {
        prefs = context.getSharedPreferences("library", 0);
        Set noApps = EmptySet.INSTANCE;
        Set<String> stored = prefs.getStringSet("hidden", noApps);
        hiddenApps = ListUtils.toMutableSet(stored != null ? stored : noApps);

        Object parsed;
        try {
            // The expected shape is an array of objects with string id and name fields plus an
            // optional apps array of package strings.
            String json = prefs.getString("folders", "[]");
            JSONArray array = new JSONArray(json != null ? json : "[]");
            IntRange range = MathUtils2.until(0, array.length());
            ArrayList<AppFolder> loaded = new ArrayList<>(CollectionUtils.sizeOrDefault(range));
            parsed = loaded;
            IntIterator indices = (IntIterator) range.iterator();
            while (indices.hasNext()) {
                JSONObject item = array.getJSONObject(indices.nextInt());
                JSONArray appsArr = item.optJSONArray("apps");
                // An entry without apps becomes an empty folder instead of failing.
                if (appsArr == null) {
                    appsArr = new JSONArray();
                }
                // getString throws JSONException when id or name is missing, and the catch below
                // then discards every folder, not just this one.
                String id = item.getString("id");
                String name = item.getString("name");

                IntRange appRange = MathUtils2.until(0, appsArr.length());
                ArrayList<String> packages = new ArrayList<>(CollectionUtils.sizeOrDefault(appRange));
                IntIterator appIndices = (IntIterator) appRange.iterator();
                while (appIndices.hasNext()) {
                    packages.add(appsArr.getString(appIndices.nextInt()));
                }
                loaded.add(new AppFolder(id, name, ListUtils.toSet(packages)));
            }
        } catch (Throwable tth) {
            parsed = StringUtils2.createFailure(tth);
        }
        // A stored value that can't be parsed leaves no folders
        folders = (List<AppFolder>) (Result2.isFailure(parsed) ? EmptyList.INSTANCE : parsed);
        orderCache = new HashMap<>();
    }

    public AppFolder getOrCreateFolder(String name) {
        // The name goes through StringUtils.trim and then StringUtils.take with 32 before any comparison, so lookup
        // and creation both use the same cleaned form.
        String cleaned = StringUtils.take(32, StringUtils.trim(name).toString());

        Iterator<AppFolder> it = folders.iterator();
        AppFolder res;
        while (true) {
            if (!it.hasNext()) {
                res = null;
                break;
            }
            AppFolder appFolder = it.next();
            // The first folder whose name satisfies equalsIgnoreCase with the cleaned name is reused, so
            // repeated calls with the same name create no duplicates.
            if (appFolder.name.equalsIgnoreCase(cleaned)) {
                res = appFolder;
                break;
            }
        }
        if (res != null) {
            return res;
        }

        // A new folder gets a random UUID id and starts with EmptySet.INSTANCE as its key set; the list is
        // reassigned and saved at once.
        AppFolder created = new AppFolder(UUID.randomUUID().toString(), cleaned, EmptySet.INSTANCE);
        folders = ListUtils.append(folders, created);
        save();
        return created;
    }

    /**
     * Resolves the saved '|'-separated app keys to at most 9 visible apps; keys starting
     * with "hdmi:" stay even when no such app is installed. Without a saved value, the
     * preferred apps come first, then the rest, at most 6.
     */
    public List<String> filterApps(String folderKey, List<AppEntry> all) {
        if (folderKey == null) {
            Iterable<String> preferredOrder = CollectionUtils2.listOf(new String[]{
                    "ru.reelo.androidtv",
                    "org.smarttube.stable",
                    "ru.kinopoisk.tv",
                    "ru.ivi.client",
                    "tv.okko.androidtv",
                    "com.netflix.ninja",
                    "com.google.android.youtube.tv",
                    "com.spotify.tv.android"
            });

            ArrayList<AppEntry> matched = new ArrayList<>();
            for (String want : preferredOrder) {
                Iterator<AppEntry> it = all.iterator();
                AppEntry found;
                while (true) {
                    if (!it.hasNext()) {
                        found = null;
                        break;
                    }
                    AppEntry entry = it.next();
                    if (StringUtils2.areEqual(entry.packageName, want)) {
                        found = entry;
                        break;
                    }
                }
                if (found != null) {
                    matched.add(found);
                }
            }

            ArrayList<AppEntry> merged = ListUtils.plus(matched, all);
            ArrayList<String> keys = new ArrayList<>(CollectionUtils.sizeOrDefault(merged));
            int i = 0;
            int size = merged.size();
            while (i < size) {
                AppEntry entry = merged.get(i);
                i++;
                keys.add(entry.packageName);
            }
            // Every preferred entry also appears in all, so its key occurs twice in keys. The
            // result of ListUtils.distinct is what gets filtered for hidden keys and cut to 6.
            Iterable<String> distinct = ListUtils.distinct(keys);
            ArrayList<String> visible = new ArrayList<>();
            for (String key : distinct) {
                if (!isHidden(key)) {
                    visible.add(key);
                }
            }
            return ListUtils.take(visible, 6);
        }

        HashSet<String> allowed = new HashSet<>();
        for (AppEntry entry : all) {
            allowed.add(entry.packageName);
        }

        Iterable<String> parts = ListUtils.distinct(StringUtils.split(folderKey, new char[]{'|'}));
        ArrayList<String> result = new ArrayList<>();
        for (String key : parts) {
            // For example, with all = [com.x] and folderKey "com.y|hdmi:2|com.x", and none of them
            // hidden, com.y is dropped as not installed while hdmi:2 and com.x are kept. If all
            // were empty, com.y would be kept as well.
            if (!StringUtils.isBlank(key) && !hiddenApps.contains(key)
                    && (StringUtils3.startsWith(key, "hdmi:", false) || allowed.isEmpty() || allowed.contains(key))) {
                result.add(key);
            }
        }
        return ListUtils.take(result, 9);
    }

    /**
     * Joins up to 9 distinct keys with '|'; hidden keys of the previous value are put
     * back near their former positions.
     */
    public String buildSlotString(String prev, List<String> order) {
        // Duplicates and the cap of 9 are applied to order first; ListUtils.toMutableList provides the list that
        // hidden keys are then inserted into.
        ArrayList<String> ordered = ListUtils.toMutableList(ListUtils.take(ListUtils.distinct(order), 9));

        if (prev != null) {
            // idx counts every part of prev, hidden or not, so the insertion point reflects the
            // key's place in the old string, bounded by the current size.
            int idx = 0;
            for (Object part : StringUtils.split(prev, new char[]{'|'})) {
                String k = (String) part;
                // The size check keeps the joined result at 9 keys at most, and the contains check
                // stops a hidden key already present in order from being added twice.
                if (ordered.size() < 9
                        && isHidden(k)
                        && !ordered.contains(k)) {
                    ordered.add(Math.min(idx, ordered.size()), k);
                }
                idx++;
            }
        }

        return ListUtils.joinToString(ordered, "|", null, 62);
    }

    public AppFolder findFolderById(String id) {
        Iterator<AppFolder> it = folders.iterator();
        while (true) {
            if (!it.hasNext()) {
                return null;
            }
            AppFolder f = it.next();
            if (StringUtils2.areEqual(f.id, id)) {
                return f;
            }
        }
    }

    public AppFolder findFolderByApp(String packageName) {
        Iterator<AppFolder> it = folders.iterator();
        while (true) {
            if (!it.hasNext()) {
                return null;
            }
            AppFolder f = it.next();
            if (f.keys.contains(packageName)) {
                return f;
            }
        }
    }

    public boolean isHidden(String packageName) {
        return hiddenApps.contains(packageName);
    }

    /**
     * Moves the app into the given folder and out of all others; a null folderId takes it
     * out of every folder.
     */
    public void addAppToFolder(String packageName, String folderId) {
        // An unknown non-null id returns without changing or saving anything.
        if (folderId != null && findFolderById(folderId) == null) {
            return;
        }

        List<AppFolder> source = folders;
        ArrayList<AppFolder> updated = new ArrayList<>(CollectionUtils.sizeOrDefault(source));
        // Every folder is copied through AppFolder.copyWith, the matching one getting SetUtils.with of
        // its keys and the others SetUtils.without, so a new list replaces folders.
        for (AppFolder f : source) {
            updated.add(AppFolder.copy(f, null, StringUtils2.areEqual(f.id, folderId)
                    ? SetUtils.with(f.keys, packageName)
                    : SetUtils.without(f.keys, packageName), 3));
        }

        folders = updated;
        save();
    }

    /**
     * Sorts the list by the positions saved for the folder; a null folderId means the root.
     */
    public List<AppEntry> sortByOrder(String folderId, List<AppEntry> list) {
        if (folderId == null) {
            // Root-level ordering is stored under order:root.
            folderId = "root";
        }
        HashMap<String, Map<String, Integer>> cache = orderCache;
        Map<String, Integer> order = cache.get(folderId);
        if (order == null) {
            Object result;
            try {
                String json = prefs.getString("order:".concat(folderId), "[]");
                result = new JSONArray(json != null ? json : "[]");
            } catch (Throwable tth2) {
                result = StringUtils2.createFailure(tth2);
            }
            JSONArray fallback = new JSONArray();
            // Unreadable JSON is treated as an empty array, which yields an empty position map
            // that is still cached.
            JSONArray jsonArray = (JSONArray) (Result2.isFailure(result) ? fallback : result);

            IntRange range = MathUtils2.until(0, jsonArray.length());
            int capacity = Math.max(MapUtils.mapCapacity(CollectionUtils.sizeOrDefault(range)), 16);
            Map<String, Integer> positions = new LinkedHashMap<>(capacity);
            IntIterator indices = (IntIterator) range.iterator();
            while (indices.hasNext()) {
                int i = indices.nextInt();
                // Pairs each stored string with its array index, and the pair's c and d
                // become key and position. A string stored twice keeps its later index, because
                // put overwrites.
                Pair2 entry = new Pair2(jsonArray.optString(i), i);
                positions.put((String) entry.component1(), (Integer) entry.component2());
            }
            cache.put(folderId, positions);
            order = positions;
        }

        return ListUtils.sortedWith(list, new OrderComparator(order, (byte) 0));
    }

    public boolean renameFolder(String folderId, String name) {
        // The name is cleaned the same way as in getOrCreateFolder, so renaming and creating
        // compare names in the same form.
        String cleaned = StringUtils.take(32, StringUtils.trim(name).toString());
        // When StringUtils.isBlank holds for the cleaned name, nothing changes and false is returned.
        if (!StringUtils.isBlank(cleaned)) {
            List<AppFolder> current = folders;
            // Another folder already using the name blocks the rename
            for (AppFolder f : current) {
                // The folder being renamed is skipped, so renaming a folder to its own current
                // name still succeeds.
                if (!StringUtils2.areEqual(f.id, folderId) && f.name.equalsIgnoreCase(cleaned)) {
                    return false;
                }
            }

            List<AppFolder> source = folders;
            ArrayList<AppFolder> renamed = new ArrayList<>(CollectionUtils.sizeOrDefault(source));
            for (AppFolder f : source) {
                AppFolder updatedFolder = f;
                if (StringUtils2.areEqual(f.id, folderId)) {
                    updatedFolder = AppFolder.copy(f, cleaned, null, 5);
                }
                renamed.add(updatedFolder);
            }

            folders = renamed;
            // Order positions are keyed by folder id, not by name, so they survive a rename.
            save();
            return true;
        }

        return false;
    }

    public void save() {
        // JSONObject.put declares a checked JSONException, which is why the body sits in a try.
        try {
            JSONArray arr = new JSONArray();
            for (AppFolder f : folders) {
                arr.put(new JSONObject().put("id", f.id).put("name", f.name)
                        .put("apps", new JSONArray(ListUtils.toList(f.keys))));
            }
            // Only hidden and folders are written; the order: keys read by sortByOrder are never
            // written here. apply commits asynchronously, so the method returns before the disk
            // write finishes.
            prefs.edit()
                    .putStringSet("hidden", ListUtils.toSet(hiddenApps))
                    .putString("folders", arr.toString())
                    .apply();
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows the original exception unchanged without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
