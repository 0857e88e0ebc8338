// The smart-home panel: a full-screen dialog with the Home Assistant and cloud devices as tiles,
// under tabs for all devices, the ones pinned on the home screen, each folder and the hidden ones.
// OK on a tile switches or runs the device, a long press opens its menu.
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps no state of its own. The views, the theme and the current tab Holder are passed from
 * method to method and into every listener, so each listener can redraw the same panel through the
 * same views.
 */
public final class SmartHomeDialog {
    /** At most this many devices are pinned on the home screen. */
    public static final int MAX_PINNED = 6;
    /**
     * Tiles per grid row. render opens a new row at each index divisible by this and pads a short
     * last row with spacers. Tiles with an index below it are flagged as the top row.
     */
    static final int COLUMNS = 3;
    /**
     * render resets hintView to this text on every redraw.
     */
    static final String DEFAULT_HINT = "OK — переключить      ·      Удерживайте OK — параметры";

    private SmartHomeDialog() {
    }

    /** Opens the panel on the "all" tab; it follows state changes while it is showing. */
    public static Dialog show(Activity activity) {
        ThemeColors colors = ThemeColors.DEFAULT;
        // Full-screen, title-less dialog; root below supplies the visible background colour.
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        int pad = AppStyle.dpToPx(activity, 32f);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        // 32 dp on the top and sides, but only half of that at the bottom, where the hint and
        // footer lines sit.
        root.setPadding(pad, pad, pad, pad / 2);
        root.setBackgroundColor(colors.surfaceColor);

        TextView title = text(activity, 26f, colors.textColor);
        TextView status = text(activity, 15f, colors.secondaryColor);
        root.addView(title);
        root.addView(status);

        HorizontalScrollView tabScroll = new HorizontalScrollView(activity);
        tabScroll.setHorizontalScrollBarEnabled(false);
        LinearLayout tabRow = new LinearLayout(activity);
        tabRow.setOrientation(LinearLayout.HORIZONTAL);
        tabScroll.addView(tabRow);
        // Full width, so the tab row scrolls sideways inside tabScroll when there are too many
        // chips.
        LinearLayout.LayoutParams tabParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tabParams.topMargin = AppStyle.dpToPx(activity, 16f);
        root.addView(tabScroll, tabParams);

        TextView emptyView = text(activity, 18f, colors.secondaryColor);
        emptyView.setGravity(Gravity.CENTER);
        // Full width with centred text. render shows it only when the current tab has no devices.
        root.addView(emptyView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The nesting is gridFade, then gridScroll, then grid. updateFades and the scroll listener
        // are given all three.
        ScrollContainer gridFade = new ScrollContainer(48f, activity, false);
        DoorbellScrollView gridScroll = new DoorbellScrollView(activity, (byte) 0);
        gridScroll.setVerticalScrollBarEnabled(false);
        LinearLayout grid = new LinearLayout(activity);
        grid.setOrientation(LinearLayout.VERTICAL);
        gridScroll.addView(grid);
        gridFade.addView(gridScroll);
        // Height 0 with weight 1 lets the grid take all the height left between the tabs and the
        // hint and footer, so only the grid scrolls vertically.
        LinearLayout.LayoutParams gridParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f);
        gridParams.topMargin = AppStyle.dpToPx(activity, 12f);
        root.addView(gridFade, gridParams);

        TextView hintView = text(activity, 14f, colors.secondaryColor);
        TextView footer = text(activity, 13f, colors.mutedColor);
        root.addView(hintView);
        root.addView(footer);
        dialog.setContentView(root);

        // The current tab key is held in a mutable Holder shared by render, every listener and the
        // refresh task. A tab change therefore survives later redraws. It starts at "all".
        Holder tab = new Holder();
        tab.value = "all";
        gridScroll.setOnScrollChangeListener(new ScrollChangeListener(grid, gridScroll, gridFade));
        // Each notification builds and runs a new DeferredRefresh over the same views and tab
        // Holder. Returning Unit.INSTANCE satisfies the ValueProvider lambda.
        ValueProvider listener = () -> {
            new DeferredRefresh(activity, dialog, tabScroll, tabRow, grid, title, status, emptyView, hintView, footer, gridFade, tab, gridScroll).run();
            return Unit.INSTANCE;
        };
        // Registered before the first render and before the refresh request below, so a change
        // that arrives while the panel is opening still reaches it.
        SettingsHelper.addListener(listener);
        // Dismiss listeners belong to whoever shows the dialog, so the window detaching ends the updates.
        root.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                // listener captures the activity and every panel view. Removing it here ends the
                // redraws once root leaves the window and stops SettingsHelper from holding on to
                // them.
                SettingsHelper.removeListener(listener);
            }
        });
        // The first draw uses whatever SettingsHelper already holds, so a reopened panel shows the
        // last known states at once.
        render(dialog, title, status, tabRow, grid, activity, emptyView, hintView, tabScroll, colors, tab, gridScroll, footer, gridFade);
        dialog.show();
        // Called after show; fresh states come back through the listener registered above, which
        // redraws the panel.
        SettingsHelper.refresh(activity, true);
        return dialog;
    }

    /**
     * setTextSize(float) takes sp, so sizes scale with the user's font setting. Layout params are
     * left to the caller.
     */
    static TextView text(Activity activity, float size, int color) {
        TextView view = new TextView(activity);
        view.setTextSize(size);
        view.setTextColor(color);
        return view;
    }

    /** The tabs: all, pinned, one per folder, and hidden while something is hidden. */
    public static List tabs(Activity activity) {
        // The order is fixed: all and pinned first, then the folders in the key order of the map
        // loadFolders returns, then hidden last.
        ArrayList tabs = new ArrayList();
        tabs.add(new TabDef("all", "Все", "home"));
        tabs.add(new TabDef("pinned", "На главной", "ha_pin"));
        for (Object name : SettingsHelper.loadFolders(activity).keySet()) {
            // The "folder:" prefix keeps a folder's key apart from the fixed keys, even for a
            // folder named "all". entitiesOf and render test for this prefix and strip it.
            tabs.add(new TabDef("folder:" + name, (String) name, "ha_folder"));
        }
        // The hidden tab exists only while at least one id is hidden. After the last one is
        // restored, render finds the key missing from this list and falls back to "all".
        if (!SettingsHelper.getHiddenIds(activity).isEmpty()) {
            tabs.add(new TabDef("hidden", "Скрытые", "ha_eye_off"));
        }
        return tabs;
    }

    /** The devices shown under the tab key, in their order there. */
    public static List entitiesOf(Activity activity, String key) {
        List all = SettingsHelper.allEntities();
        Set hidden = SettingsHelper.getHiddenIds(activity);
        ArrayList result = new ArrayList();
        // The hidden tab lists every hidden device in allEntities order. It is the only tab that
        // shows hidden devices.
        if (key.equals("hidden")) {
            for (Object item : all) {
                if (hidden.contains(((SmartEntity) item).id)) result.add(item);
            }
            return result;
        }
        // ids stays null for "all" and for any unrecognised key, which lists every visible device
        // in allEntities order.
        List ids = null;
        if (key.equals("pinned")) {
            ids = SettingsHelper.getPinnedIds(activity);
        } else if (key.startsWith("folder:")) {
            // A folder that was removed while its tab was still selected gives null, which is
            // treated as an empty folder.
            ids = (List) SettingsHelper.loadFolders(activity).get(key.substring("folder:".length()));
            if (ids == null) ids = new ArrayList();
        }
        if (ids == null) {
            for (Object item : all) {
                if (!hidden.contains(((SmartEntity) item).id)) result.add(item);
            }
            return result;
        }
        // Pinned and folder tabs follow the stored id order, not allEntities order. An id with no
        // loaded device is skipped, and so is a hidden one. A repeated id gives a repeated tile.
        // Example: pins [b, a] with a hidden give [b].
        for (Object id : ids) {
            for (Object item : all) {
                SmartEntity entity = (SmartEntity) item;
                if (entity.id.equals(id) && !hidden.contains(entity.id)) {
                    result.add(entity);
                    break;
                }
            }
        }
        return result;
    }

    /** Draws the panel again from the stored devices, pins, folders and the tab held in tab. */
    public static void render(Dialog dialog, TextView title, TextView status, LinearLayout tabRow, LinearLayout grid,
            Activity activity, TextView emptyView, TextView hintView, HorizontalScrollView tabScroll, ThemeColors colors,
            Holder tab, DoorbellScrollView gridScroll, TextView footer, ScrollContainer gridFade) {
        List tabs = tabs(activity);
        // A missing or non-string tab value falls back to "all".
        String key = tab.value instanceof String ? (String) tab.value : "all";
        boolean known = false;
        for (Object item : tabs) {
            // Checks the key against the tabs as they are now, so a deleted folder or an emptied
            // hidden tab sends the panel back to "all".
            known |= ((TabDef) item).key.equals(key);
        }
        if (!known) key = "all";
        // Written back so listeners created below and later redraws see the corrected key.
        tab.value = key;

        List entities = entitiesOf(activity, key);
        List pinned = SettingsHelper.getPinnedIds(activity);
        title.setText("Умный дом");
        // The device count, with what is wrong with Home Assistant when it is linked but not reached.
        String problem = SmartHome.isConfigured(activity) ? SmartHome.getStatus(activity) : "";
        // Counts every loaded device, hidden ones included, not just the current tab's.
        int count = SettingsHelper.allEntities().size();
        if (count > 0) {
            // Example: 12 devices and a lost connection give the count followed by the problem
            // text. With no devices, the problem text alone is shown, or the no-devices text when
            // there is no problem.
            status.setText("Устройств: " + count + (problem.length() > 0 ? "      ·      Home Assistant: " + problem : ""));
        } else {
            status.setText(problem.length() > 0 ? problem : "Устройств нет");
        }
        hintView.setText(DEFAULT_HINT);
        // The pinned count against MAX_PINNED, for example 4 of 6.
        footer.setText("На главной: " + pinned.size() + " из " + MAX_PINNED + "      ·      Удерживайте папку — удалить её");

        // The redraw replaces every view, so the focus goes back to the same tab or device after it.
        View focused = dialog.getCurrentFocus();
        // Chips are tagged "tab:" plus their key and tiles are tagged with the entity id. A tag
        // therefore names the same item across the rebuild.
        Object focusTag = focused != null ? focused.getTag() : null;
        // A Holder is used because each tab chip's click listener receives it before the grid loop
        // below fills it in.
        Holder firstTile = new Holder();
        tabRow.removeAllViews();
        for (Object item : tabs) {
            TabDef def = (TabDef) item;
            // Only the chip whose key equals the current key is drawn selected.
            TextView chip = chip(activity, colors, def.label, def.key.equals(key));
            chip.setTag("tab:" + def.key);
            chip.setOnClickListener(new RefreshClickListener(tab, def, gridScroll, firstTile, dialog, title, status, tabRow, grid, activity, emptyView, hintView, tabScroll, colors, footer, gridFade));
            // Only folder tabs get the long-press listener; the fixed tabs have none.
            if (def.key.startsWith("folder:")) {
                chip.setOnLongClickListener(new DeleteFolderLongClickListener(activity, def.label, tab, def, dialog, title, status, tabRow, grid, emptyView, hintView, tabScroll, colors, gridScroll, footer, gridFade));
            }
            tabRow.addView(chip);
        }
        // This chip is never selected and has no tag, so focus on it is not found again by tag and
        // falls back to the first tile or the current tab.
        TextView add = chip(activity, colors, "+ Папка", false);
        add.setOnClickListener(new ToolbarClickListener(activity, dialog, tabScroll, tabRow, grid, title, status, emptyView, hintView, footer, gridFade, tab, gridScroll));
        tabRow.addView(add);
        // The settings chip is added only when the panel belongs to the launcher's MainActivity,
        // because MenuAction takes that type.
        if (activity instanceof ru.brivotra.launcher.MainActivity) {
            // The panel's own settings (MenuAction 7: PIN, then the Alice, add-ons or Home Assistant screen).
            TextView settings = chip(activity, colors, "Настройки", false);
            settings.setOnClickListener(view -> new MenuAction((ru.brivotra.launcher.MainActivity) activity, (byte) 7).getValue());
            tabRow.addView(settings);
        }

        grid.removeAllViews();
        // emptyView's text depends on the tab and on whether any source is set up; see emptyText.
        if (entities.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(emptyText(activity, key));
        } else {
            emptyView.setVisibility(View.GONE);
        }
        LinearLayout row = null;
        int gap = AppStyle.dpToPx(activity, 8f);
        for (int i = 0; i < entities.size(); i++) {
            // Tiles fill rows left to right, and each index divisible by COLUMNS opens a new row.
            // For example, 7 devices make rows of 3, 3 and 1.
            if (i % COLUMNS == 0) {
                row = new LinearLayout(activity);
                row.setOrientation(LinearLayout.HORIZONTAL);
                grid.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            SmartEntity entity = (SmartEntity) entities.get(i);
            View tile = tile(dialog, title, status, tabRow, grid, activity, emptyView, hintView, tabScroll, colors, tab, gridScroll, footer, gridFade,
                    entity, pinned.contains(entity.id), i < COLUMNS);
            // Width 0 with weight 1 gives each cell an equal share. The 8 dp margin on every side
            // leaves 16 dp between neighbouring tiles.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            params.setMargins(gap, gap, gap, gap);
            row.addView(tile, params);
            // Only the first tile is kept, as the focus fallback and for the tab chips' listeners.
            if (i == 0) firstTile.value = tile;
        }
        // Fills a short last row with weighted spaces so its tiles keep the same width as full
        // rows. With 7 devices, i starts at 7, spaces are added for 7 and 8, and the loop stops at
        // 9. With no devices row is null and nothing is added.
        for (int i = entities.size(); row != null && i % COLUMNS != 0; i++) {
            row.addView(new Space(activity), new LinearLayout.LayoutParams(0, 1, 1f));
        }
        // Posted to the grid's queue instead of run now, so it runs after render has returned and
        // the new views are attached.
        grid.post(new DispatchTask(grid, gridScroll, gridFade, (byte) 4));
        // Searches the whole window for the old tag, so a focused tab chip or tile gets focus back
        // if it still exists after the rebuild.
        View again = focusTag != null ? dialog.getWindow().getDecorView().findViewWithTag(focusTag) : null;
        if (again == null) {
            // Otherwise focus goes to the first tile, or to the current tab's chip when the tab is
            // empty.
            again = firstTile.value != null ? (View) firstTile.value : tabRow.findViewWithTag("tab:" + key);
        }
        if (again != null) {
            again.requestFocus();
        }
    }

    static String emptyText(Activity activity, String key) {
        // The not-connected text wins on every tab whenever no server is configured and no cloud
        // device is known.
        if (!SmartHome.isConfigured(activity) && CloudClient.devices.isEmpty()) {
            return "Умный дом не подключён. Адрес Home Assistant и токен задаются в настройках.";
        }
        if (key.equals("pinned")) return "Ничего не закреплено. Удерживайте OK на устройстве — «Закрепить на главной».";
        if (key.startsWith("folder:")) return "Папка пуста. Удерживайте OK на устройстве — «Папка…».";
        if (key.equals("hidden")) return "Скрытых устройств нет";
        // On "all", an empty device list reads as still loading. Devices that are loaded but all
        // hidden give the all-hidden text.
        return SettingsHelper.allEntities().isEmpty() ? "Загрузка устройств…" : "Все устройства скрыты";
    }

    static TextView chip(Activity activity, ThemeColors colors, String label, boolean selected) {
        // A selected chip is inverted: it uses focusColor for text and textColor for its fill.
        TextView chip = text(activity, 16f, selected ? colors.focusColor : colors.textColor);
        chip.setText(label);
        chip.setFocusable(true);
        chip.setClickable(true);
        int h = AppStyle.dpToPx(activity, 16f), v = AppStyle.dpToPx(activity, 8f);
        chip.setPadding(h, v, h, v);
        GradientDrawable normal = Prefs.roundedBackground(activity, selected ? colors.textColor : colors.panelFill, 20f);
        GradientDrawable focused = Prefs.roundedBackground(activity, colors.focusFill, 20f, colors.accent, 2f);
        chip.setBackground(normal);
        // Focus swaps between the two backgrounds built above. A selected chip keeps focusColor
        // text even when it loses focus.
        chip.setOnFocusChangeListener((view, hasFocus) -> {
            view.setBackground(hasFocus ? focused : normal);
            ((TextView) view).setTextColor(hasFocus || selected ? colors.focusColor : colors.textColor);
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.rightMargin = AppStyle.dpToPx(activity, 10f);
        chip.setLayoutParams(params);
        return chip;
    }

    static View tile(Dialog dialog, TextView title, TextView status, LinearLayout tabRow, LinearLayout grid, Activity activity,
            TextView emptyView, TextView hintView, HorizontalScrollView tabScroll, ThemeColors colors, Holder tab,
            DoorbellScrollView gridScroll, TextView footer, ScrollContainer gridFade, SmartEntity entity, boolean pinned, boolean firstRow) {
        LinearLayout tile = new LinearLayout(activity);
        // The tag is entity.id, which render uses to find this device's tile again and restore
        // focus to it.
        tile.setTag(entity.id);
        tile.setOrientation(LinearLayout.HORIZONTAL);
        tile.setGravity(Gravity.CENTER_VERTICAL);
        tile.setFocusable(true);
        tile.setClickable(true);
        int pad = AppStyle.dpToPx(activity, 12f);
        tile.setPadding(pad, pad, pad, pad);
        GradientDrawable focusedBg = Prefs.roundedBackground(activity, colors.focusFill, 16f);
        GradientDrawable unfocusedBg = Prefs.roundedBackground(activity, colors.panelFill, 16f);
        tile.setBackground(unfocusedBg);

        String iconKey = IconHelper.detectHaIconKey(entity);
        // The icon key and colour are worked out once here and then handed to the focus listener,
        // so it can redraw the icon on focus changes.
        int iconColor = IconHelper.getHaIconColor(entity, colors.mutedColor, colors.accent);
        FrameLayout card = new FrameLayout(activity);
        GradientDrawable cardBg = Prefs.roundedBackground(activity, colors.dimColor, 12f);
        GradientDrawable cardFocusedBg = Prefs.roundedBackground(activity, ThemeColors.withAlpha(colors.focusColor, 26), 12f);
        card.setBackground(cardBg);
        ImageView icon = new ImageView(activity);
        icon.setImageDrawable(IconHelper.loadUiIcon(iconColor, activity, iconKey));
        int iconSize = AppStyle.dpToPx(activity, 28f);
        card.addView(icon, new FrameLayout.LayoutParams(iconSize, iconSize, Gravity.CENTER));
        int cardSize = AppStyle.dpToPx(activity, 48f);
        tile.addView(card, new LinearLayout.LayoutParams(cardSize, cardSize));

        LinearLayout texts = new LinearLayout(activity);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(pad, 0, 0, 0);
        TextView name = text(activity, 16f, colors.textColor);
        name.setText(entity.name);
        name.setSingleLine(true);
        // Active devices get their subtitle in textColor, others in secondaryColor. The same
        // colour is passed to the focus listener so it can restore it.
        int subtitleColor = entity.isActive() ? colors.textColor : colors.secondaryColor;
        TextView state = text(activity, 13f, subtitleColor);
        // The detail text replaces the raw state whenever it is not empty.
        state.setText(entity.detail.length() > 0 ? entity.detail : entity.state);
        state.setSingleLine(true);
        texts.addView(name);
        texts.addView(state);
        tile.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        // pin stays null for devices that are not pinned, and that null is what the focus listener
        // receives.
        ImageView pin = null;
        if (pinned) {
            pin = new ImageView(activity);
            pin.setImageDrawable(IconHelper.loadUiIcon(-856308642, activity, "ha_pin"));
            int pinSize = AppStyle.dpToPx(activity, 16f);
            // The badge sits at the tile's right end, after the weighted text block.
            tile.addView(pin, new LinearLayout.LayoutParams(pinSize, pinSize));
        }

        tile.setOnFocusChangeListener(new FocusHighlightListener10(focusedBg, unfocusedBg, card, cardFocusedBg, cardBg, name, colors,
                state, subtitleColor, icon, activity, iconKey, iconColor, pin, hintView, entity, tab, firstRow, gridScroll));
        tile.setOnClickListener(new StreamClickHandler(activity, dialog, tabScroll, icon, tile, tabRow, grid, state, title, status,
                emptyView, hintView, footer, gridFade, tab, gridScroll, colors, entity));
        tile.setOnLongClickListener(view -> {
            openEntityMenu(activity, dialog, tabScroll, tabRow, grid, title, status, emptyView, hintView, footer, gridFade, tab, gridScroll, colors, entity);
            // Returning true consumes the long press, so no click follows it.
            return true;
        });
        return tile;
    }

    /** The device's menu: what it can be set to, its place on the home screen and in folders, hiding. */
    public static void openEntityMenu(Activity activity, Dialog dialog, HorizontalScrollView tabScroll, LinearLayout tabRow,
            LinearLayout grid, TextView title, TextView status, TextView emptyView, TextView hintView, TextView footer,
            ScrollContainer gridFade, Holder tab, DoorbellScrollView gridScroll, ThemeColors colors, SmartEntity entity) {
        ArrayList items = new ArrayList();
        // In the hidden tab the menu offers only restore, plus the Cancel item added at the end.
        if ("hidden".equals(tab.value)) {
            items.add(new Pair2("Вернуть устройство", new DialogActionTask(activity, entity, dialog, title, status, tabRow, grid, emptyView, hintView, tabScroll, colors, tab, gridScroll, footer, gridFade, (byte) 2)));
        } else {
            // Brightness is offered only for the light domain, and temperature only for climate.
            if (entity.domain.equals("light")) {
                items.add(new Pair2("Яркость", new DialogActionTask(activity, entity, dialog, title, status, tabRow, grid, emptyView, hintView, tabScroll, colors, tab, gridScroll, footer, gridFade, (byte) 3)));
            }
            if (entity.domain.equals("climate")) {
                // This DialogActionTask constructor takes its arguments in a different order and
                // takes no byte.
                items.add(new Pair2("Температура", new DialogActionTask(activity, dialog, tabScroll, tabRow, grid, title, status, emptyView, hintView, footer, gridFade, tab, gridScroll, colors, entity)));
            }
            YandexTarget target = entity.yandex;
            if (target != null) {
                // Each control of entity.yandex becomes one menu item, whose ManageEntityAction
                // receives that control's list of commands.
                for (Object item : target.controls.entrySet()) {
                    Map.Entry control = (Map.Entry) item;
                    ArrayList commands = new ArrayList();
                    for (Object value : (List) control.getValue()) {
                        YandexCommand command = (YandexCommand) value;
                        // A new action is made for each command, and the lambda captures command,
                        // so each item invokes the action with its own command.
                        SettingsDialogAction action = new SettingsDialogAction(activity, entity, dialog, title, status, tabRow, grid, emptyView, hintView, tabScroll, colors, tab, gridScroll, footer, gridFade, (byte) 1);
                        commands.add(new Pair2(command.label, (ValueProvider) () -> action.invoke(command)));
                    }
                    items.add(new Pair2((String) control.getKey(), new ManageEntityAction(activity, entity, (String) control.getKey(), commands)));
                }
            }
            List pinned = SettingsHelper.getPinnedIds(activity);
            boolean isPinned = pinned.contains(entity.id);
            // Unpinning is always offered. Pinning is offered only while fewer than MAX_PINNED
            // devices are pinned, so with 6 of 6 pinned an unpinned device gets no pin item.
            if (isPinned || pinned.size() < MAX_PINNED) {
                // isPinned and the pinned count are captured when the menu opens, not when the
                // item is chosen.
                DeferredDialogAction pin = new DeferredDialogAction(isPinned, pinned.size(), activity, entity, dialog, title, status, tabRow, grid, emptyView, hintView, tabScroll, colors, tab, gridScroll, footer, gridFade);
                items.add(new Pair2(isPinned ? "Открепить с главной" : "Закрепить на главной", (ValueProvider) pin::invoke));
            }
            String folder = "";
            // folder ends up as the last folder, in map order, whose list contains the device, or
            // stays empty when none does.
            for (Object item : SettingsHelper.loadFolders(activity).entrySet()) {
                Map.Entry entry = (Map.Entry) item;
                if (((List) entry.getValue()).contains(entity.id)) folder = (String) entry.getKey();
            }
            items.add(new Pair2("Папка…", new FolderTask(activity, folder, entity, dialog, title, status, tabRow, grid, emptyView, hintView, tabScroll, colors, tab, gridScroll, footer, gridFade)));
            items.add(new Pair2("Скрыть", new DialogActionTask(activity, entity, dialog, title, status, tabRow, grid, emptyView, hintView, tabScroll, colors, tab, gridScroll, footer, gridFade, (byte) 5)));
        }
        // Cancel is added on every path, so it is always the last item.
        items.add(new Pair2("Отмена", new UiTaskDispatcher((byte) 15)));
        // The menu's subtitle is the same detail-or-state text the tile shows.
        String detail = entity.detail.length() > 0 ? entity.detail : entity.state;
        DialogFactory.showChoiceDialog(activity, entity.name, detail, items);
    }

    /** Asks for a folder name; callback gets it once it is confirmed. */
    public static void askFolderName(Activity activity, ResultCallback2 callback) {
        // The confirmed name is stored as a folder (DialogClickHandler 1) before callback gets it.
        Holder dialog = new Holder();
        // The confirm lambda reads dialog.value when it runs. The Holder is filled once
        // showSearchDialog returns, so the lambda sees the dialog for any confirmation made after
        // that.
        dialog.value = SearchKeyboard.showSearchDialog(activity, "Новая папка", "", 40, "Создать", null, name -> {
            new DialogClickHandler(activity, name, dialog.value, callback, (byte) 1).onClick(null);
            return Unit.INSTANCE;
        }, null, null, 420);
    }

    /** Fades the grid's top and bottom edges while there is more to scroll that way. */
    public static void updateFades(LinearLayout grid, DoorbellScrollView gridScroll, ScrollContainer gridFade) {
        // The fade threshold is 10 dp, converted with the grid's own context.
        ScrollContainer.updateFadeVisibility(gridScroll, gridFade, AppStyle.dpToPx(grid.getContext(), 10f));
    }

    /** A camera's picture full-screen; onClose runs when the dialog goes. */
    public static Dialog showCameraStream(Activity activity, String entityId, String name, ValueProvider onClose) {
        CameraView camera = new CameraView(activity, true);
        // The camera view is handed to the dialog as well as being placed in root below.
        FullscreenDialog dialog = new FullscreenDialog(activity, camera);
        FrameLayout root = new FrameLayout(activity);
        // Opaque black background and white label text, fixed rather than taken from the theme.
        root.setBackgroundColor(0xFF000000);
        root.addView(camera, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView label = text(activity, 18f, 0xFFFFFFFF);
        label.setText(name);
        int pad = AppStyle.dpToPx(activity, 24f);
        label.setPadding(pad, pad, pad, pad);
        root.addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        camera.setOnStatusChanged((info, text) -> {
            // A null or empty status shows the name alone; otherwise the status follows the name.
            // For example, Door with status Connecting reads "Door  ·  Connecting".
            label.setText(text == null || String.valueOf(text).isEmpty() ? name : name + "  ·  " + text);
            return Unit.INSTANCE;
        });
        dialog.setContentView(root);
        // onClose runs from the dismiss listener, so it fires however the dialog is dismissed.
        dialog.setOnDismissListener(d -> onClose.getValue());
        dialog.show();
        // The stream is started only after show, once the dialog is on screen.
        camera.start(0, entityId);
        return dialog;
    }
}
