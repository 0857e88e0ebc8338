// One tile of a settings gallery (wallpapers, videos): its thumbnail view, the entry it shows, and how far its thumbnail has loaded (0 not yet, 1 loading, 2 shown).
package app.core;

import android.widget.ImageView;

public final class SettingsItem {
    public final ImageView thumbnailView;
    public final GalleryItem gallery;
    public int loadState;

    public SettingsItem(ImageView thumbnailView, GalleryItem gallery) {
        this.thumbnailView = thumbnailView;
        this.gallery = gallery;
    }
}
