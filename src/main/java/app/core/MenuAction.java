/*
 * Runs one launcher action, chosen by a byte id, on the given MainActivity. As a ValueProvider,
 * execute usually does a side effect and returns Unit.INSTANCE; ids 3, 26 and 28 instead return a
 * value: a permission flag, the "home" preferences, or a new LauncherActions. Many ids open
 * SettingsActivity at a named section. Some go through requirePin first, and some hand work to the
 * activity's handler as a HomeActionRunnable with its own byte code. Id 11 builds a full-screen
 * options dialog whose last row reuses this class with id 21.
 */
package app.core;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import ru.brivotra.launcher.MainActivity;
import ru.brivotra.launcher.SettingsActivity;

public final class MenuAction implements ValueProvider {
    /**
     * Picks the branch in execute; any id without its own case goes to the default branch.
     */
    public final byte actionId;
    public final MainActivity activity;

    public MenuAction(MainActivity activity, byte actionId) {
        this.actionId = actionId;
        this.activity = activity;
    }

    @Override
    public final Object getValue() {
        byte action = this.actionId;
        MainActivity activity = this.activity;
        Unit unit = Unit.INSTANCE;
        switch (action) {
            case 0: {
                // A result of 0 means the permission is granted. Without it, this branch only
                // requests the permission with request code 7 and returns.
                if (activity.checkSelfPermission("android.permission.READ_TV_LISTINGS") == 0) {
                    Intent intent = activity.getCompanionAppIntent();
                    if (intent != null) {
                        activity.launchSettingsIntent(intent, new ProviderFactory2((byte) 12));
                    } else {
                        activity.showToast2("\u0423\u0441\u0442\u0430\u043d\u043e\u0432\u0438\u0442\u0435 Reelo \u0434\u043b\u044f Android TV");
                    }
                } else {
                    activity.requestPermissions(new String[]{"android.permission.READ_TV_LISTINGS"}, 7);
                }
                return unit;
            }
            case 1:
                // requirePin(false, ...) comes before the settings open; the string passed to
                // SettingsOpenAction names the section.
                activity.requirePin(false, new SettingsOpenAction((byte) 1, "rails", activity));
                return unit;
            case 2:
                activity.goTab(HomeScreen.HOME, true);
                return unit;
            case 3:
                // Returns a Boolean rather than Unit, so this id serves as a permission query.
                return activity.checkSelfPermission("android.permission.READ_TV_LISTINGS") == 0;
            case 4:
                // Reloads uiRevision from the activity's preferences, using 0 when the key is
                // absent.
                activity.uiRevision = activity.getPreferences().getLong("uiRevision", 0L);
                return unit;
            case 5:
                activity.startActivity(new Intent(activity, SettingsActivity.class));
                return unit;
            case 6: {
                // The menu panel closes only when the activity is active, canShowKeyboard is
                // false, and the panel exists and is visible (0 is View.VISIBLE).
                if (!activity.canShowKeyboard && activity.active) {
                    View panel = activity.menuPanel;
                    if (panel != null && panel.getVisibility() == 0) {
                        activity.closeMenuPanel();
                    }
                }
                return unit;
            }
            case 7: {
                String rail;
                // Section choice: smart home disabled gives "alice"; enabled with addons gives
                // "addons"; enabled without addons gives "ha".
                if (!SmartHome.isEnabled(activity)) {
                    rail = "alice";
                } else {
                    rail = AddonManager.hasAddons(activity) ? "addons" : "ha";
                }
                activity.requirePin(false, new SettingsOpenAction((byte) 2, rail, activity));
                return unit;
            }
            case 8:
                // Posted instead of run directly, so the runnable runs on a later message-loop
                // pass after execute has returned.
                activity.handler.post(new HomeActionRunnable(activity, (byte) 11));
                return unit;
            case 9:
                activity.startActivity(new Intent(activity, SettingsActivity.class).putExtra("section", "lock"));
                return unit;
            case 10:
                activity.handler.post(new HomeActionRunnable(activity, (byte) 20));
                return unit;
            case 11: {
                MainActivity mainActivity = this.activity;
                // Any earlier dialog is dismissed first, because activeDialog tracks only one
                // dialog.
                Dialog activeDialog = mainActivity.activeDialog;
                if (activeDialog != null) {
                    activeDialog.dismiss();
                }
                // The same dismissed holder goes to the onChange task and to the dismiss listener,
                // so both see one shared flag.
                BooleanHolder dismissed = new BooleanHolder(0);
                BackgroundTask7 onChange = new BackgroundTask7(dismissed, mainActivity, (byte) 6);
                // Opening all settings from the dialog goes through id 21, which saves the content
                // state before starting SettingsActivity.
                MenuAction openAllSettings = new MenuAction(mainActivity, (byte) 21);
                Dialog dialog = new Dialog(mainActivity, android.R.style.Theme_Material_NoActionBar_Fullscreen);
                SharedPreferences prefs = mainActivity.getSharedPreferences("home", 0);
                // Scale relative to a 960x540 reference layout
                float scale = Math.min(mainActivity.getResources().getDisplayMetrics().widthPixels / 960.0F,
                        mainActivity.getResources().getDisplayMetrics().heightPixels / 540.0F);
                String font = Prefs.getString(mainActivity, "font");
                ThemeColors theme = ThemeColors.current;
                FrameLayout root = new FrameLayout(mainActivity);
                root.setBackgroundColor(905969664);
                root.setOnClickListener(new DialogAction(dialog, (byte) 5));
                root.setFocusable(false);
                LinearLayout panel = new LinearLayout(mainActivity);
                panel.setOrientation(1);
                UiKit.applyPanelBackground(mainActivity, panel, 26.0F);
                panel.setClickable(true);
                // Example: on a 1920x1080 display the scale is min(2, 2) = 2, giving padding of 24
                // and 36, a panel 684 wide and a right margin of 72.
                int padH = (int) (12.0F * scale);
                int padV = (int) (18.0F * scale);
                panel.setPadding(padH, padV, padH, padV);
                // The panel has a fixed scaled width and a height of -2, WRAP_CONTENT.
                FrameLayout.LayoutParams panelParams = new FrameLayout.LayoutParams((int) (342.0F * scale), -2, 8388629);
                panelParams.rightMargin = (int) (36.0F * scale);
                root.addView(panel, panelParams);
                LinearLayout header = new LinearLayout(mainActivity);
                header.setGravity(16);
                ImageView icon = new ImageView(mainActivity);
                icon.setImageDrawable(IconHelper.loadUiIcon(theme.primaryColor, mainActivity, "sliders"));
                int iconSize = (int) (20.0F * scale);
                header.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));
                TextView title = UiKit.createLabel(mainActivity, font, scale, "\u0412\u0438\u0434 Reelo", 21, theme.primaryColor, 700);
                LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(-2, -2);
                titleParams.setMarginStart((int) (10.0F * scale));
                header.addView(title, titleParams);
                LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(-1, (int) (34.0F * scale));
                // sideMargin is reused as the hint's left margin, so the hint lines up with the
                // header.
                int sideMargin = headerParams.leftMargin = (int) (14.0F * scale);
                headerParams.bottomMargin = padH;
                panel.addView(header, headerParams);
                ArrayList focusables = new ArrayList();
                ArrayList refreshers = new ArrayList();
                // Each row gets a label, a key in the "home" preferences, and value-label pairs.
                // Every call adds to the shared refreshers and focusables lists. The last row has
                // an empty key and no pairs.
                UiKit.addOptionRow(mainActivity, refreshers, focusables, panel, scale, font, prefs, dialog, openAllSettings, onChange, "\u0412\u0438\u0434",
                        "reeloLayout", new Pair2("showcase", "\u0412\u0438\u0442\u0440\u0438\u043d\u0430"),
                        new Pair2("carousel", "\u041a\u0430\u0440\u0443\u0441\u0435\u043b\u044c"),
                        new Pair2("strip", "\u041b\u0435\u043d\u0442\u0430"));
                UiKit.addOptionRow(mainActivity, refreshers, focusables, panel, scale, font, prefs, dialog, openAllSettings, onChange,
                        "\u041e\u0431\u043b\u043e\u0436\u0435\u043a \u0432 \u0440\u044f\u0434\u0443", "reeloSize",
                        new Pair2("large", "4"), new Pair2("medium", "5"), new Pair2("small", "6"));
                UiKit.addOptionRow(mainActivity, refreshers, focusables, panel, scale, font, prefs, dialog, openAllSettings, onChange, "\u0424\u043e\u043d",
                        "reeloBackground",
                        new Pair2("artwork", "\u041f\u043e \u043e\u0431\u043b\u043e\u0436\u043a\u0435"),
                        new Pair2("dark", "\u0422\u0451\u043c\u043d\u044b\u0439"));
                UiKit.addOptionRow(mainActivity, refreshers, focusables, panel, scale, font, prefs, dialog, openAllSettings, onChange,
                        "\u041e\u043f\u0438\u0441\u0430\u043d\u0438\u0435", "reeloDescription",
                        new Pair2("true", "\u0412\u043a\u043b."), new Pair2("false", "\u0412\u044b\u043a\u043b."));
                UiKit.addOptionRow(mainActivity, refreshers, focusables, panel, scale, font, prefs, dialog, openAllSettings, onChange,
                        "\u041f\u043e\u0434\u0441\u043a\u0430\u0437\u043a\u0438 \u043f\u0443\u043b\u044c\u0442\u0430",
                        "reeloHints", new Pair2("true", "\u0412\u043a\u043b."),
                        new Pair2("false", "\u0412\u044b\u043a\u043b."));
                UiKit.addOptionRow(mainActivity, refreshers, focusables, panel, scale, font, prefs, dialog, openAllSettings, onChange,
                        "\u0412\u0441\u0435 \u043d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438 Reelo", "");
                TextView hint = UiKit.createLabel(mainActivity, font, scale,
                        "\u2190  \u2192   \u0418\u0437\u043c\u0435\u043d\u0438\u0442\u044c        \u041d\u0430\u0437\u0430\u0434   \u0417\u0430\u043a\u0440\u044b\u0442\u044c",
                        12, theme.secondaryColor, 500);
                LinearLayout.LayoutParams hintParams = new LinearLayout.LayoutParams(-1, -2);
                hintParams.leftMargin = sideMargin;
                hintParams.topMargin = padH;
                panel.addView(hint, hintParams);
                // Every refresher runs once, after all rows exist and before the dialog is shown.
                int size = refreshers.size();
                int index = 0;
                while (index < size) {
                    Object refresher = refreshers.get(index);
                    index++;
                    ((ValueProvider) refresher).execute();
                }
                dialog.setContentView(root);
                // Dimming and focus are applied only when showDialog returns true. ListUtils.first
                // needs at least one focusable from the rows.
                if (UiKit.showDialog(mainActivity, dialog)) {
                    UiKit.setDimAmount(dialog, 0.7F);
                    ((View) ListUtils.first(focusables)).requestFocus();
                }
                // activeDialog is set whatever showDialog returned, and the dismiss listener is
                // attached after the dialog is shown.
                mainActivity.activeDialog = dialog;
                dialog.setOnDismissListener(new DialogDismissListener(mainActivity, dialog, dismissed));
                return unit;
            }
            case 12:
                activity.handler.post(new HomeActionRunnable(activity, (byte) 18));
                return unit;
            case 13:
                activity.requirePin(false, new SettingsOpenAction((byte) 1, "reelo", activity));
                return unit;
            case 14:
                activity.startActivity(new Intent(activity, SettingsActivity.class).putExtra("section", "editor"));
                return unit;
            case 15:
                activity.startActivity(new Intent(activity, SettingsActivity.class).putExtra("section", "screentime"));
                return unit;
            case 16:
                activity.handler.post(new HomeActionRunnable(activity, (byte) 0));
                return unit;
            case 17: {
                // Drops the activeDialog reference without dismissing the dialog, then refreshes
                // HubCache with argument 4.
                activity.activeDialog = null;
                activity.showToast2("Reelo+ \u043f\u043e\u0434\u043a\u043b\u044e\u0447\u0435\u043d\u0430 \u2014 VPN \u0438 \u041e\u0431\u043b\u0430\u043a\u043e \u043e\u0442\u043a\u0440\u044b\u0442\u044b");
                HubCache.refresh(activity, null, 4);
                // Both the menu panel and the info panel close, each only if it exists and is
                // visible.
                View menuPanel = activity.menuPanel;
                if (menuPanel != null && menuPanel.getVisibility() == 0) {
                    activity.closeMenuPanel();
                }
                View infoPanel = activity.infoPanel;
                if (infoPanel != null && infoPanel.getVisibility() == 0) {
                    activity.closeInfoPanel();
                }
                return unit;
            }
            case 18:
                // Ids 18 and 20 behave the same: both open the system settings screen.
                activity.launchSettingsIntent(new Intent("android.settings.SETTINGS"), new ProviderFactory2((byte) 12));
                return unit;
            case 19:
                activity.startActivity(new Intent(activity, SettingsActivity.class).putExtra("section", "kids"));
                return unit;
            case 20:
                activity.launchSettingsIntent(new Intent("android.settings.SETTINGS"), new ProviderFactory2((byte) 12));
                return unit;
            case 21: {
                ContentController controller = activity.contentController;
                // The controller's state goes into pendingContentState before SettingsActivity
                // starts; it is null when there is no controller.
                activity.pendingContentState = controller != null ? controller.captureState() : null;
                activity.startActivity(new Intent(activity, SettingsActivity.class).putExtra("section", "reelo")
                        .putExtra("direct", true));
                return unit;
            }
            case 22:
                activity.startActivity(new Intent(activity, SettingsActivity.class).putExtra("section", "inputs"));
                return unit;
            case 23:
                // When the input picker cannot open, falls back to the system TV input settings.
                if (!AccessoryInfoSource.INSTANCE.launchFallbackInput(activity)) {
                    activity.launchSettingsIntent(new Intent("android.settings.TV_INPUT_SETTINGS"), new ProviderFactory2((byte) 12));
                }
                return unit;
            case 24:
                // Shows a toast when no live TV app could be started.
                if (!AccessoryInfoSource.INSTANCE.launchLeanback(activity)) {
                    activity.showToast2("\u041f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u0435 Live TV \u043d\u0435 \u043d\u0430\u0439\u0434\u0435\u043d\u043e");
                }
                return unit;
            case 25:
                activity.startActivity(new Intent(activity, SettingsActivity.class).putExtra("section", "sleep"));
                return unit;
            case 26:
                // Returns the same "home" preferences that the options dialog in id 11 reads.
                return activity.getSharedPreferences("home", 0);
            case 27:
                activity.handler.post(new HomeActionRunnable(activity, (byte) 3));
                return unit;
            case 28:
                // Builds a new LauncherActions on every call; nothing is cached.
                return new LauncherActions(activity);
            default:
                // For any unlisted id, clears canBackFromTab, and runs loader task 2 only while
                // the activity is active and canShowKeyboard is false.
                activity.canBackFromTab = false;
                if (activity.active && !activity.canShowKeyboard) {
                    DataLoader.run(activity.loaderTask, 2);
                }
                return unit;
        }
    }
}
