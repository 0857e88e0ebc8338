/*
 * Immutable value type for one gallery entry, which holds an id and title plus an optional media
 * entry, file and online wallpaper. The constructor's int mask clears the optional fields, and
 * equality and hashing cover all five fields.
 */
package app.core;

import java.io.File;

public final class GalleryItem {
    public final String id;
    public final String title;
    public final MediaItem entry;
    public final File file;
    public final OnlineWallpaper online;

    /**
     * The mask selects which optional arguments are dropped: bit 4 clears the entry, bit 8 the
     * file and bit 16 the online wallpaper; e.g. a mask of 12 keeps only the online wallpaper.
     * Bits 1 and 2 have no effect here.
     */
    public GalleryItem(String str, String str2, MediaItem mediaItem, File file, OnlineWallpaper onlineWallpaper, int i) {
        MediaItem mediaItem2 = (i & 4) != 0 ? null : mediaItem;
        File file2 = (i & 8) != 0 ? null : file;
        OnlineWallpaper onlineWallpaper2 = (i & 16) != 0 ? null : onlineWallpaper;
        this.id = str;
        this.title = str2;
        this.entry = mediaItem2;
        this.file = file2;
        this.online = onlineWallpaper2;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof GalleryItem) {
                GalleryItem item = (GalleryItem) obj;
                // id and title are compared directly and so must be non-null, while the three
                // optional fields are compared with a helper that treats two nulls as equal.
                if (this.id.equals(item.id) && this.title.equals(item.title) && StringUtils2.equal(this.entry, item.entry) && StringUtils2.equal(this.file, item.file) && StringUtils2.equal(this.online, item.online)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // id and title are mixed first; each optional field then adds its hash, or 0 when null,
        // with a multiply by 31 between steps.
        int str = TextFormat.mix(this.id.hashCode() * 31, 31, this.title);
        MediaItem mediaItem = this.entry;
        int hashCode = (str + (mediaItem != null ? mediaItem.hashCode() : 0)) * 31;
        File file = this.file;
        int hashCode2 = (hashCode + (file != null ? file.hashCode() : 0)) * 31;
        OnlineWallpaper onlineWallpaper = this.online;
        return hashCode2 + (onlineWallpaper != null ? onlineWallpaper.hashCode() : 0);
    }

    @Override
    public final String toString() {
        return TextFormat.build("GalleryItem(id=", this.id, ", title=", this.title, ", entry=").append(this.entry).append(", file=").append(this.file).append(", online=").append(this.online).append(")").toString();
    }
}
