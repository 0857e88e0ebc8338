/*
 * Immutable playlist that adds variant, rendition and closed-caption lists, a track list,
 * attributes, extra tags and two holders to NamedPlaylist. The constructor wraps each list in an
 * unmodifiable view. withItems builds a new snapshot that keeps only the entries selected by a
 * list of Version keys. EMPTY is a shared instance with empty lists and null holders.
 */
package app.core;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import app.core.Format;

public final class PlaylistSnapshot extends NamedPlaylist {
    public final List closedCaptions;
    public final Format sessionKeyData;
    public final List mediaTracks;
    public final Map attributes;
    public final List extraTags;
    public final CryptoHolder metadata;
    public final List subtitleRenditions;
    public final List audioRenditions;
    public final List variants;
    public static final PlaylistSnapshot EMPTY = new PlaylistSnapshot("", Collections.EMPTY_LIST, Collections.EMPTY_LIST, Collections.EMPTY_LIST, Collections.EMPTY_LIST, Collections.EMPTY_LIST, Collections.EMPTY_LIST, null, Collections.EMPTY_LIST, false, Collections.EMPTY_MAP, Collections.EMPTY_LIST, null);

    /**
     * Every list and map argument except list7 must be non-null, because each is sized or wrapped
     * directly. list7 may be null, and mediaTracks then stays null.
     */
    public PlaylistSnapshot(String str, List list, List list2, List list3, List list4, List list5, List list6, Format format, List list7, boolean z, Map map, List list8, CryptoHolder cryptoHolder) {
        super(str, list, z);
        ArrayList arrayList = new ArrayList();
        // Collects each variant URI once, in first-seen order, before the URIs from the four
        // rendition lists.
        for (int i = 0; i < list2.size(); i++) {
            PlaylistVariant variant = (PlaylistVariant) list2.get(i);
            if (!arrayList.contains(variant.uri)) {
                arrayList.add(variant.uri);
            }
        }
        addUniqueUris(list3, arrayList);
        addUniqueUris(list4, arrayList);
        addUniqueUris(list5, arrayList);
        addUniqueUris(list6, arrayList);
        Collections.unmodifiableList(arrayList);
        this.variants = Collections.unmodifiableList(list2);
        this.audioRenditions = Collections.unmodifiableList(list3);
        this.subtitleRenditions = Collections.unmodifiableList(list4);
        this.closedCaptions = Collections.unmodifiableList(list5);
        Collections.unmodifiableList(list6);
        this.sessionKeyData = format;
        this.mediaTracks = list7 != null ? Collections.unmodifiableList(list7) : null;
        this.attributes = Collections.unmodifiableMap(map);
        this.extraTags = Collections.unmodifiableList(list8);
        this.metadata = cryptoHolder;
    }

    /**
     * Appends each rendition URI that is not yet present, so repeated URIs, null included, appear
     * only once.
     */
    public static void addUniqueUris(List list, ArrayList arrayList) {
        for (int i = 0; i < list.size(); i++) {
            Uri uri = ((PlaylistRendition) list.get(i)).uri;
            if (!arrayList.contains(uri)) {
                arrayList.add(uri);
            }
        }
    }

    /**
     * Keeps the items of list whose index equals the patch of some key whose minor equals i, in
     * their original order; the break adds each item at most once. Example: keys 0.1.2 and 0.1.0
     * with i 1 keep items 0 and 2.
     */
    public static ArrayList filterByGroup(List list, int i, List list2) {
        ArrayList arrayList = new ArrayList(list2.size());
        for (int i2 = 0; i2 < list.size(); i2++) {
            Object obj = list.get(i2);
            for (int i3 = 0; i3 < list2.size(); i3++) {
                Version version = (Version) list2.get(i3);
                if (version.minor == i && version.patch == i2) {
                    arrayList.add(obj);
                    break;
                }
            }
        }
        return arrayList;
    }

    @Override
    public final Object withItems(List list) {
        // Group 0 selects variants, group 1 subtitle renditions and group 2 closed captions. Audio
        // renditions and the sixth list become empty, and every other field carries over
        // unchanged.
        return new PlaylistSnapshot(this.name, this.items, filterByGroup(this.variants, 0, list), Collections.EMPTY_LIST, filterByGroup(this.subtitleRenditions, 1, list), filterByGroup(this.closedCaptions, 2, list), Collections.EMPTY_LIST, this.sessionKeyData, this.mediaTracks, this.enabled, this.attributes, this.extraTags, this.metadata);
    }
}
