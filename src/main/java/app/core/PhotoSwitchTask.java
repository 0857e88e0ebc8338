/*
 * Settings "next photo": on the IO executor picks the photo after the current one in the saved
 * category (all photos when the category has none), then on the main thread makes it the
 * background and says so in the status line.
 */
package app.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

import ru.brivotra.launcher.SettingsActivity;

public final class PhotoSwitchTask implements Runnable {
    public final SettingsActivity activity;
    public final String category;
    public final String currentId;
    public final Context context;

    public PhotoSwitchTask(SettingsActivity activity, String category, String currentId, Context context) {
        this.activity = activity;
        this.category = category;
        this.currentId = currentId;
        this.context = context;
    }

    @Override
    public final void run() {
        WallpaperLoader library = this.activity.getMediaLibrary();
        ArrayList photos = library.filterPhotos(this.category);
        if (photos.isEmpty()) {
            photos = library.filterPhotos("Все");
        }
        if (photos.isEmpty()) {
            return;
        }
        // The photo after the current one, wrapping to the first; an unknown current id gives the
        // first photo.
        int index = -1;
        for (int i = 0; i < photos.size(); i++) {
            if (((MediaItem) photos.get(i)).id.equals(this.currentId)) {
                index = i;
                break;
            }
        }
        MediaItem next = (MediaItem) photos.get((index + 1) % photos.size());
        SettingsActivity activity = this.activity;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!activity.isReady()) {
                return;
            }
            activity.getPrefs().edit().putString("backgroundPhoto", next.id).apply();
            activity.refreshUi();
            activity.applyBackground(true);
            activity.accessStatus = "Фото: ".concat(next.title);
            activity.showSection();
        });
    }
}
