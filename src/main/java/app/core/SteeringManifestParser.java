// Reads an HLS content-steering manifest (JSON): version, TTL in s, reload URI, pathway priority and pathway clones, into an ImageRequestKey.
package app.core;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the whole input into memory, then parses it as one JSON object; any JSONException, whether
 * from bad syntax, a missing VERSION or a missing clone id, is rethrown as a ParserException.
 */
public final class SteeringManifestParser implements UriResolver {
    @Override
    public final Object resolve(Uri uri, DataSourceInputStream input) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        // Copies 4096 bytes at a time until read gives -1, so the whole manifest is held in
        // memory; the stream is not closed here.
        while ((read = input.read(buffer)) != -1) {
            bytes.write(buffer, 0, read);
        }
        try {
            JSONObject json = new JSONObject(bytes.toString("UTF-8"));
            // getInt throws when VERSION is absent or not a number, which fails the whole
            // manifest.
            int version = json.getInt("VERSION");
            // TTL defaults to 300 s when the manifest doesn't say.
            long ttlS = json.optLong("TTL", 300L);
            // A missing RELOAD-URI leaves reloadUri null, and SteeringCallback then keeps the
            // loader's current playlist URI.
            String reload = json.optString("RELOAD-URI", null);
            // A relative reload URI counts from the manifest's own URI.
            Uri reloadUri = reload == null ? null : Uri.parse(java.net.URI.create(uri.toString()).resolve(reload).toString());
            ArrayList priority = new ArrayList();
            JSONArray pathways = json.optJSONArray("PATHWAY-PRIORITY");
            // Pathway ids keep the array's order; an absent array gives an empty list.
            for (int i = 0; pathways != null && i < pathways.length(); i++) {
                priority.add(pathways.getString(i));
            }
            ArrayList clones = new ArrayList();
            JSONArray cloneArray = json.optJSONArray("PATHWAY-CLONES");
            for (int i = 0; cloneArray != null && i < cloneArray.length(); i++) {
                JSONObject clone = cloneArray.getJSONObject(i);
                // A clone without URI-REPLACEMENT gets an empty object, so its ResourceKey has a
                // null host and empty maps.
                JSONObject replacement = clone.optJSONObject("URI-REPLACEMENT");
                if (replacement == null) {
                    replacement = new JSONObject();
                }
                ResourceKey key = new ResourceKey(replacement.optString("HOST", null), strings(replacement.optJSONObject("PARAMS")),
                        uris(replacement.optJSONObject("PER-VARIANT-URIS")), uris(replacement.optJSONObject("PER-RENDITION-URIS")));
                // BASE-ID and ID are required; getString throws when either is missing.
                clones.add(new TripleKey(clone.getString("BASE-ID"), clone.getString("ID"), key));
            }
            return new ImageRequestKey(version, ttlS, reloadUri, new Builder(4).addAll(priority).build(), new Builder(4).addAll(clones).build());
        } catch (JSONException e) {
            throw ParserException.create("Invalid steering manifest", e);
        }
    }

    /**
     * A null object gives an empty map, so an absent PARAMS yields no parameters rather than an
     * error.
     */
    private static HashMap strings(JSONObject object) throws JSONException {
        HashMap map = new HashMap();
        if (object != null) {
            for (Iterator keys = object.keys(); keys.hasNext(); ) {
                String name = (String) keys.next();
                map.put(name, object.getString(name));
            }
        }
        return map;
    }

    /**
     * Values go through Uri.parse as they stand and, unlike the reload URI, are not resolved
     * against the manifest's URI; a null object gives an empty map.
     */
    private static HashMap uris(JSONObject object) throws JSONException {
        HashMap map = new HashMap();
        if (object != null) {
            for (Iterator keys = object.keys(); keys.hasNext(); ) {
                String name = (String) keys.next();
                map.put(name, Uri.parse(object.getString(name)));
            }
        }
        return map;
    }
}
