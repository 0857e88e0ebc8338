/*
 * Immutable value for a photo: title, credit, an optional MediaItem entry and File, and an online
 * id, with equality, hashing and text form over all five fields.
 */
package app.core;

import java.io.File;

public final class PhotoItem {

    public final String title;
    public final String credit;
    public final MediaItem entry;
    public final File file;
    public final String onlineId;

    /**
     * Bits of n replace arguments with defaults: 4 sets entry to null, 8 sets file to null and 16
     * sets onlineId to an empty string. Other bits are ignored. For example, n = 12 drops both
     * entry and file but keeps onlineId.
     */
    public PhotoItem(String title, String credit, MediaItem entry, File file, String onlineId, int n) {
        entry = (n & 4) != 0 ? null : entry;
        file = (n & 8) != 0 ? null : file;
        onlineId = (n & 16) != 0 ? "" : onlineId;
        this.title = title;
        this.credit = credit;
        this.entry = entry;
        this.file = file;
        this.onlineId = onlineId;
    }

    @Override
    public final boolean equals(Object object) {
        if (this != object) {
            if (object instanceof PhotoItem) {
                PhotoItem that = (PhotoItem) object;
                // title, credit and onlineId are dereferenced directly, so they must be non-null;
                // entry and file may be null and go through StringUtils2.equal.
                return title.equals(that.title) && credit.equals(that.credit) && StringUtils2.equal(entry, that.entry) && StringUtils2.equal(file, that.file) && onlineId.equals(that.onlineId);
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Fields are folded in the same order and set as equals uses, with multiplier 31; a null
        // entry or file contributes 0.
        int result = TextFormat.mixString(title.hashCode() * 31, 31, credit);
        MediaItem entry = this.entry;
        int tempResult = (result + (entry == null ? 0 : entry.hashCode())) * 31;
        File file = this.file;
        result = (tempResult + (file != null ? file.hashCode() : 0)) * 31;
        return onlineId.hashCode() + result;
    }

    @Override
    public final String toString() {
        String title = this.title;
        String credit = this.credit;
        MediaItem entry = this.entry;
        File file = this.file;
        String onlineId = this.onlineId;

        StringBuilder stringBuilder = TextFormat.startBuilder("PhotoItem(title=", title, ", credit=", credit, ", entry=");
        stringBuilder.append(entry).append(", file=").append(file).append(", onlineId=");
        return TextFormat.finish(stringBuilder, onlineId, ")");

    }
}
