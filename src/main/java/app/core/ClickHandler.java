/*
 * One View.OnClickListener class serves many buttons. The type byte picks a case in onClick, and
 * the untyped first and second slots carry whatever that case casts them to, such as an activity,
 * an action or a data item. Most cases forward to MainActivity, SettingsActivity, LauncherActions
 * or a screen object. Some play a click sound first or check a flag before running an action.
 * Constructor arguments must match the case their type selects, because a mismatch surfaces only
 * as a ClassCastException when the view is clicked.
 */
package app.core;

import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.List;
import java.util.Set;

import ru.brivotra.launcher.AerialActivity;
import ru.brivotra.launcher.HomeButtonService;
import ru.brivotra.launcher.MainActivity;
import ru.brivotra.launcher.MigrationActivity;
import ru.brivotra.launcher.SettingsActivity;

public final class ClickHandler implements View.OnClickListener {
    public final byte type;
    /**
     * Untyped payloads. Their required runtime types are set by type and checked only by the casts
     * in onClick.
     */
    public final Object first;
    public final Object second;

    /**
     * Builds the link-opening handler for case 8. holder.value must hold the URL string, and
     * activity starts the viewer.
     */
    public ClickHandler(Holder holder, LinearLayout layout, Activity activity) {
        this.type = 8;
        this.first = holder;
        this.second = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0: {
                FocusBorderView button = (FocusBorderView) this.first;
                HomeCard spec = (HomeCard) this.second;
                // The click sound plays before the card's own action runs, so it is heard even if
                // that action throws.
                AppStyle.tapFeedback(button);
                spec.clickAction.getValue();
                return;
            }
            case 1: {
                String key = (String) this.first;
                LauncherActions actions = ((HomeScreen2) this.second).selectionListener;
                // alice_home and home (the smart-home shortcut) break out of this switch to open the
                // smart-home panel below. Any unrecognized key returns without doing anything.
                switch (key) {
                    case "alice_home":
                        break;
                    case "profile": {
                        MainActivity activity = actions.activity;
                        Pair2[] refs = MainActivity.propertyRefs;
                        activity.openProfile();
                        return;
                    }
                    case "art": {
                        MainActivity activity = actions.activity;
                        Pair2[] refs = MainActivity.propertyRefs;
                        // Overlays are hidden before AerialActivity starts, with the manual extra
                        // set to true.
                        activity.hideOverlays();
                        activity.startActivity(new Intent(activity, AerialActivity.class).putExtra("manual", true));
                        return;
                    }
                    case "apps": {
                        MainActivity activity = actions.activity;
                        HomeScreen screen = HomeScreen.APPS;
                        Pair2[] refs = MainActivity.propertyRefs;
                        // Switches to the apps page with the second argument true, as the folder
                        // cases below also do.
                        activity.switchPage(screen, true);
                        return;
                    }
                    case "home":
                        break;
                    case "music":
                        actions.openMusic();
                        return;
                    case "reelo":
                        actions.openReelo();
                        return;
                    case "spark": {
                        MainActivity activity = actions.activity;
                        Pair2[] refs = MainActivity.propertyRefs;
                        activity.openSpark();
                        return;
                    }
                    case "settings": {
                        MainActivity activity = actions.activity;
                        Pair2[] refs = MainActivity.propertyRefs;
                        // Settings is not opened directly. It is passed to runGuarded as a
                        // MenuAction, with false as the first argument.
                        activity.runGuarded(false, new MenuAction(activity, (byte) 5));
                        return;
                    }
                    default:
                        return;
                }
                MainActivity activity = actions.activity;
                Pair2[] refs = MainActivity.propertyRefs;
                activity.handleShortcut("smarthome");
                return;
            }
            case 2: {
                ValueProvider action = (ValueProvider) this.first;
                Context context = (Context) this.second;
                // Plays the sound, then always runs the action before choosing between the
                // accessibility path and the settings fallback.
                AppStyle.tapFeedback(view);
                AccessibilityService service = HomeButtonService.currentInstance;
                action.run();
                if (service != null) {
                    // Open the power dialog; if that fails, lock the screen (API 28+).
                    if (!service.performGlobalAction(6) && Build.VERSION.SDK_INT >= 28) {
                        service.performGlobalAction(8);
                    }
                } else {
                    // Without an active accessibility service, the system settings screen is
                    // opened through Navigator.launchIntent, using the action and context.
                    Navigator.launchIntent(action, context, new Intent("android.settings.SETTINGS"));
                }
                return;
            }
            case 3: {
                CallOverlay gate = (CallOverlay) this.first;
                ValueProvider action = (ValueProvider) this.second;
                // A released overlay swallows the click. The action runs only while released is false.
                if (!gate.released) {
                    action.run();
                }
                return;
            }
            case 4: {
                MainActivity activity = (MainActivity) this.first;
                AppEntry appEntry = (AppEntry) this.second;
                Pair2[] refs = MainActivity.propertyRefs;
                activity.launchApp(appEntry);
                return;
            }
            case 5: {
                MainActivity activity = (MainActivity) this.first;
                ActionItem actionItem = (ActionItem) this.second;
                Pair2[] refs = MainActivity.propertyRefs;
                activity.checkLaunchAccess(actionItem);
                return;
            }
            case 6: {
                MainActivity activity = (MainActivity) this.first;
                AppFolder folder = (AppFolder) this.second;
                Pair2[] refs = MainActivity.propertyRefs;
                // The folder id is set before the apps page is removed and switched to, so the
                // page is entered with the new folder already chosen.
                activity.currentFolderId = folder.id;
                HomeScreen screen = HomeScreen.APPS;
                activity.removePage(screen);
                activity.switchPage(screen, true);
                return;
            }
            case 7: {
                MigrationActivity activity = (MigrationActivity) this.first;
                ValueProvider action = (ValueProvider) this.second;
                // Runs the action only while no transfer is in progress and the screen stays open.
                if (!activity.transferring && !activity.isFinishing()) {
                    action.run();
                }
                return;
            }
            case 8: {
                Holder holder = (Holder) this.first;
                Activity activity = (Activity) this.second;
                String url = (String) holder.value;
                // Only http and https URLs, matched ignoring case, are opened. Other values do
                // nothing and show no message.
                if (Strings.startsWith(url, "http://", true) || Strings.startsWith(url, "https://", true)) {
                    boolean opened;
                    try {
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url)).addFlags(268435456);
                        activity.startActivity(intent);
                        opened = true;
                    } catch (Throwable th) {
                        opened = false;
                    }
                    // Any failure to start the viewer is caught and reported with a toast. The
                    // toast says no browser is installed on the TV and asks the user to scan the
                    // QR code with a phone.
                    if (!opened) {
                        Toast.makeText(activity,
                                "На ТВ не установлен браузер — отсканируйте QR-код на телефоне",
                                0).show();
                    }
                }
                return;
            }
            case 9: {
                ReeloView screen = (ReeloView) this.first;
                String tab = (String) this.second;
                screen.currentTab = tab;
                // The tab is persisted under reeloLastTab on every click, but items reload only
                // when it differs from loadedTab. Focus returns to the tab bar either way.
                screen.prefs.edit().putString("reeloLastTab", tab).apply();
                if (!StringUtils2.areEqual(tab, screen.loadedTab)) {
                    List items = screen.items;
                    screen.loadTab((String) screen.tabSources.get(tab), items);
                }
                screen.tabBar.requestFocus();
                return;
            }
            case 10: {
                SettingsActivity activity = (SettingsActivity) this.first;
                CategoryItem entry = (CategoryItem) this.second;
                String current = activity.selectedCatalogId;
                String id = entry.id;
                // Reselecting the current catalog does nothing. A new id also sets selectedKey;
                // for example, id abc gives gcat:abc.
                if (!StringUtils2.areEqual(current, id)) {
                    activity.selectedCatalogId = id;
                    activity.selectedKey = "gcat:".concat(id);
                    // Ids equal to builtin or starting with theme: need no fetch, so they only
                    // clear the loading and failure flags. Other ids empty the list, mark it
                    // loading and refresh so the loading state shows, then start OnlineWallpapers
                    // with a CatalogCallback for this id.
                    if (!id.equals("builtin") && !Strings.startsWith(id, "theme:", false)) {
                        activity.catalogItems = EmptyList.INSTANCE;
                        activity.catalogLoading = true;
                        activity.catalogFailed = false;
                        activity.refreshCatalog();
                        OnlineWallpapers loader = OnlineWallpapers.INSTANCE;
                        OnlineWallpapers.loadWallpapers(activity, id, new CatalogCallback(activity, id, (byte) 1));
                    } else {
                        activity.catalogLoading = false;
                        activity.catalogFailed = false;
                        activity.refreshCatalog();
                    }
                }
                return;
            }
            case 11: {
                BooleanHolder flag = (BooleanHolder) this.first;
                Holder holder = (Holder) this.second;
                Set keys = SettingsActivity.mainSectionKeys;
                // The stored action runs only while the flag is false.
                if (!flag.enabled) {
                    ((ValueProvider) holder.value).run();
                }
                return;
            }
            case 12: {
                OptionListAdapter adapter = (OptionListAdapter) this.first;
                OptionItem item = (OptionItem) this.second;
                adapter.listener.onOptionSelected(item.value);
                return;
            }
            case 13: {
                Dialog dialog = (Dialog) this.first;
                DialogAction dialogAction = (DialogAction) this.second;
                // The dialog is dismissed first, so its action runs with the dialog already
                // closed.
                dialog.dismiss();
                dialogAction.action.run();
                return;
            }
            case 14:
                ((LauncherActions) this.first).selectItem((ActionItem) this.second);
                return;
            case 15:
                ((LauncherActions) this.first).removeEntry(((AppData) this.second).app);
                return;
            case 16: {
                LauncherActions actions = (LauncherActions) this.first;
                // Same flow as case 6, with the folder taken from the Folder item and the activity
                // from LauncherActions.
                AppFolder folder = ((Folder) this.second).folder;
                MainActivity activity = actions.activity;
                activity.currentFolderId = folder.id;
                HomeScreen screen = HomeScreen.APPS;
                activity.removePage(screen);
                activity.switchPage(screen, true);
                return;
            }
            case 17:
                ((LauncherActions) this.first).selectItem(((HdmiInput) this.second).port);
                return;
            case 18:
                ((LauncherActions) this.first).checkAccess((WatchNextItem) this.second);
                return;
            // Any type not matched above, including negative bytes, submits the EditText to a
            // ResultCallback2.
            default:
                ((ResultCallback2) this.first).submit((EditText) this.second);
                return;
        }
    }

    /**
     * General constructor. first and second must be the types that the chosen case casts them to,
     * in that order.
     */
    public ClickHandler(Object first, Object second, byte type) {
        this.type = type;
        this.first = first;
        this.second = second;
    }
}
