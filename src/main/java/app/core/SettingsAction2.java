/*
 * Runs one settings-screen action against a SettingsActivity, chosen by a byte id fixed at
 * construction and applied to one string. get() runs the branch for that id and always returns
 * Unit.INSTANCE. Most branches push a screen whose key is a prefix plus the string, write a preference and
 * then redraw with refreshUi or showSection or go back, or open a dialog. Some branches create
 * further actions: case 8 makes an id 23 action that runs only when the user confirms deletion.
 */
package app.core;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.LinkedHashMap;
import java.util.List;

import ru.brivotra.launcher.SettingsActivity;

public final class SettingsAction2 implements ValueProvider {
    public final byte actionId;
    public final String value;
    public final SettingsActivity activity;

    /**
     * The two constructors take the string and the activity in opposite order but set the same
     * fields.
     */
    public SettingsAction2(String str, SettingsActivity settingsActivity, byte b) {
        this.actionId = b;
        this.value = str;
        this.activity = settingsActivity;
    }

    @Override // app.core.ValueProvider
    public final Object getValue() {
        byte b = this.actionId;
        Unit unit = Unit.INSTANCE;
        String str = this.value;
        SettingsActivity activity = this.activity;
        switch (b) {
            case 0:
                activity.showInputDialog("Ссылка RSS / Atom", 260, str.length() == 0 ? "https://" : str, new SettingsStringAction(activity, (byte) 13));
                return unit;
            case 1:
                activity.pushScreen("inputname:".concat(str));
                return unit;
            case 2:
                activity.pushScreen("appicon:".concat(str));
                return unit;
            case 3:
                AccessoryInfoSource.INSTANCE.launchInput(activity, str);
                return unit;
            case 4:
                SettingsActivity.applyIconStyle(str, "", activity);
                return unit;
            case 5:
                // Stores an empty string under the key given by str, then leaves the screen.
                Prefs.putValue(activity, str, "");
                activity.navigateBack();
                return unit;
            case 6:
                SyncScheduler.saveSplitApps(activity, str, EmptySet.INSTANCE);
                // The flag is set before refreshUi and showSection, so both redraws already see
                // it.
                activity.hasVideoBackground = true;
                activity.refreshUi();
                activity.showSection();
                return unit;
            case 7:
                String corner = "top_right";
                List corners = CollectionUtils2.listOf(new String[]{"top_right", "bottom_right", "bottom_left", "top_left"});
                // следующий угол по кругу; неизвестное значение даёт первый угол
                String next = (String) corners.get((corners.indexOf(str) + 1) % corners.size());
                // next always comes from the list, so one of the cases always matches and corner
                // always ends up equal to next. The default branch would keep "top_right".
                switch (next) {
                    case "bottom_right":
                        corner = next;
                        break;
                    case "top_left":
                        corner = next;
                        break;
                    case "bottom_left":
                        corner = next;
                        break;
                    case "top_right":
                        corner = next;
                        break;
                    default:
                        break;
                }
                // Mode 0 is Context.MODE_PRIVATE. apply() writes in the background, and
                // notifyChanged runs right after it.
                activity.getApplicationContext().getSharedPreferences("smarthome", 0).edit().putString("homecam_pos", corner).apply();
                SettingsHelper.notifyChanged();
                activity.refreshUi();
                activity.showSection();
                return unit;
            case 8:
                // Nothing is removed here. Only the "Удалить" choice removes the folder, through a
                // new action with id 23 on the same string.
                activity.showDialog(DialogFactory.buildDialog(activity, TextFormat.concat("Удалить папку «", str, "»?"), "Устройства останутся в общем списке «Умного дома».", CollectionUtils2.listOf(new Pair2[]{new Pair2("Удалить", new SettingsAction2(activity, str, (byte) 23)), new Pair2("Отмена", new ProviderFactory2((byte) 29))})), true);
                return unit;
            case 9:
                // On success nothing is redrawn. On failure the status text is set first so that
                // showSection displays it.
                if (!StringUtils2.tryLaunch(activity, str)) {
                    activity.accessStatus = "Не удалось запустить выбранную цель";
                    activity.showSection();
                }
                return unit;
            case 10:
                Prefs.setPref(activity, "wallRotation", str);
                activity.applyBackground(true);
                activity.showSection();
                return unit;
            case 11:
                activity.pushScreen("todpart:" + str);
                return unit;
            case 12:
                activity.pushScreen("remoteapp:".concat(str));
                return unit;
            case 13:
                // Removes only this key's "wallFor:" entry. applyBackground(true) then redraws the
                // wallpaper without it.
                activity.getPrefs().edit().remove("wallFor:".concat(str)).apply();
                activity.refreshUi();
                activity.applyBackground(true);
                activity.navigateBack();
                return unit;
            case 14:
                activity.pushScreen("todpick:".concat(str));
                return unit;
            case 15:
                Prefs.setPref(activity, "iconPack", str);
                // Warmup starts after the pack name is saved, so it uses the new pack.
                IconHelper.startWarmup();
                activity.navigateBack();
                return unit;
            case 16:
                // Cases 16, 18 and 20 only preview the icon variant ("", "orig", "mono") and do
                // nothing when no preview is active. Cases 17, 19 and 21 apply the same variants.
                LauncherView preview = activity.activePreview;
                if (preview != null) {
                    preview.setPreviewPerAppIcon(new Pair2(str, ""));
                }
                return unit;
            case 17:
                SettingsActivity.applyIconStyleKey(str, "", activity);
                return unit;
            case 18:
                LauncherView origPreview = activity.activePreview;
                if (origPreview != null) {
                    origPreview.setPreviewPerAppIcon(new Pair2(str, "orig"));
                }
                return unit;
            case 19:
                SettingsActivity.applyIconStyleKey(str, "orig", activity);
                return unit;
            case 20:
                LauncherView monoPreview = activity.activePreview;
                if (monoPreview != null) {
                    monoPreview.setPreviewPerAppIcon(new Pair2(str, "mono"));
                }
                return unit;
            case 21:
                SettingsActivity.applyIconStyleKey(str, "mono", activity);
                return unit;
            case 22:
                // The hint and the preview's font override are cleared before the font is saved,
                // so the section then redraws with the stored font.
                activity.showPreviewHint(null);
                LauncherView fontPreview = activity.activePreview;
                if (fontPreview != null) {
                    fontPreview.setPreviewFontOverride(null);
                }
                Prefs.setPref(activity, "font", str);
                activity.showSection();
                return unit;
            case 23:
                LinkedHashMap loadFolders = SettingsHelper.loadFolders(activity);
                // The folders are saved back only when str was actually a key. The screen is
                // redrawn either way.
                if (loadFolders.remove(str) != null) {
                    SettingsHelper.saveFolders(activity, loadFolders);
                }
                activity.refreshUi();
                activity.showSection();
                return unit;
            case 24:
                activity.getPrefs().edit().putString("reeloStartTab", str).apply();
                activity.refreshUi();
                activity.navigateBack();
                return unit;
            case 25:
                activity.pushScreen("rail:" + str);
                return unit;
            case 26:
                // The byte sets the direction: -1 here and +1 in case 27.
                activity.moveRailItem(-1, str);
                return unit;
            case 27:
                activity.moveRailItem(1, str);
                return unit;
            case 28:
                DialogFactory dialogFactory = DialogFactory.INSTANCE;
                Bitmap bitmap = activity.backgroundBitmap;
                // Uses the activity's background bitmap, or ImagePlaceholder.DEFAULT when none is
                // loaded. str is passed in two argument positions.
                activity.showDialog(dialogFactory.createQrDialog(activity, "Личный кабинет Reelo", str, "Управление подпиской, профилями, аватаркой и устройствами Reelo.", str, bitmap == null ? ImagePlaceholder.DEFAULT : bitmap), true);
                return unit;
            // Any id not listed, such as 29 or a negative byte, goes here. The status is shown
            // first, then BackgroundTask3 runs on ioExecutor with the application context, so the
            // activity itself is not passed as the context.
            default:
                activity.accessStatus = "Проверка подписки Reelo+…";
                activity.showSection();
                Context applicationContext = activity.getApplicationContext();
                activity.ioExecutor.execute(new BackgroundTask3(applicationContext, str, activity, (byte) 29));
                return unit;
        }
    }

    public SettingsAction2(SettingsActivity settingsActivity, String str, byte b) {
        this.actionId = b;
        this.activity = settingsActivity;
        this.value = str;
    }
}
