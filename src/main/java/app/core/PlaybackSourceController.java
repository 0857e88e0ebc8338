/*
 * Chooses which key among a set of sources is used and switches sources when that key changes. The
 * constructor reads four source lists and takes the keys and initial key from the first primary
 * source. selectKey walks playlist for the first usable key, and notifyKeyChanged then pushes the
 * change to every table in the player's PlaylistTracker. switchKeyIfNeeded excludes the abandoned key
 * and posts a delayed follow-up on the handler built in the constructor. buildQueryUri and
 * collectUris derive per-source URIs, and release tears down the loader and handlers.
 */
package app.core;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;


public final class PlaybackSourceController {
    public final AudioSinkOwner playerInfo;
    public final ImmutableList primaryList;
    public final ImmutableList secondaryList;
    public final ImmutableList tertiaryList;
    public final ImmutableList quaternaryList;
    public final TransferListener listener;
    /**
     * availableKeys is fixed at construction. excludedKeys gains the old key on every switch made
     * through switchKeyIfNeeded, and selectKey skips every key in it.
     */
    public final HashSet availableKeys;
    public final HashSet excludedKeys;
    public final HandlerWrapper handlerHolder;
    public final HlsPlaylistLoader mediaSource;
    /**
     * switchKeyIfNeeded does nothing while playlist is null or active is false; selectKey itself
     * needs a non-null playlist.
     */
    public ImmutableList playlist;
    public String currentKey;
    public boolean active;

    public PlaybackSourceController(AudioSinkOwner playerEventListener, SourceSet pairs, AudioSinkOwner internalListener, TransferListener listener) {
        MultiTask task = new MultiTask(playerEventListener, (byte) 16);
        this.mediaSource = new HlsPlaylistLoader(task);
        this.playerInfo = internalListener;
        this.listener = listener;
        ImmutableList primary = pairs.listAt(0);
        primary.getClass();
        this.primaryList = primary;
        ImmutableList secondary = pairs.listAt(1);
        secondary.getClass();
        this.secondaryList = secondary;
        ImmutableList tertiary = pairs.listAt(2);
        tertiary.getClass();
        this.tertiaryList = tertiary;
        ImmutableList quaternary = pairs.listAt(3);
        quaternary.getClass();
        this.quaternaryList = quaternary;
        // The primary list must not be empty, because its first source supplies both the available
        // keys and the initial currentKey.
        StringUtils2.checkState(true ^ this.primaryList.isEmpty());
        MultiUriSource source = (MultiUriSource) this.primaryList.get(0);
        source.getClass();
        VersionSet versionSet = source.getKeys();
        this.availableKeys = new HashSet<>((Collection<? extends String>) versionSet);
        this.excludedKeys = new HashSet<>();
        Looper mainLooper = Util.getCurrentLooper();
        this.handlerHolder = new HandlerWrapper(new Handler(mainLooper, null));
        MultiUriSource source1 = (MultiUriSource) this.primaryList.get(0);
        this.currentKey = source1.currentKey;
    }

