/*
 * Computes one of several values, chosen by a mode byte fixed at construction: pairing-related
 * values from HomeKitServer, whether an Activity is still alive, or, for any other mode, a full
 * WatchNextSnapshot. The snapshot path first makes one-time registrations (a package-change
 * receiver and TV provider content observers) guarded by shared flags in WatchNextUtils. It then
 * reads Watch Next programs and channel preview rows from the TV provider and groups them into
 * per-package shelves. Next it merges rails from the HubCache cloud snapshot into the first
 * launchable candidate package. Finally it flattens continue-watching items into a capped list,
 * and the watchnext_dismissed preferences filter items at several stages.
 */
package app.core;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.tv.TvContract;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Stateless apart from its two final fields, so one instance can run repeatedly. Each call
 * recomputes its value from the context and from the shared static state of HomeKitServer,
 * WatchNextUtils, Config and HubCache.
 */
public final class WatchNextTask implements ValueProvider {
    /**
     * Selects the branch in run(): 0, 1, 2 and 3 have dedicated cases, and every other value
     * builds the Watch Next snapshot.
     */
    public final byte mode;
    /**
     * Used as an Activity in mode 3, so callers using that mode must pass an Activity; other modes
     * only need it for system services, preferences and the content resolver.
     */
    public final Context context;

    /**
     * The byte is stored unchecked; any value outside 0 to 3 falls into the snapshot branch.
     */
    public WatchNextTask(Context context, byte b) {
        this.mode = b;
        this.context = context;
    }

