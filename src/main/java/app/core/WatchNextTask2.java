/*
 * Carries out two actions on one WatchNextItem from MainActivity. Kind 0 dismisses it: it gathers
 * values per key from the entry and, for candidate packages, from related items in the current
 * WatchNextSnapshot, saves them under "package|key" in the "watchnext_dismissed" preferences,
 * queues a DeferredTask for a numeric id, pushes a state update and shows a toast. Any other kind
 * opens it, choosing an installed package, a usable intent URI, a SEARCH intent by title, or
 * finally the package's launch intent, and shows a toast when nothing starts.
 */
package app.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.core.Unit;
import app.core.EmptyList;
import ru.brivotra.launcher.MainActivity;

public final class WatchNextTask2 implements ValueProvider {
    /**
     * 0 selects the dismiss branch; any other value selects the open branch.
     */
    public final byte kind;
    public final MainActivity activity;
    public final WatchNextItem entry;

    public WatchNextTask2(MainActivity mainActivity, WatchNextItem watchNextItem, byte b) {
        this.kind = b;
        this.activity = mainActivity;
        this.entry = watchNextItem;
    }

    @Override // app.core.ValueProvider
    public final Object getValue() {
        byte b = this.kind;
        Object obj = null;
        boolean z = false;
        switch (b) {
            case 0:
                MainActivity mainActivity = this.activity;
                WatchNextItem entry = this.entry;
                Context applicationContext = mainActivity.getApplicationContext();
                StateUpdater stateUpdater = WatchNextUtils.watchNextSync;
                WatchNextSnapshot watchNextSnapshot = stateUpdater.state;
                // Insertion-ordered map from key to a Number, filled by mergeMaxDurations from the
                // entry first and then from each related item.
                LinkedHashMap linkedHashMap = new LinkedHashMap();
                WatchNextSnapshot.mergeMaxDurations(linkedHashMap, entry);
                List list2 = Config.candidatePackages;
                String str = entry.packageName;
                // Related items are looked up only for packages in
                // Config.candidatePackages; other packages store just the entry's own
                // values.
                if (list2.contains(str)) {
                    String normalizeKey = LyricsFetcher.normalizeKey(entry.title);
                    List shelves = (List) watchNextSnapshot.shelves.get(str);
                    if (shelves != null) {
                        Iterator it = shelves.iterator();
                        while (it.hasNext()) {
                            Object next = it.next();
                            // Only the first shelf of this package whose title matches "Продолжить
                            // просмотр" under StringUtils2.areEqual contributes its items.
                            if (StringUtils2.areEqual(((ServiceShelf) next).title, "Продолжить просмотр")) {
                                obj = next;
                                break;
                            }
                        }
                    }
                    ServiceShelf serviceShelf = (ServiceShelf) obj;
                    List list = null;
                    if (serviceShelf != null) {
                        list = serviceShelf.items;
                    }
                    // With no such shelf, EmptyList.INSTANCE is used in place of shelf items.
                    if (list == null) {
                        list = EmptyList.INSTANCE;
                    }
                    for (Object item : ListUtils.plus(watchNextSnapshot.items, list)) {
                        WatchNextItem watchNextItem = (WatchNextItem) item;
                        // An item counts as related when it has the same package and either the
                        // same intentUri, the same sourceUri, or, when exactly one of the two ids
                        // starts with "cloud:", an equal non-empty normalized title;
                        // two items on the same side of that test are never matched by title
                        // alone.
                        if (StringUtils2.areEqual(watchNextItem.packageName, str) && (StringUtils2.areEqual(watchNextItem.intentUri, entry.intentUri) || StringUtils2.areEqual(watchNextItem.sourceUri, entry.sourceUri) || (StringUtils3.startsWith(watchNextItem.id, "cloud:", false) != StringUtils3.startsWith(entry.id, "cloud:", false) && normalizeKey.length() > 0 && LyricsFetcher.normalizeKey(watchNextItem.title).equals(normalizeKey)))) {
                            WatchNextSnapshot.mergeMaxDurations(linkedHashMap, watchNextItem);
                        }
                    }
                }
                SharedPreferences.Editor edit = applicationContext.getSharedPreferences("watchnext_dismissed", 0).edit();
                // Each map key k becomes the preference key packageName + "|" + k, so package
                // "pkg" with key "x" is stored as "pkg|x" with its long value.
                for (Map.Entry entry2 : (Set<Map.Entry>) linkedHashMap.entrySet()) {
                    String str2 = (String) entry2.getKey();
                    long longValue = ((Number) entry2.getValue()).longValue();
                    edit.putLong(entry.packageName + "|" + str2, longValue);
                }
                // All puts share one editor and are committed together by a single apply().
                edit.apply();
                Number parseLongOrNull = SafeParser.parseLongOrNull(entry.id);
                // The DeferredTask is queued on fetchExecutor only when SafeParser yields a number
                // for the id; other ids skip it.
                if (parseLongOrNull != null) {
                    WatchNextUtils.fetchExecutor.execute(new DeferredTask(applicationContext, parseLongOrNull.longValue(), (byte) 0));
                }
                // The in-memory state is updated after the preferences are written, passing the
                // same entry and map into the EncryptTask.
                stateUpdater.applyUpdate(new EncryptTask(entry, linkedHashMap, (byte) 18));
                mainActivity.showToast2("Убрано из «Продолжить просмотр»");
                // When focusLocked is set, the HOME page is removed and then switched to, in that
                // order.
                if (mainActivity.focusLocked) {
                    HomeScreen homeScreen = HomeScreen.HOME;
                    mainActivity.removePage(homeScreen);
                    mainActivity.switchPage(homeScreen, false);
                }
                return Unit.INSTANCE;
            default:
                MainActivity mainActivity2 = this.activity;
                WatchNextItem entry3 = this.entry;
                // updateVideoWallpaper2 runs before any launch attempt, whatever the outcome.
                mainActivity2.updateVideoWallpaper2();
                PackageManager packageManager = mainActivity2.getPackageManager();
                List candidates = Config.candidatePackages;
                String str3 = entry3.packageName;
                // Membership in candidatePackages gates both the package fallback and the URI
                // fallback below; other packages go straight to parsing their own intentUri.
                boolean contains = candidates.contains(str3);
                // Falls back to the first installed candidate package when the original one is missing.
                String launchablePackage = str3;
                if (contains && !WatchNextUtils.isInstalled(packageManager, str3)) {
                    String found = null;
                    for (Object candidate : candidates) {
                        if (WatchNextUtils.isInstalled(packageManager, (String) candidate)) {
                            found = (String) candidate;
                            break;
                        }
                    }
                    // If no candidate is installed, launchablePackage stays the original package
                    // name and the later attempts target it anyway.
                    if (found != null) {
                        launchablePackage = found;
                    }
                }
                String str4 = entry3.intentUri;
                // break launch leaves this block once the SEARCH intent starts, skipping the URI
                // attempt; every other path falls through to it.
                launch:
                {
                    // Applies only when a candidate entry's intentUri fails ByteKey.isPresent.
                    if (contains && !ByteKey.isPresent(str4)) {
                        String normalizeKey2 = LyricsFetcher.normalizeKey(entry3.title);
                        String fallbackUri = null;
                        // A zero-length normalized title skips the scan, leaving fallbackUri null.
                        if (normalizeKey2.length() > 0) {
                            WatchNextSnapshot snapshot = WatchNextUtils.watchNextSync.state;
                            ArrayList candidatesInSnapshot = new ArrayList(snapshot.items);
                            for (Object shelves : snapshot.shelves.values()) {
                                for (Object shelf : (List) shelves) {
                                    candidatesInSnapshot.addAll(((ServiceShelf) shelf).items);
                                }
                            }
                            // Walks the snapshot's items and then the shelves' contents, taking the
                            // first candidate-package item with a present intentUri and the same
                            // normalized title; its URI replaces str4 for the parse below.
                            Iterator iterator = candidatesInSnapshot.iterator();
                            while (iterator.hasNext()) {
                                WatchNextItem other = (WatchNextItem) iterator.next();
                                if (Config.candidatePackages.contains(other.packageName) && ByteKey.isPresent(other.intentUri) && LyricsFetcher.normalizeKey(other.title).equals(normalizeKey2)) {
                                    fallbackUri = other.intentUri;
                                    break;
                                }
                            }
                        }
                        if (fallbackUri != null) {
                            str4 = fallbackUri;
                        } else if (!StringUtils.isBlank(entry3.title)) {
                            // The component of the package's leanback launch intent, or else its
                            // regular one, is reused so the search reaches that activity; without
                            // one only the package is set.
                            Intent appIntent = packageManager.getLeanbackLaunchIntentForPackage(launchablePackage);
                            if (appIntent == null) {
                                appIntent = packageManager.getLaunchIntentForPackage(launchablePackage);
                            }
                            ComponentName searchComponent = appIntent != null ? appIntent.getComponent() : null;
                            Intent searchIntent = new Intent("android.intent.action.SEARCH");
                            if (searchComponent != null) {
                                searchIntent.setComponent(searchComponent);
                            } else {
                                searchIntent.setPackage(launchablePackage);
                            }
                            searchIntent.putExtra("query", StringUtils.take(160, StringUtils.trim(entry3.title).toString()));
                            searchIntent.addFlags(872415232);
                            boolean started;
                            try {
                                mainActivity2.startActivity(searchIntent);
                                started = true;
                            } catch (Throwable unused) {
                                // A failed search start is swallowed and control falls through to
                                // parsing the intent URI.
                                started = false;
                            }
                            if (started) {
                                z = true;
                                break launch;
                            }
                        }
                    }
                    try {
                        Intent parseUri = Intent.parseUri(str4, 1);
                        parseUri.addFlags(872415232);
                        // Clearing the selector makes resolution rely on this intent's own
                        // component or package, which the checks below constrain.
                        parseUri.setSelector(null);
                        String action = parseUri.getAction();
                        // A parsed intent with no usable action defaults to ACTION_VIEW.
                        if (action == null || StringUtils.isBlank(action)) {
                            parseUri.setAction("android.intent.action.VIEW");
                        }
                        // An intent with no component is pinned to launchablePackage; one naming a
                        // component in another package raises SecurityException, which the catch
                        // below turns into a plain app launch.
                        if (parseUri.getComponent() == null) {
                            parseUri.setPackage(launchablePackage);
                        } else {
                            ComponentName component = parseUri.getComponent();
                            if (!StringUtils2.areEqual(component != null ? component.getPackageName() : null, launchablePackage)) {
                                throw new SecurityException("foreign target");
                            }
                        }
                        mainActivity2.startActivity(parseUri);
                        z = true;
                    } catch (Throwable unused) {
                        Intent launchIntentForPackage = packageManager.getLeanbackLaunchIntentForPackage(launchablePackage);
                        if (launchIntentForPackage == null) {
                            launchIntentForPackage = packageManager.getLaunchIntentForPackage(launchablePackage);
                        }
                        if (launchIntentForPackage != null) {
                            try {
                                mainActivity2.startActivity(launchIntentForPackage.addFlags(268435456));
                                z = true;
                            } catch (Throwable failure) {
                                z = false;
                            }
                        }
                    }
                }
                // z stays false only when every attempt failed or the package has no launch intent
                // at all.
                if (!z) {
                    mainActivity2.showToast2("Приложение недоступно на этом ТВ");
                }
                return Unit.INSTANCE;
        }
    }
}
