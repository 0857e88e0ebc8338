/*
 * ValueProvider that runs one of three deferred actions chosen by kind, always returning Unit.
 * Kind 0 fills an empty FrameLayout with an icon grid for the main screen. Kind 1 swaps one entry
 * of a favourites list in settings and records a status message. Any other kind forwards its
 * stored arguments to SettingsActivity.updateDoorbell. The four object slots and the int hold
 * different types for each kind and are cast in execute.
 */
package app.core;

import android.os.Handler;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import ru.brivotra.launcher.MainActivity;
import ru.brivotra.launcher.SettingsActivity;

public final class SettingsTask4 implements ValueProvider {
    public final byte kind;
    /**
     * First constructor argument: a FrameLayout for kind 0, a SettingsActivity for kind 1,
     * otherwise a Holder.
     */
    public final Object comparator;
    public final Object current;
    public final Object extra;
    /**
     * Integer argument: the grid index for kind 0, the list position to replace for kind 1, and
     * passed through unchanged for other kinds.
     */
    public final int items;
    public final Object outItems;

    public SettingsTask4(Object first, Object second, Object third, int index, Object fourth, byte kind) {
        this.kind = kind;
        this.comparator = first;
        this.outItems = second;
        this.extra = third;
        this.items = index;
        this.current = fourth;
    }

    /**
     * Shortcut for kind 1 that puts the settings arguments into the same slots the general
     * constructor uses.
     */
    public SettingsTask4(SettingsActivity settingsActivity, List list, int index, AppEntry appEntry, String str) {
        this.kind = 1;
        this.comparator = settingsActivity;
        this.outItems = list;
        this.extra = appEntry;
        this.items = index;
        this.current = str;
    }

    @Override
    public final Object getValue() {
        byte kind = this.kind;
        Unit unit = Unit.INSTANCE;
        Object fourth = this.current;
        int index = this.items;
        Object third = this.extra;
        Object second = this.outItems;
        Object first = this.comparator;
        switch (kind) {
            case 0:
                FrameLayout frameLayout = (FrameLayout) first;
                MainActivity mainActivity = (MainActivity) second;
                ArrayList arrayList = (ArrayList) third;
                ThemeColors themeColors = (ThemeColors) fourth;
                // Only an empty container gets a grid, so running the task again does not stack a
                // second grid.
                if (frameLayout.getChildCount() == 0) {
                    Handler handler = IconHelper.mainHandler;
                    int color = themeColors.accentColor;
                    AppIconLoader appIconLoader = mainActivity.repository;
                    if (appIconLoader != null) {
                        // -1 is MATCH_PARENT in both dimensions, so the grid fills the container.
                        frameLayout.addView(IconHelper.createIconGrid(mainActivity, arrayList, index, color, appIconLoader), new FrameLayout.LayoutParams(-1, -1));
                        break;
                    } else {
                        StringUtils2.throwUninitializedProperty("repository");
                        throw null;
                    }
                }
                break;
            case 1:
                SettingsActivity settingsActivity = (SettingsActivity) first;
                List list = (List) second;
                AppEntry appEntry = (AppEntry) third;
                String str = (String) fourth;
                // The old list is copied into deviceList first. A separate copy with the entry at
                // index replaced by the new key is then saved, so the list passed in is not
                // modified. An out-of-range index throws from set.
                settingsActivity.deviceList = ListUtils.copyOf(list);
                ArrayList updated = new ArrayList(list);
                updated.set(index, appEntry.key);
                settingsActivity.saveFavorites(updated);
                // The status reads as "replaced: old name → new label", and the title is the new
                // key with an hm: prefix.
                settingsActivity.accessStatus = "Заменено: " + str + " → " + appEntry.label;
                settingsActivity.accessTitle = "hm:".concat(appEntry.key);
                settingsActivity.showSection();
                break;
            default:
                Holder valueRef = (Holder) first;
                // valueRef.value is read when the task runs, not when it was built.
                SettingsActivity.updateDoorbell((String) second, (Doorbell) third, index, (SettingsActivity) fourth, valueRef.value);
                break;
        }
        return unit;
    }
}
