/*
 * Handles clicks in settings dialogs, using four untyped slots whose meaning depends on mode. Mode
 * 0 adds an app to the home favorites. If the list is already full, it instead builds a numbered
 * list dialog of the current favorites, so one can be replaced through SettingsTask4. Mode 1 and
 * the default mode both store a folder through SettingsHelper.addFolder, dismiss the dialog and
 * pass the folder name to a ResultCallback2. Mode 1 uses the name given in its slot; the default
 * mode reads the name from an EditText.
 */
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import ru.brivotra.launcher.SettingsActivity;

public final class DialogClickHandler implements View.OnClickListener {
    /**
     * Modes 0 and 1 each have their own branch, and every other value reaches the text-input
     * branch. Each branch casts the slots differently, so the slot types must match the mode or a
     * ClassCastException is thrown.
     */
    public final byte mode;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    public DialogClickHandler(Object first, Object second, Object third, Object fourth, byte mode) {
        this.mode = mode;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    @Override
    public final void onClick(android.view.View view) {
        byte mode = this.mode;
        String value = null;
        Object fourth = this.fourth;
        Object third = this.third;
        Object second = this.second;
        Object first = this.first;
        switch (mode) {
            case 0: {
                // In this mode first is the list of favorite package names, third is the clicked
                // AppEntry, and fourth maps package names to AppEntry objects.
                List list = (List) first;
                SettingsActivity activity = (SettingsActivity) second;
                AppEntry entry = (AppEntry) third;
                String label = entry.label;
                String packageName = entry.packageName;
                LinkedHashMap map = (LinkedHashMap) fourth;
                Set mainSectionKeys = SettingsActivity.mainSectionKeys;
                // The home screen holds at most 9 apps; beyond that the user picks one to replace.
                if (list.size() < 9) {
                    // Both deviceList and the saved favorites are derived from the current list.
                    // The new package goes through ListUtils.append together with that list.
                    activity.deviceList = ListUtils.toList(list);
                    activity.saveFavorites(ListUtils.append(list, packageName));
                    activity.accessStatus = "Добавлено: ".concat(label);
                    activity.accessTitle = "hm:".concat(packageName);
                    activity.showSection();
                } else {
                    ArrayList choices = new ArrayList<Pair2>(CollectionUtils.collectionSizeOrDefault(list));
                    Iterator iterator = list.iterator();
                    int index = 0;
                    while (iterator.hasNext()) {
                        Object item = iterator.next();
                        int next = index + 1;
                        if (index < 0) {
                            CollectionUtils2.throwIndexOverflow();
                            throw null;
                        }
                        String name = (String) item;
                        // The display name comes from the map's label first. If there is none, it
                        // uses the prefs value stored under "label:" plus the package. Failing
                        // both, the package name itself is shown.
                        AppEntry entry1 = (AppEntry) map.get(name);
                        if (entry1 != null) {
                            name = entry1.label;
                        } else {
                            String savedLabel = activity.getPrefs().getString("label:" + name, null);
                            if (savedLabel != null) {
                                name = savedLabel;
                            }
                        }
                        // Numbering is one-based for display. For example, the favorite at index 2
                        // is shown as "3. " plus its name, while SettingsTask4 gets the zero-based
                        // index 2.
                        String title = next + ". " + name;
                        SettingsTask4 action = new SettingsTask4(activity, list, index, entry, name);
                        choices.add(new Pair2(title, action));
                        index = next;
                    }
                    activity.showDialog(DialogFactory.createListDialog(activity, "Заменить на ".concat(label), "На главном максимум 9 приложений — выберите, какое заменить", choices), true);
                }
                return;
            }
            case 1: {
                Activity activity = (Activity) first;
                String folderName = (String) second;
                Dialog dialog = (Dialog) third;
                ResultCallback2 callback = (ResultCallback2) fourth;
                Set supportedDomains = SettingsHelper.supportedDomains;
                SettingsHelper.addFolder(activity, folderName);
                // The folder is stored before the dialog closes, so the callback runs with the
                // folder already added.
                dialog.dismiss();
                callback.onResult(folderName);
                return;
            }
            default: {
                EditText input = (EditText) first;
                Activity activity = (Activity) second;
                Dialog dialog = (Dialog) third;
                ResultCallback2 callback = (ResultCallback2) fourth;
                Editable editable = input.getText();
                // A null Editable is treated as empty text.
                if (editable != null) {
                    value = editable.toString();
                }
                CharSequence trimmed = StringUtils.trim(value == null ? "" : value);
                String folderName = trimmed.toString();
                // If the result of StringUtils.trim is empty, the dialog stays open and neither addFolder
                // nor the callback is called.
                if (folderName.length() > 0) {
                    Set supportedDomains = SettingsHelper.supportedDomains;
                    SettingsHelper.addFolder(activity, folderName);
                    dialog.dismiss();
                    callback.onResult(folderName);
                    return;
                }
                return;
            }
        }
    }
}
