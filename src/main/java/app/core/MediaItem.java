/*
 * One entry of the wallpaper catalogue: a photo or a video. name is the catalogue category the
 * filters compare with; assetPath names a bundled asset (empty for remote items); url is the
 * full-size source (the default quality of a video), thumbnailUrl and previewUrl the small image and
 * the short preview clip.
 */
package app.core;

public final class MediaItem {
    public final String id;
    public final String title;
    public final String name;
    public final String type;
    public final String url;
    public final String assetPath;
    public final String thumbnailUrl;
    public final String previewUrl;
    /** Higher-quality variants of a video (4K, HD and 4K Dolby Vision); empty when the item has none. */
    public final String uhdUrl;
    public final String hdDvUrl;
    public final String uhdDvUrl;

    public MediaItem(String id, String title, String name, String type, String url, String assetPath,
            String thumbnailUrl, String previewUrl) {
        this(id, title, name, type, url, assetPath, thumbnailUrl, previewUrl, "", "", "");
    }

    public MediaItem(String id, String title, String name, String type, String url, String assetPath,
            String thumbnailUrl, String previewUrl, String uhdUrl, String hdDvUrl, String uhdDvUrl) {
        this.uhdUrl = uhdUrl;
        this.hdDvUrl = hdDvUrl;
        this.uhdDvUrl = uhdDvUrl;
        this.id = id;
        this.title = title;
        this.name = name;
        this.type = type;
        this.url = url;
        this.assetPath = assetPath;
        this.thumbnailUrl = thumbnailUrl;
        this.previewUrl = previewUrl;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof MediaItem)) {
            return false;
        }
        MediaItem item = (MediaItem) other;
        return id.equals(item.id) && title.equals(item.title) && name.equals(item.name) && type.equals(item.type)
                && url.equals(item.url) && assetPath.equals(item.assetPath) && thumbnailUrl.equals(item.thumbnailUrl)
                && previewUrl.equals(item.previewUrl);
    }

    @Override
    public int hashCode() {
        return ((((((id.hashCode() * 31 + title.hashCode()) * 31 + name.hashCode()) * 31 + type.hashCode()) * 31
                + url.hashCode()) * 31 + assetPath.hashCode()) * 31 + thumbnailUrl.hashCode()) * 31 + previewUrl.hashCode();
    }

    @Override
    public String toString() {
        return "MediaItem(id=" + id + ", title=" + title + ", name=" + name + ", type=" + type + ", url=" + url + ")";
    }
}
