/*
 * Tracks per-URI state for a multi-URI source. Each URI the source maps to gets one UriEntry
 * holding an exclusion deadline, an active flag and the keys that lead to it. switchSource
 * excludes a failing URI and then tries to move the source to another key. When that fails, it
 * asks the host PlaylistTracker to activate another source's current URI that is not excluded.
 * Every lookup requires the URI to be in the table and throws through checkArgument otherwise.
 */
package app.core;

import android.net.Uri;
import android.os.SystemClock;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public final class UriStateTable {
    public final PlaylistTracker host;
    public final MultiUriSource source;
    public final HashMap entries;
    public final boolean enabled;

    public UriStateTable(final PlaylistTracker tracker, final MultiUriSource source, final boolean enabled) {
        this.host = tracker;
        this.source = source;
        // Each entry is created with the key it came from. If two keys map to the same URI, the
        // later key is added to the existing entry.
        final HashMap<Uri, UriEntry> entries = new HashMap<Uri, UriEntry>();
        final UnmodifiableIterator iterator = source.getKeys().unmodifiableIterator();
        while (iterator.hasNext()) {
            final String key = (String) iterator.next();
            final Uri uri = (Uri) source.uriByKey.get(key);
            uri.getClass();
            final UriEntry existing = entries.get(uri);
            if (existing != null) {
                existing.keys.add(key);
            } else {
                entries.put(uri, new UriEntry(this.host, uri, key));
            }
        }
        this.entries = entries;
        this.enabled = enabled;
    }

    /**
     * Excludes the URI for n milliseconds of elapsed realtime. For example, with n = 30000 it
     * counts as excluded until 30 s from now. Returns true when another key or another source was
     * chosen, or when the failing URI was not the host's active one.
     */
    public final boolean switchSource(final Uri obj, final long n, final String str) {
        final HashMap entries = this.entries;
        StringUtils2.checkArgument(entries.containsKey(obj));
        final UriEntry entry = (UriEntry) entries.get(obj);
        entry.getClass();
        entry.excludedUntilMs = SystemClock.elapsedRealtime() + n;
        final PlaylistTracker host = this.host;
        final PlaybackSourceController controller = host.sourceController;
        // A switch within this source is tried unless a key controller is active and no key was
        // named.
        if ((controller == null || !controller.active || str != null) && this.chooseSource(str, false)) {
            return true;
        }
        final Uri activeUri = host.activeUri;
        // Falls back to other sources only if nothing is active yet or the excluded URI was the
        // active one. The first source whose current URI is not excluded becomes active and is
        // loaded with its redirect.
        if (activeUri == null || obj.equals(activeUri)) {
            final ImmutableList sources = host.sources;
            final long elapsedRealtime = SystemClock.elapsedRealtime();
            for (int i = 0; i < sources.size(); ++i) {
                final Uri currentUri = ((MultiUriSource) sources.get(i)).getCurrentUri();
                final UriStateTable uriStateTable = (UriStateTable) host.tables.get(currentUri);
                uriStateTable.getClass();
                if (!uriStateTable.isFresh(currentUri, elapsedRealtime)) {
                    host.activeUri = currentUri;
                    uriStateTable.setRedirect(currentUri, host.redirectFor(currentUri));
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public final ManifestPeriod getStream(final Uri obj) {
        final HashMap entries = this.entries;
        StringUtils2.checkArgument(entries.containsKey(obj));
        final UriEntry entry = (UriEntry) entries.get(obj);
        entry.getClass();
        return entry.stream;
    }

    /**
     * Returns true while val is at or before the exclusion deadline, meaning the URI is still
     * excluded. A deadline of 0 never counts as excluded for a positive clock.
     */
    public final boolean isFresh(final Uri obj, final long val) {
        final HashMap entries = this.entries;
        StringUtils2.checkArgument(entries.containsKey(obj));
        final UriEntry entry = (UriEntry) entries.get(obj);
        entry.getClass();
        return val <= entry.excludedUntilMs;
    }

    public final void setRedirect(final Uri uri, final Uri obj) {
        final HashMap entries = this.entries;
        StringUtils2.checkArgument(entries.containsKey(uri));
        final UriEntry entry = (UriEntry) entries.get(uri);
        entry.getClass();
        entry.load(obj);
    }

    public final void selectUri(final Uri uri, final boolean b) {
        final HashMap entries = this.entries;
        StringUtils2.checkArgument(entries.containsKey(uri));
        final UriEntry entry = (UriEntry) entries.get(uri);
        entry.getClass();
        // With b set, the entry loads its latest URI instead of its base URI.
        entry.load(b ? entry.latestUri() : entry.baseUri);
    }

    public final boolean chooseSource(String value, final boolean b) {
        final long elapsedRealtime = SystemClock.elapsedRealtime();
        final MultiUriSource source = this.source;
        final HashMap entries = this.entries;
        if (value == null) {
            // Pick a key from the first entry that is neither current nor still excluded.
            final Iterator iterator = entries.values().iterator();
            while (iterator.hasNext()) {
                final UriEntry next = (UriEntry) iterator.next();
                // HashMap iteration order is not defined, so which eligible entry wins can vary.
                // If no entry qualifies, the value stays null and false is returned.
                if (!next.keys.contains(source.currentKey) && elapsedRealtime > next.excludedUntilMs) {
                    value = (String) next.keys.iterator().next();
                    break;
                }
            }
        }
        else {
            // Naming a key explicitly clears the exclusion of every entry that holds it, so the
            // choice overrides earlier failures.
            for (final UriEntry next2 : (Collection<UriEntry>) entries.values()) {
                if (next2.keys.contains(value)) {
                    next2.excludedUntilMs = 0L;
                }
            }
        }
        if (value != null) {
            final Uri currentUri = source.getCurrentUri();
            StringUtils2.checkArgument(source.uriByKey.containsKey(value));
            source.currentKey = value;
            final Uri currentUri2 = source.getCurrentUri();
            final PlaylistTracker host = this.host;
            // The host is told to switch only when the URI being left was its active one, so other
            // sources' playback is not disturbed.
            if (currentUri.equals(host.activeUri)) {
                host.switchTo(currentUri2, b);
            }
            final UriEntry entry2 = (UriEntry) entries.get(currentUri);
            entry2.getClass();
            final UriEntry entry3 = (UriEntry) entries.get(currentUri2);
            entry3.getClass();
            // The active flag moves from the old entry to the new one. If both keys map to the
            // same URI, the flag stays as it was.
            entry3.active = entry2.active;
            if (entry2 != entry3) {
                entry2.active = false;
            }
            return true;
        }
        return false;
    }
}
