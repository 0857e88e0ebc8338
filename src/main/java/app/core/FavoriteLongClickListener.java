/*
 * Long press adds or removes a wallpaper's id in a favorites set shared with the caller. It then
 * stores the set under "wallpaperFavs", refreshes the activity and shows or hides the indicator.
 * The set arrives through the field named mainSectionKeys and is changed in place, so the caller
 * sees every change.
 */
package app.core;

import android.view.View;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import ru.brivotra.launcher.SettingsActivity;

public final class FavoriteLongClickListener implements View.OnLongClickListener {
    public final GalleryItem item;
    public final Set mainSectionKeys;
    public final SettingsActivity activity;
    public final TextView indicator;

    public FavoriteLongClickListener(GalleryItem item, Set mainSectionKeys, SettingsActivity activity, TextView indicator) {
        this.item = item;
        this.mainSectionKeys = mainSectionKeys;
        this.activity = activity;
        this.indicator = indicator;
    }

    @Override
    public final boolean onLongClick(View view) {
        Set<String> sectionKeys = SettingsActivity.mainSectionKeys;
        GalleryItem galleryItem = this.item;
        OnlineWallpaper onlineWallpaper = galleryItem.online;
        String id = galleryItem.id;
        SettingsActivity settingsActivity = this.activity;
        if (onlineWallpaper != null) {
            OnlineWallpapers wallpapers = OnlineWallpapers.INSTANCE;
            // An online wallpaper is saved on every long press, whether it is being added or
            // removed.
            OnlineWallpapers.saveWallpaper(settingsActivity, onlineWallpaper);
        }
        Set favorites = this.mainSectionKeys;
        if (favorites.contains(id)) {
            favorites.remove(id);
        } else {
            favorites.add(id);
        }
        // The set is copied before storing, so later in-place changes to the shared set do not
        // touch the set handed to the editor.
        settingsActivity.getPrefs().edit().putStringSet("wallpaperFavs", new HashSet(favorites)).apply();
        settingsActivity.refreshUi();
        // 0 is View.VISIBLE and 8 is View.GONE; returning true consumes the long press.
        this.indicator.setVisibility(favorites.contains(id) ? 0 : 8);
        return true;
    }
}
