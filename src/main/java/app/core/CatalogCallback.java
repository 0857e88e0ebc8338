// Receives an online wallpaper category's list for the settings catalog; a list for a category no longer selected is dropped.
package app.core;

import java.util.List;

import ru.brivotra.launcher.SettingsActivity;

public final class CatalogCallback implements BiAction {
    public final SettingsActivity activity;
    /** The category the list was asked for. */
    public final String id;
    public final byte kind;

    public CatalogCallback(SettingsActivity activity, String id, byte kind) {
        this.activity = activity;
        this.id = id;
        this.kind = kind;
    }

    /** failed is true when the fetch gave nothing new and the list is the cached one (or empty). */
    @Override
    public final Object invoke(Object items, Object failed) {
        SettingsActivity activity = this.activity;
        if (activity.isDestroyed() || !StringUtils2.areEqual(activity.selectedCatalogId, this.id)) {
            return Unit.INSTANCE;
        }
        List list = (List) items;
        activity.catalogItems = list;
        activity.catalogFailed = ((Boolean) failed) && list.isEmpty();
        activity.catalogLoading = false;
        activity.refreshCatalog();
        return Unit.INSTANCE;
    }
}