    /**
     * Query parameters are rebuilt in sorted name order, and entries of the key's first map (ckey) replace
     * same-named ones. A name with several values keeps only its first. Example: ?b=2&a=1 with
     * firstMap {a=9} becomes ?a=9&b=2. A non-null name also replaces the authority.
     */
    public static Uri.Builder buildQueryUri(Uri currentUri, ResourceKey resourceHolder) {
        Uri.Builder builder = currentUri.buildUpon().clearQuery();
        String authority = resourceHolder.arrayScale;
        if (authority != null) {
            builder.authority(authority);
        }
        TreeMap map = new TreeMap<>();
        for (String param : currentUri.getQueryParameterNames()) {
            String queryParameter = currentUri.getQueryParameter(param);
            queryParameter.getClass();
            map.put(param, queryParameter);
        }
        map.putAll(resourceHolder.ckey);
        for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
            builder.appendQueryParameter((String) entry.getKey(), (String) entry.getValue());
        }
        return builder;
    }

    /**
     * For each source, the URI stored under triple.first is taken. A URI found in the key's third map (text)
     * under the parent's host id replaces it outright; otherwise the query rewrite is applied. The resolved
     * and original URIs go to the two b calls in the same order, so both receive entries source by
     * source.
     */
    public static void collectUris(TripleKey triple, List sources, Builder resolvedUris, Builder originalUris) {
        ResourceKey third = triple.resourceKey;
        ImmutableHashMap thirdMap = third.text;
        for (MultiUriSource source : (List<MultiUriSource>) sources) {
            String key = triple.first;
            Uri uri = (Uri) source.uriByKey.get(key);
            String id = source.parent.host;
            uri.getClass();
            Uri resolved;
            if (thirdMap.containsKey(id)) {
                resolved = (Uri) thirdMap.get(id);
                resolved.getClass();
            } else {
                resolved = buildQueryUri(uri, third).build();
            }
            if (resolved != null) {
                resolvedUris.add(resolved);
                originalUris.add(uri);
            }
        }
    }

    /**
     * Returns true only when a new key was chosen. The abandoned key is excluded, and a
     * DispatchTask6 carrying it is posted with totalDurationMs as its delay in milliseconds.
     */
    public final boolean switchKeyIfNeeded(long totalDurationMs) {
        boolean changed = false;
        if (active && playlist != null) {
            String oldKey = currentKey;
            selectKey(totalDurationMs);
            if (!currentKey.equals(oldKey)) {
                excludedKeys.add(oldKey);
                DispatchTask6 task = new DispatchTask6(this, oldKey, (byte) 20);
                handlerHolder.handler.postDelayed(task, totalDurationMs);
                changed = true;
            }
        }
        return changed;
    }

    public final void notifyKeyChanged(long totalDurationMs) {
        // Despite its name, this holds the key selectKey just stored, because this.currentKey is
        // read after that update.
        String previousKey = this.currentKey;
        PlaylistTracker sourceSet = (PlaylistTracker) this.playerInfo.value;
        // allUnset is true only for the sentinel duration with no selection. With the sentinel no
        // URI is read, so every table goes through chooseSource. Otherwise a table whose source
        // reports a current URI switches at that URI and time.
        boolean allUnset = totalDurationMs == -9223372036854775807L && sourceSet.primarySnapshot == null;
        for (UriStateTable table : (Collection<UriStateTable>) sourceSet.tables.values()) {
            Uri uri = null;
            if (totalDurationMs != -9223372036854775807L) {
                uri = table.source.getCurrentUri();
            }
            if (uri == null) {
                table.chooseSource(previousKey, allUnset);
            } else {
                table.switchSource(uri, totalDurationMs, previousKey);
            }
        }
    }

    public final void selectKey(long totalDurationMs) {
        String previousKey = this.currentKey;
        IndexedListIterator iterator = this.playlist.listIterator(0);
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            // The first playlist key that is available and not excluded wins. With the sentinel
            // duration the current key may be picked again; otherwise it is skipped. Example: with
            // playlist [A, B, C], current key A, B excluded and duration 5000, C is selected. If
            // nothing qualifies, currentKey stays as it was and no notification follows.
            if ((totalDurationMs == -9223372036854775807L || !key.equals(previousKey)) && this.availableKeys.contains(key) && !this.excludedKeys.contains(key)) {
                this.currentKey = key;
                break;
            }
        }
        if (!this.currentKey.equals(previousKey)) {
            notifyKeyChanged(totalDurationMs);
        }
    }

    /**
     * Each part is released before its reference is cleared, so a second call skips parts already
     * gone. Setting active to false makes switchKeyIfNeeded stop acting.
     */
    public final void release() {
        HlsPlaylistLoader mediaSource = this.mediaSource;
        Allocator loader = mediaSource.playlistLoaderHolder;
        if (loader != null) {
            loader.release(null);
            mediaSource.playlistLoaderHolder = null;
        }
        HandlerWrapper handler = mediaSource.pathwayState;
        if (handler != null) {
            handler.handler.removeCallbacksAndMessages(null);
            mediaSource.pathwayState = null;
        }
        mediaSource.pathwayManager = null;
        mediaSource.playlistParser = null;
        mediaSource.dataSourceLoader = null;
        mediaSource.loading = false;
        this.handlerHolder.handler.removeCallbacksAndMessages(null);
        this.active = false;
    }
}
