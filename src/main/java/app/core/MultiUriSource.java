/*
 * Maps string keys to URIs with one current key and keeps a list of integer ids. The constructor
 * seeds both from a single entry.
 */
package app.core;

import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;

public final class MultiUriSource {

    public final CacheKey parent;
    public final HashMap uriByKey;
    public String currentKey;
    public final ArrayList ids;

    public MultiUriSource(CacheKey parent, String key, Uri uri, int id) {
        this.parent = parent;
        this.uriByKey = new HashMap();
        this.uriByKey.put(key, uri);
        this.currentKey = key;
        this.ids = new ArrayList();
        // -1 means no id, so the list starts empty in that case.
        if (id != -1) {
            this.ids.add(Integer.valueOf(id));
        }

    }

    public final VersionSet getKeys() {
        return VersionSet.copyOf(this.uriByKey.keySet());
    }

    public final Uri getCurrentUri() {
        Uri u = (Uri) this.uriByKey.get(this.currentKey);
        // getClass throws NullPointerException when currentKey has no entry, so callers never
        // receive null.
        u.getClass();
        return u;
    }
}
