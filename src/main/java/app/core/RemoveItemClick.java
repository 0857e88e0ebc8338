/*
 * Click handler that removes the item at a fixed position from a favorites list, saves the
 * shortened list, and redraws the settings section with a status naming the removed title.
 */
package app.core;

import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import ru.brivotra.launcher.SettingsActivity;

public final class RemoveItemClick implements View.OnClickListener {
    public final SettingsActivity activity;
    public final List items;
    public final int position;
    public final String title;
    public final String categoryKey;

    public RemoveItemClick(final SettingsActivity activity, final List items, final int position, final String title, final String categoryKey) {
        this.activity = activity;
        this.items = items;
        this.position = position;
        this.title = title;
        this.categoryKey = categoryKey;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(final View v) {
        final Set set = SettingsActivity.mainSectionKeys;
        final List list = this.items;
        // deviceList receives a copy of the list as it was before the removal.
        List lr = ListUtils.copyOf(list);
        final SettingsActivity activity = this.activity;
        activity.deviceList = lr;
        // The removal is made on a new ArrayList, so the captured list is left as it was. position
        // is an int, so remove deletes by index, and the index must be in 0..size-1 or it throws.
        // Because the index is fixed at construction, the listener has to be rebuilt after the
        // list changes.
        final ArrayList mutableList = new ArrayList<>(list);
        mutableList.remove(this.position);
        activity.saveFavorites(mutableList);
        activity.accessStatus = "Убрано: " + this.title;
        activity.accessTitle = TextFormat.format("add:", this.categoryKey);
        activity.showSection();
    }
}
