/*
 * Immutable description of one wallpaper: id, title, thumbnail and full-size URLs, and source
 * name. equals, hashCode and toString cover all five fields.
 */
package app.core;

public final class OnlineWallpaper {
    public final String wallpaperId;
    public final String title;
    public final String thumbUrl;
    public final String fullUrl;
    public final String sourceName;

    public OnlineWallpaper(final String wallpaperId, final String title, final String thumbUrl, final String fullUrl, final String sourceName) {
        this.wallpaperId = wallpaperId;
        this.title = title;
        this.thumbUrl = thumbUrl;
        this.fullUrl = fullUrl;
        this.sourceName = sourceName;
    }

    @Override
    public final boolean equals(final Object other) {
        if (this != other) {
            // Calls equals on each field of this object, so every field must be non-null for the
            // comparison to run.
            if (!(other instanceof OnlineWallpaper) || !this.wallpaperId.equals(((OnlineWallpaper) other).wallpaperId) || !this.title.equals(((OnlineWallpaper) other).title) || !this.thumbUrl.equals(((OnlineWallpaper) other).thumbUrl) || !this.fullUrl.equals(((OnlineWallpaper) other).fullUrl) || !this.sourceName.equals(((OnlineWallpaper) other).sourceName)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public final int hashCode() {
        // Uses the standard 31-multiplier chain in field order: wallpaperId, title, thumbUrl,
        // fullUrl, sourceName. The same fields make the same hash.
        return ((((((this.wallpaperId.hashCode() * 31 + this.title.hashCode()) * 31 + this.thumbUrl.hashCode()) * 31 + this.fullUrl.hashCode()) * 31) + this.sourceName.hashCode()));
    }

    @Override
    public final String toString() {
        // Builds the text in three TextFormat steps, ending with sourceName and the closing
        // parenthesis.
        StringBuilder builder = TextFormat.builder("OnlineWallpaper(id=", wallpaperId, ", title=", title, ", thumbUrl=");
        TextFormat.appendAll(builder, thumbUrl, ", fullUrl=", fullUrl, ", source=");
        return TextFormat.finish(builder, sourceName, ")");
    }
}