    /**
     * Returns a value whose type depends on mode: the TXT records object, a Boolean,
     * Unit.INSTANCE, or a WatchNextSnapshot; callers must cast according to the mode they
     * built the task with.
     */
    @Override
    public final Object getValue() {
        byte b = this.mode;
        Context context = this.context;
        switch (b) {
            case 0:
                HomeKitServer homeKitServer = HomeKitServer.INSTANCE;
                // Mode 0 returns whatever HomeKitServer builds for the given context, without
                // touching it.
                return HomeKitServer.buildTxtRecords(context);
            case 1:
                HomeKitServer homeKitServer2 = HomeKitServer.INSTANCE;
                // Mode 1 is true when HomeKitServer reports no pairings for this context, false
                // once at least one exists.
                return Boolean.valueOf(!HomeKitServer.hasPairings(context));
            case 2:
                HomeKitServer homeKitServer3 = HomeKitServer.INSTANCE;
                // Only when there are no pairings and the current device note still holds the
                // waiting text is the status moved to the searching text; in every other case
                // listeners are simply notified.
                if (!HomeKitServer.hasPairings(context) && StringUtils2.areEqual(HomeKitServer.deviceNote, "Ожидание iPhone")) {
                    HomeKitServer.setStatus("iPhone ищет ТВ");
                } else {
                    HomeKitServer.notifyChanged();
                }
                // Mode 2 is run for its side effects, so it returns the unit marker rather than
                // null.
                return Unit.INSTANCE;
            case 3:
                // Throws ClassCastException if mode 3 is used with a non-Activity context.
                Activity activity = (Activity) context;
                // True only while the activity is neither destroyed nor finishing, so callers can
                // skip UI work on a dying screen.
                return Boolean.valueOf((activity.isDestroyed() || activity.isFinishing()) ? false : true);
            default: {
                // Everything from here to the end of the method builds the snapshot; each stage
                // catches its own provider failures, so a broken query yields fewer items rather
                // than an exception.
                WatchNextUtils watchNextUtils = WatchNextUtils.INSTANCE;
                EmptyList emptyList = EmptyList.INSTANCE;
                AtomicBoolean atomicBoolean = WatchNextUtils.syncRunning;
                // compareAndSet lets only the first concurrent caller register the package
                // receiver; later calls skip straight to reading data while the flag stays true.
                if (atomicBoolean.compareAndSet(false, true)) {
                    // The application context is used so the receiver outlives any single Activity
                    // that happened to run this task.
                    Context applicationContext = context.getApplicationContext();
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
                    intentFilter.addAction("android.intent.action.PACKAGE_REMOVED");
                    intentFilter.addAction("android.intent.action.PACKAGE_REPLACED");
                    intentFilter.addAction("android.intent.action.PACKAGE_CHANGED");
                    // Package broadcasts carry package: URIs, so without this data scheme the
                    // filter would match none of the four actions.
                    intentFilter.addDataScheme("package");
                    WifiStateReceiver vpnEventReceiver = new WifiStateReceiver((byte) 2);
                    Object registerResult;
                    try {
                        // On API 33 and later the overload with a flags argument is used and 2 is
                        // passed as that argument; older releases only have the two-argument form.
                        registerResult = Build.VERSION.SDK_INT >= 33
                                ? applicationContext.registerReceiver(vpnEventReceiver, intentFilter, 2)
                                : applicationContext.registerReceiver(vpnEventReceiver, intentFilter);
                    } catch (Throwable th) {
                        // Wrapping the throwable lets the check below treat a thrown registration
                        // uniformly instead of propagating it.
                        registerResult = new Failure(th);
                    }
                    // Allow another registration attempt if this one failed
                    if (Result2.exceptionOrNull(registerResult) != null) {
                        // Clearing the flag means the next run retries registration; a successful
                        // registration leaves it set for the life of the process.
                        atomicBoolean.set(false);
                    }
                }
                // Without the TV listings permission all provider reads are skipped and the local
                // lists end up empty, but the cloud rails below can still fill the snapshot.
                boolean hasPermission = WatchNextUtils.hasNagConsent(context);
                // Observers are registered at most once per process, and only after the permission
                // is known; unlike the receiver flag, this one is never reset when registration
                // throws.
                if (hasPermission && WatchNextUtils.syncScheduled.compareAndSet(false, true)) {
                    Context applicationContext2 = context.getApplicationContext();
                    Handler mainHandler = WatchNextUtils.mainHandler;
                    // One observer instance is shared by both URIs, so a change to either Watch
                    // Next or preview programs reaches the same callback on the main handler.
                    SettingsObserver settingsObserver = new SettingsObserver(applicationContext2, mainHandler, (byte) 1);
                    try {
                        // The true argument also matches descendant URIs, so changes to individual
                        // program rows are reported too. Failures are ignored so that the preview
                        // observer below is still attempted.
                        applicationContext2.getContentResolver().registerContentObserver(TvContract.WatchNextPrograms.CONTENT_URI, true, settingsObserver);
                    } catch (Throwable ignored) {
                    }
                    try {
                        applicationContext2.getContentResolver().registerContentObserver(TvContract.PreviewPrograms.CONTENT_URI, true, settingsObserver);
                    } catch (Throwable ignored) {
                    }
                }

                List watchNextItems;
                if (hasPermission) {
                    PackageManager packageManager = context.getPackageManager();
                    // Mode 0 opens the dismissal preferences privately; the same file is consulted
                    // for provider items, channel rows and cloud items.
                    SharedPreferences sharedPreferences = context.getSharedPreferences("watchnext_dismissed", 0);
                    // Captured once so every row in this pass is aged against the same instant.
                    long currentTimeMillis = System.currentTimeMillis();
                    // If the query throws partway, rows already added here are kept, because the
                    // outer catch swallows the error after the cursor is closed.
                    ArrayList arrayList = new ArrayList();
                    try {
                        // Column indexes below follow WatchNextUtils.programProjection: 0 id, 1
                        // package, 2 title, 3 description, 4 and 5 season and episode, 6
                        // engagement time, 7 position, 8 duration, 9 and 10 posters, 11 intent
                        // URI, 12 an int that must be non-zero.
                        Cursor cursor = context.getContentResolver().query(TvContract.WatchNextPrograms.CONTENT_URI, WatchNextUtils.programProjection, null, null, null);
                        if (cursor != null) {
                            try {
                                while (cursor.moveToNext()) {
                                    // The numeric row id becomes the item id as a string, e.g. 42
                                    // becomes "42".
                                    String valueOf = String.valueOf(cursor.getLong(0));
                                    String string = cursor.getString(1);
                                    // Rows without an owning package cannot be launched or
                                    // grouped, so they are dropped.
                                    if (string == null) {
                                        continue;
                                    }
                                    String string2 = cursor.getString(2);
                                    // The title is trimmed and null becomes empty, so a
                                    // whitespace-only title is treated as missing by the length
                                    // check below.
                                    String obj = string2 != null ? StringUtils.trim(string2).toString() : null;
                                    if (obj == null) {
                                        obj = "";
                                    }
                                    String string3 = cursor.getString(11);
                                    // A row is dropped when it has no intent URI, column 12 is
                                    // zero, the trimmed title is empty, or it belongs to this app
                                    // itself.
                                    if (string3 == null || cursor.getInt(12) == 0 || obj.length() == 0 || string.equals(context.getPackageName())) {
                                        continue;
                                    }
                                    // Programs from apps with no launch intent are hidden, since
                                    // the item could not be opened.
                                    if (!WatchNextUtils.hasLaunchIntent(packageManager, string)) {
                                        continue;
                                    }
                                    long j2 = cursor.getLong(6);
                                    // Skip dismissed programs and programs engaged more than 45 days ago
                                    if (WatchNextUtils.hasPublishedAt(sharedPreferences, string, string3, j2)
                                            || j2 > 1577836800000L && currentTimeMillis > j2 && currentTimeMillis - j2 > 3888000000L) {
                                        continue;
                                    }
                                    long j3 = cursor.getLong(7);
                                    long j4 = cursor.getLong(8);
                                    // Progress is position over duration clamped to 0..1; e.g. 30
                                    // of 60 minutes gives 0.5, and a missing duration gives 0
                                    // instead of dividing by zero.
                                    float o = j4 > 0L ? MathUtils2.coerceIn((float) j3 / j4, 0.0f, 1.0f) : 0.0f;
                                    // Programs watched almost to the end are left out
                                    if (j4 <= 0L || j3 <= 0L || !(o >= 0.94f)) {
                                        // The poster falls back from column 9 to column 10 and
                                        // then to an empty string, so the item never carries a
                                        // null poster.
                                        String string4 = cursor.getString(9);
                                        if (string4 == null) {
                                            string4 = cursor.getString(10);
                                            if (string4 == null) {
                                                string4 = "";
                                            }
                                        }
                                        String string5 = cursor.getString(4);
                                        String string6 = cursor.getString(5);
                                        String string7 = cursor.getString(3);
                                        // When season and episode are both non-blank, the subtitle
                                        // becomes e.g. "S2 E5" and the description in column 3 is
                                        // ignored; otherwise the description is used, or an empty
                                        // string if it is blank.
                                        if (string5 != null && !StringUtils.isBlank(string5) && string6 != null && !StringUtils.isBlank(string6)) {
                                            string7 = "S" + string5 + " E" + string6;
                                        } else if (string7 == null || StringUtils.isBlank(string7)) {
                                            string7 = "";
                                        }
                                        long j5;
                                        if (j4 > 0L && j3 > 0L) {
                                            // Whole minutes left, rounded down: 60 min duration
                                            // and 30 min position give (3600000 - 1800000) / 60000
                                            // = 30. A position past the duration is clamped to 0.
                                            j5 = (j4 - j3) / 60000L;
                                            if (j5 < 0L) {
                                                j5 = 0L;
                                            }
                                        } else {
                                            // -1 marks an unknown remaining time, distinct from 0,
                                            // which means at or past the end.
                                            j5 = -1L;
                                        }
                                        // The intent URI fills both the intent and original-intent
                                        // slots; the cloud merge below may later replace only the
                                        // first.
                                        arrayList.add(new WatchNextItem(valueOf, string, obj, string7, o, j5, string4, string3, j2, string3));
                                    }
                                }
                            } catch (Throwable th) {
                                // Closes the cursor while keeping the original throwable, then
                                // rethrows it to the outer catch, which discards it.
                                CloseableUtils.closeFinally(cursor, th);
                                throw th;
                            }
                            cursor.close();
                        }
                    } catch (Throwable ignored) {
                    }
                    // After sorting with comparator variant 12, the first item seen for each
                    // intent URI wins, so the sort order decides which duplicate survives.
                    Iterable sorted = ListUtils.sortedWith(arrayList, new SortComparator2((byte) 12));
                    HashSet hashSet = new HashSet();
                    ArrayList arrayList2 = new ArrayList();
                    for (Object next : sorted) {
                        if (hashSet.add(((WatchNextItem) next).intentUri)) {
                            arrayList2.add(next);
                        }
                    }
                    // At most 16 provider items are kept; this list seeds both the continue
                    // shelves and the final flat list.
                    watchNextItems = ListUtils.take(arrayList2, 16);
                } else {
                    // Shared immutable empty list; nothing below adds to watchNextItems, so
                    // sharing it is harmless.
                    watchNextItems = emptyList;
                }

                Map shelves;
                if (hasPermission) {
                    PackageManager packageManager2 = context.getPackageManager();
                    SharedPreferences sharedPreferences2 = context.getSharedPreferences("watchnext_dismissed", 0);
                    // Keyed by channel id; only channels that pass the filters below are stored,
                    // and later rows are dropped unless their channel appears here.
                    HashMap channels = new HashMap();
                    try {
                        // Channel columns follow WatchNextUtils.channelProjection: 0 id, 1
                        // package, 2 display name, 3 the key that drives the rail-title switch.
                        Cursor cursor = context.getContentResolver().query(TvContract.Channels.CONTENT_URI, WatchNextUtils.channelProjection, null, null, null);
                        if (cursor != null) {
                            try {
                                while (cursor.moveToNext()) {
                                    long j6 = cursor.getLong(0);
                                    String string8 = cursor.getString(1);
                                    if (string8 == null) {
                                        continue;
                                    }
                                    String string9 = cursor.getString(2);
                                    if (string9 != null) {
                                        string9 = StringUtils.trim(string9).toString();
                                    }
                                    if (string9 == null) {
                                        string9 = "";
                                    }
                                    String string10 = cursor.getString(3);
                                    if (string10 != null) {
                                        string10 = StringUtils.trim(string10).toString();
                                    }
                                    // Defaulting null to an empty string matters: a switch on a
                                    // null String throws NullPointerException.
                                    if (string10 == null) {
                                        string10 = "";
                                    }
                                    // Channels of this app and of apps without a launch intent are
                                    // skipped.
                                    if (!string8.equals(context.getPackageName())) {
                                        if (!WatchNextUtils.hasLaunchIntent(packageManager2, string8)) {
                                            continue;
                                        }
                                        ByteKey byteKey = Config.staticLock;
                                        // Packages in candidatePackages get extra title
                                        // normalisation and a higher shelf cap below.
                                        boolean contains = Config.candidatePackages.contains(string8);
                                        // Map the channel to a rail title
                                        switch (string10) {
                                            case "reelo-favorites":
                                                string9 = "Закладки";
                                                break;
                                            case "reelo-new-episodes":
                                                string9 = "Новые серии";
                                                break;
                                            case "reelo-new-releases":
                                                string9 = "Новинки в ExampleTV";
                                                break;
                                            case "reelo-continue":
                                                string9 = "Продолжить просмотр";
                                                break;
                                            case "reelo-bookmarks":
                                                string9 = "Закладки";
                                                break;
                                            default:
                                                if (contains && WatchNextUtils.continueRailTitles.contains(string9)) {
                                                    string9 = "Продолжить просмотр";
                                                    break;
                                                }
                                                if (contains && WatchNextUtils.favoriteRailTitles.contains(string9)) {
                                                    string9 = "Закладки";
                                                    break;
                                                }
                                                // The new-releases title is applied only when the
                                                // package is a candidate and its name is in
                                                // newRailTitles; every other name falls through to
                                                // the generic checks.
                                                if (!contains || !WatchNextUtils.newRailTitles.contains(string9)) {
                                                    if (string9.equals("Недосмотренное")) {
                                                        string9 = "Продолжить просмотр";
                                                        break;
                                                    }
                                                    if (string9.length() == 0) {
                                                        string9 = "Рекомендации";
                                                    }
                                                    break;
                                                }
                                                string9 = "Новинки в ExampleTV";
                                                break;
                                        }
                                        // Rows are grouped and titled later by looking up this
                                        // metadata, so the mapped title here becomes the shelf
                                        // title.
                                        channels.put(j6, new ChannelMeta(j6, string8, string9, string10));
                                    }
                                }
                            } catch (Throwable th) {
                                CloseableUtils.closeFinally(cursor, th);
                                throw th;
                            }
                            cursor.close();
                        }
                    } catch (Throwable ignored) {
                    }
                    // Insertion-ordered so shelves come out in the order collectWatchNextRows
                    // first produced each channel.
                    LinkedHashMap rowsByChannel = new LinkedHashMap();
                    if (!channels.isEmpty()) {
                        Uri uri = TvContract.PreviewPrograms.CONTENT_URI;
                        // One query over all preview programs is tried first, and rows are
                        // bucketed by the channels map.
                        WatchNextUtils.collectWatchNextRows(context, channels, sharedPreferences2, rowsByChannel, uri);
                        if (rowsByChannel.isEmpty()) {
                            // Fall back to querying channels one by one
                            Set keySet = channels.keySet();
                            // Only if the bulk query gave nothing are channels queried one at a
                            // time, capped at 24. HashMap key order decides which 24 are queried,
                            // so with more channels some are never read.
                            for (Long channelId : (List<Long>) ListUtils.take(keySet, 24)) {
                                Uri channelUri = TvContract.buildPreviewProgramsUriForChannel(channelId.longValue());
                                WatchNextUtils.collectWatchNextRows(context, channels, sharedPreferences2, rowsByChannel, channelUri);
                            }
                        }
                    }
                    // Final per-package shelf lists, insertion-ordered; each package's continue
                    // shelf is added first so it leads that package's list.
                    LinkedHashMap linkedHashMap3 = new LinkedHashMap();
                    LinkedHashMap linkedHashMap4 = new LinkedHashMap();
                    // Groups provider items by package in first-seen order, keeping the sorted
                    // order within each group.
                    Iterator it3 = watchNextItems.iterator();
                    while (it3.hasNext()) {
                        Object next2 = it3.next();
                        String str2 = ((WatchNextItem) next2).packageName;
                        Object group = linkedHashMap4.get(str2);
                        if (group == null) {
                            group = new ArrayList();
                            linkedHashMap4.put(str2, group);
                        }
                        ((List) group).add(next2);
                    }
                    // Each package gets exactly one continue-watching shelf holding all of its
                    // provider items, up to the 16 overall.
                    for (Map.Entry entry : (Set<Map.Entry>) linkedHashMap4.entrySet()) {
                        String str3 = (String) entry.getKey();
                        List list2 = (List) entry.getValue();
                        Object packageShelves = linkedHashMap3.get(str3);
                        if (packageShelves == null) {
                            packageShelves = new ArrayList();
                            linkedHashMap3.put(str3, packageShelves);
                        }
                        ((List) packageShelves).add(new ServiceShelf("Продолжить просмотр", str3, list2));
                    }
                    for (Map.Entry entry2 : (Set<Map.Entry>) rowsByChannel.entrySet()) {
                        long longValue = ((Number) entry2.getKey()).longValue();
                        List list3 = (List) entry2.getValue();
                        // Rows for channels missing from the metadata map are skipped.
                        ChannelMeta channelMeta = (ChannelMeta) channels.get(longValue);
                        if (channelMeta != null) {
                            String str4 = channelMeta.name;
                            String str5 = channelMeta.pkg;
                            // Rows are pairs whose second element is the item; they are sorted
                            // with comparator variant 11 and then unwrapped.
                            Iterable sortedRows = ListUtils.sortedWith(list3, new SortComparator2((byte) 11));
                            ArrayList arrayList5 = new ArrayList(CollectionUtils.collectionSizeOrDefault(sortedRows));
                            for (Pair2 pair : (Iterable<Pair2>) sortedRows) {
                                arrayList5.add((WatchNextItem) pair.second);
                            }
                            // Same first-wins de-duplication by intent URI as the provider list,
                            // then capped at 12 items per channel.
                            HashSet hashSet2 = new HashSet();
                            ArrayList arrayList6 = new ArrayList();
                            for (Object obj2 : arrayList5) {
                                if (hashSet2.add(((WatchNextItem) obj2).intentUri)) {
                                    arrayList6.add(obj2);
                                }
                            }
                            List limited = ListUtils.take(arrayList6, 12);
                            if (!limited.isEmpty()) {
                                Object packageShelves = linkedHashMap3.get(str5);
                                if (packageShelves == null) {
                                    packageShelves = new ArrayList();
                                    linkedHashMap3.put(str5, packageShelves);
                                }
                                List list4 = (List) packageShelves;
                                ByteKey byteKey2 = Config.staticLock;
                                // Candidate packages may hold up to 6 shelves, others 4; the
                                // continue shelf added earlier counts toward the cap.
                                int maxShelves = Config.candidatePackages.contains(str5) ? 6 : 4;
                                Iterator it7 = list4.iterator();
                                int i2 = 0;
                                // Linear search for an existing shelf with the same title; i2 ends
                                // as its index or -1.
                                while (true) {
                                    if (!it7.hasNext()) {
                                        i2 = -1;
                                        break;
                                    }
                                    if (StringUtils2.areEqual(((ServiceShelf) it7.next()).title, str4)) {
                                        break;
                                    }
                                    i2++;
                                }
                                // Channels that map to the same title merge into one shelf; e.g.
                                // two channels both titled with the bookmarks title end up sharing
                                // a single shelf.
                                if (i2 >= 0) {
                                    ServiceShelf serviceShelf = (ServiceShelf) list4.get(i2);
                                    Iterable items = serviceShelf.items;
                                    ArrayList arrayList8 = new ArrayList(CollectionUtils.collectionSizeOrDefault(items));
                                    for (WatchNextItem item : (Iterable<WatchNextItem>) items) {
                                        arrayList8.add(item.intentUri);
                                    }
                                    // The existing shelf's items stay first; new items are
                                    // appended only when their intent URI is not already present,
                                    // and the merged list is capped at 12 again.
                                    Set existing = ListUtils.toSet(arrayList8);
                                    ArrayList arrayList9 = new ArrayList();
                                    for (Object obj3 : limited) {
                                        if (!existing.contains(((WatchNextItem) obj3).intentUri)) {
                                            arrayList9.add(obj3);
                                        }
                                    }
                                    if (!arrayList9.isEmpty()) {
                                        list4.set(i2, ServiceShelf.copy(serviceShelf, ListUtils.take(ListUtils.plus(serviceShelf.items, arrayList9), 12)));
                                    }
                                } else if (list4.size() < maxShelves) {
                                    list4.add(new ServiceShelf(str4, str5, limited));
                                }
                            }
                        }
                    }
                    // Copied into a fresh map so the cloud merge below can replace a package's
                    // entry.
                    shelves = new LinkedHashMap(linkedHashMap3);
                } else {
                    shelves = new LinkedHashMap();
                }

                Handler hubHandler = HubCache.mainHandler;
                // Loaded regardless of the TV permission, so cloud rails can appear even when
                // provider reads were skipped.
                CloudData cloudData = HubCache.loadSnapshot(context);
                List cloudShelves;
                if (cloudData.hasContent()) {
                    PackageManager packageManager3 = context.getPackageManager();
                    ByteKey byteKey3 = Config.staticLock;
                    // First installed candidate package receives the cloud rails
                    String targetPackage = null;
                    // The candidate list order sets priority; if no candidate package is
                    // launchable, no cloud rails are built.
                    Iterator it9 = Config.candidatePackages.iterator();
                    while (it9.hasNext()) {
                        String candidate = (String) it9.next();
                        if (WatchNextUtils.hasLaunchIntent(packageManager3, candidate)) {
                            targetPackage = candidate;
                            break;
                        }
                    }
                    if (targetPackage != null) {
                        SharedPreferences sharedPreferences3 = context.getSharedPreferences("watchnext_dismissed", 0);
                        ArrayList arrayList10 = new ArrayList(4);
                        cloudShelves = arrayList10;
                        // Each section pairs a rail title with its item list and a flag; only the
                        // continue-watching section is true and is checked against dismissals.
                        Pair2[] sections = new Pair2[4];
                        sections[0] = new Pair2("Продолжить просмотр", new Pair2(cloudData.continueWatching, Boolean.TRUE));
                        sections[1] = new Pair2("Новые серии", new Pair2(cloudData.newEpisodes, Boolean.FALSE));
                        sections[2] = new Pair2("Закладки", new Pair2(cloudData.bookmarks, Boolean.FALSE));
                        sections[3] = new Pair2("Новинки в ExampleTV", new Pair2(cloudData.newReleases, Boolean.FALSE));
                        for (Pair2 section : (List<Pair2>) CollectionUtils2.listOf(sections)) {
                            String str8 = (String) section.first;
                            Pair2 pair2 = (Pair2) section.second;
                            Iterable list6 = (List) pair2.first;
                            boolean booleanValue = (Boolean) pair2.second;
                            ArrayList arrayList11 = new ArrayList();
                            for (ReeloItem reeloItem : (Iterable<ReeloItem>) list6) {
                                // Both default to 1: minutes left stays 1 unless computed below,
                                // and engagement time stays 1 unless a positive last-watched time
                                // exists.
                                long minutesLeft = 1L;
                                long longValue2 = 1L;
                                if (booleanValue) {
                                    Long watchedAt = (Long) cloudData.lastWatchedAt.get(reeloItem.intentUri);
                                    if (watchedAt != null && watchedAt.longValue() > 0L) {
                                        longValue2 = watchedAt;
                                    }
                                }
                                // Dismissal is looked up with the target package, the item's
                                // intent URI and the engagement time, so later engagement times
                                // can pass this check.
                                if (booleanValue && WatchNextUtils.hasPublishedAt(sharedPreferences3, targetPackage, reeloItem.intentUri, longValue2)) {
                                    continue;
                                }
                                long j7 = reeloItem.duration;
                                String str9 = reeloItem.episodeTitle;
                                String str10 = reeloItem.section;
                                long j8 = reeloItem.position;
                                String str11 = reeloItem.episode;
                                // Progress is clamped to 0..1 and 0 when duration is missing, as
                                // for provider items.
                                float o2 = j7 > 0L ? MathUtils2.coerceIn((float) j8 / j7, 0.0f, 1.0f) : 0.0f;
                                long j9 = reeloItem.duration;
                                // Remaining minutes round down but never show below 1 while time
                                // remains: 90000 ms duration at 60000 ms position gives 0 and so
                                // stays 1. At or past the end it is 0, including duration and
                                // position both 0.
                                if (j9 > j8) {
                                    long j10 = (j9 - j8) / 60000L;
                                    if (j10 >= 1L) {
                                        minutesLeft = j10;
                                    }
                                } else {
                                    minutesLeft = 0L;
                                }
                                // Items whose own section is new episodes get e.g. "E3 · Title"
                                // when both parts are non-blank; otherwise a blank episode is
                                // replaced by the year.
                                if (StringUtils2.areEqual(str10, "Новые серии") && !StringUtils.isBlank(str11) && !StringUtils.isBlank(str9)) {
                                    str11 = str11 + " · " + str9;
                                } else if (StringUtils.isBlank(str11)) {
                                    str11 = reeloItem.year;
                                }
                                // The id is built from the section and the intent URI hash, so one
                                // URI in two sections gets two distinct ids.
                                String id = "cloud:" + str10 + ":" + reeloItem.intentUri.hashCode();
                                String poster = reeloItem.thumbnail;
                                // The thumbnail is preferred and the artwork is used when it is
                                // blank.
                                if (StringUtils.isBlank(poster)) {
                                    poster = reeloItem.artwork;
                                }
                                arrayList11.add(new WatchNextItem(id, targetPackage, reeloItem.title, str11, o2, minutesLeft, poster, reeloItem.intentUri, longValue2, reeloItem.intentUri));
                            }
                            // Empty sections produce no shelf, so cloudShelves holds at most four
                            // entries, in section order.
                            if (!arrayList11.isEmpty()) {
                                arrayList10.add(new ServiceShelf(str8, targetPackage, arrayList11));
                            }
                        }
                    } else {
                        cloudShelves = emptyList;
                    }
                } else {
                    cloudShelves = emptyList;
                }

                if (!cloudShelves.isEmpty()) {
                    // All cloud shelves share the target package, so the first one names it.
                    String str12 = ((ServiceShelf) ListUtils.first(cloudShelves)).packageName;
                    List list8 = (List) shelves.get(str12);
                    List existingShelves = list8 == null ? emptyList : list8;
                    // A mutable copy of that package's local shelves; cloud rails are merged into
                    // it and then written back under the same key.
                    ArrayList arrayList12 = new ArrayList(existingShelves);
                    // Maps normalised titles to known links, gathered from provider items first
                    // and then from every shelf of each candidate package.
                    HashMap hashMap = new HashMap();
                    Iterator it11 = watchNextItems.iterator();
                    while (it11.hasNext()) {
                        WatchNextUtils.addDiscoverLink(hashMap, (WatchNextItem) it11.next());
                    }
                    ByteKey byteKey4 = Config.staticLock;
                    for (String str13 : (List<String>) Config.candidatePackages) {
                        Iterable list9 = (List) shelves.get(str13);
                        if (list9 == null) {
                            list9 = emptyList;
                        }
                        for (ServiceShelf shelf : (Iterable<ServiceShelf>) list9) {
                            Iterator it14 = shelf.items.iterator();
                            while (it14.hasNext()) {
                                WatchNextUtils.addDiscoverLink(hashMap, (WatchNextItem) it14.next());
                            }
                        }
                    }
                    SharedPreferences sharedPreferences4 = context.getSharedPreferences("watchnext_dismissed", 0);
                    for (ServiceShelf serviceShelf3 : (List<ServiceShelf>) cloudShelves) {
                        Iterable list10 = serviceShelf3.items;
                        String str14 = serviceShelf3.title;
                        ArrayList arrayList13 = new ArrayList();
                        for (WatchNextItem item : (Iterable<WatchNextItem>) list10) {
                            ByteKey byteKey5 = Config.staticLock;
                            String intentUri = item.intentUri;
                            String title = item.title;
                            String link;
                            WatchNextItem watchNextItem5;
                            // Use a link already known for the same title when the item has none of its own
                            if (!ByteKey.isPresent(intentUri) && (link = (String) hashMap.get(LyricsFetcher.normalizeKey(title))) != null) {
                                watchNextItem5 = new WatchNextItem(item.id, item.packageName, title, item.subtitle, item.progress,
                                        item.minutesLeft, item.imageUri, link, item.engagedAt, item.sourceUri);
                            } else {
                                watchNextItem5 = item;
                            }
                            // Continue-watching items are rechecked for dismissal only when their
                            // link was replaced, since the earlier check used the cloud URI, not
                            // the borrowed one.
                            if (StringUtils2.areEqual(str14, "Продолжить просмотр") && watchNextItem5 != item) {
                                if (WatchNextUtils.hasPublishedAt(sharedPreferences4, str12, watchNextItem5.intentUri, watchNextItem5.engagedAt)) {
                                    watchNextItem5 = null;
                                }
                            }
                            if (watchNextItem5 != null) {
                                arrayList13.add(watchNextItem5);
                            }
                        }
                        if (!arrayList13.isEmpty()) {
                            // Finds a local shelf with the same title; i4 ends as its index or -1.
                            int size = arrayList12.size();
                            int i4 = 0;
                            int index = 0;
                            while (true) {
                                if (index >= size) {
                                    i4 = -1;
                                    break;
                                }
                                Object candidate = arrayList12.get(index);
                                index++;
                                if (StringUtils2.areEqual(((ServiceShelf) candidate).title, str14)) {
                                    break;
                                }
                                i4++;
                            }
                            if (i4 >= 0) {
                                ServiceShelf serviceShelf4 = (ServiceShelf) arrayList12.get(i4);
                                // Cloud items go first and local items follow; addUniqueProgram
                                // skips duplicates, and the merged shelf is capped at 16.
                                ArrayList arrayList15 = new ArrayList(serviceShelf4.items.size() + arrayList13.size());
                                HashSet hashSet3 = new HashSet();
                                int size2 = arrayList13.size();
                                int position = 0;
                                while (position < size2) {
                                    Object next = arrayList13.get(position);
                                    position++;
                                    WatchNextUtils.addRailItems(hashSet3, arrayList15, (WatchNextItem) next);
                                }
                                Iterator it18 = serviceShelf4.items.iterator();
                                while (it18.hasNext()) {
                                    WatchNextUtils.addRailItems(hashSet3, arrayList15, (WatchNextItem) it18.next());
                                }
                                arrayList12.set(i4, ServiceShelf.copy(serviceShelf4, ListUtils.take(arrayList15, 16)));
                            } else {
                                // A cloud rail whose title has no local match is appended after
                                // the local shelves, keeping at most 16 items.
                                arrayList12.add(ServiceShelf.copy(serviceShelf3, ListUtils.take(arrayList13, 16)));
                            }
                        }
                    }
                    shelves.put(str12, arrayList12);
                }

                // The flat list starts with the provider items in their sorted order.
                ItemList builder = MathUtils2.createListBuilder();
                builder.addAll(watchNextItems);
                // Seen-keys set mixing intent URIs and "package|normalisedTitle" keys, so one
                // program reached through different links is still added once.
                HashSet hashSet4 = new HashSet();
                for (WatchNextItem watchNextItem6 : (List<WatchNextItem>) watchNextItems) {
                    hashSet4.add(watchNextItem6.intentUri);
                    ByteKey byteKey6 = Config.staticLock;
                    String normalized = LyricsFetcher.normalizeKey(watchNextItem6.title);
                    if (normalized.length() > 0) {
                        hashSet4.add(watchNextItem6.packageName + "|" + normalized);
                    }
                }
                ByteKey byteKey7 = Config.staticLock;
                // Only the continue shelf of each candidate package is scanned, in candidate
                // order; other packages' shelves never reach the flat list.
                for (String str15 : (List<String>) Config.candidatePackages) {
                    Iterable packageShelves = (List) shelves.get(str15);
                    if (packageShelves == null) {
                        packageShelves = emptyList;
                    }
                    ServiceShelf continueShelf = null;
                    for (ServiceShelf shelf : (Iterable<ServiceShelf>) packageShelves) {
                        if (StringUtils2.areEqual(shelf.title, "Продолжить просмотр")) {
                            continueShelf = shelf;
                            break;
                        }
                    }
                    Iterable list13 = continueShelf != null ? continueShelf.items : null;
                    if (list13 == null) {
                        list13 = emptyList;
                    }
                    for (WatchNextItem watchNextItem8 : (Iterable<WatchNextItem>) list13) {
                        ByteKey byteKey8 = Config.staticLock;
                        String str16 = watchNextItem8.intentUri;
                        String normalized2 = LyricsFetcher.normalizeKey(watchNextItem8.title);
                        String titleKey;
                        if (normalized2.length() > 0) {
                            titleKey = watchNextItem8.packageName + "|" + normalized2;
                        } else {
                            titleKey = "";
                        }
                        // An item is added only if neither its URI nor its title key has been
                        // seen; an item whose title normalises to empty is checked by URI alone.
                        if (!hashSet4.contains(str16) && (titleKey.length() == 0 || !hashSet4.contains(titleKey))) {
                            hashSet4.add(str16);
                            if (titleKey.length() > 0) {
                                hashSet4.add(titleKey);
                            }
                            builder.add(watchNextItem8);
                        }
                    }
                }
                // The flat list is capped at 16, so with 16 provider items no shelf items make it
                // in.
                List resultItems = ListUtils.take(MathUtils2.build(builder), 16);
                // Collects every non-empty package name seen in the flat list or as a shelf key,
                // without duplicates.
                HashSet hashSet5 = new HashSet();
                for (WatchNextItem watchNextItem9 : (List<WatchNextItem>) resultItems) {
                    if (watchNextItem9.packageName.length() > 0) {
                        hashSet5.add(watchNextItem9.packageName);
                    }
                }
                for (String str17 : (Set<String>) shelves.keySet()) {
                    if (str17.length() > 0) {
                        hashSet5.add(str17);
                    }
                }
                for (String str18 : (HashSet<String>) hashSet5) {
                    // The label for each collected package is requested through WatchNextUtils;
                    // the return value is not kept here.
                    WatchNextUtils.getAppLabel(context, str18);
                }
                // The snapshot pairs the capped flat list with the per-package shelf map, which
                // may be empty when nothing was found.
                return new WatchNextSnapshot(resultItems, shelves);
            }
        }
    }
}
