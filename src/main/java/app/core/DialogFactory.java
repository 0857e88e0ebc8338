// Static helpers shared by every part: dialogs, views, colours, launching and small utilities.
package app.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;

public class DialogFactory {
    /** Marks a lazy value (SynchronizedLazy) whose initializer has not run yet. */
    public static final Object UNINITIALIZED = new Object();

    /** Which of the shared objects built with a kind code this instance is. */
    public final byte kind;

    public DialogFactory(byte kind) {
        this.kind = kind;
    }

    public static final DialogFactory INSTANCE = new DialogFactory((byte) 0);
    public static final DialogFactory instance = INSTANCE;

    /** Opens the sealed smart-home token for exports (migration, cloud backup). */
    public static final TokenCodec tokenCodec = new TokenCodec();

    // ---- depth scenes (scene backgrounds with the clock behind a layer)

    /** One depth scene per ClockScene preset: its background under scenes/ and its clock atlas. */
    public static final List scenes = buildScenes();

    static List buildScenes() {
        ArrayList list = new ArrayList();
        for (ClockScene clock : ClockScene.presets) {
            list.add(new ThemeSpec(clock.key, clock.title, "scenes/scene-" + clock.key + ".webp", null, null, false,
                    false, false, 0f, 0f, 0f, false, clock, 4088));
        }
        return list;
    }

    /** Decoded scene backgrounds by asset path, measured in bytes (12 MiB). */
    public static final BitmapCache sceneBitmaps = new BitmapCache(12582912, (byte) 0);

    /**
     * A scene background from the assets, decoded once; cache false decodes without keeping it.
     * Null when the asset can't be read.
     */
    public static Bitmap loadSceneBitmap(android.content.Context context, String asset, boolean cache, int mask) {
        Bitmap cached = (Bitmap) sceneBitmaps.get(asset);
        if (cached != null && !cached.isRecycled()) {
            return cached;
        }
        Bitmap bitmap;
        try (java.io.InputStream in = context.getAssets().open(asset)) {
            bitmap = android.graphics.BitmapFactory.decodeStream(in);
        } catch (java.io.IOException e) {
            return null;
        }
        if (bitmap != null && cache) {
            sceneBitmaps.put(asset, bitmap);
        }
        return bitmap;
    }

    /**
     * The blurred backdrop of the settings screen from a wallpaper: shrunk to 64x36 and filtered
     * back up to 640x360, which smears it into soft colour fields.
     */
    public static Bitmap preparePreview(Bitmap wallpaper) {
        Bitmap small = Bitmap.createScaledBitmap(wallpaper, 64, 36, true);
        Bitmap blurred = Bitmap.createScaledBitmap(small, 640, 360, true);
        if (small != blurred && small != wallpaper) {
            small.recycle();
        }
        return blurred;
    }

    /**
     * Loads the depth scene with this id (else the first one) from the assets: its background,
     * foreground and glass layers (the glass also as a clamped shader), the first foreground row
     * holding a fully opaque pixel (-1 without one) and the clock atlas. mask goes to
     * loadSceneBitmap unchanged.
     */
    public static LoadedPack loadPack(int mask, android.content.Context context, String id) {
        ThemeSpec spec = parseScene(id);
        Bitmap background = loadSceneBitmap(context, spec.bgAsset, true, mask);
        Bitmap foreground = spec.fgAsset != null ? loadSceneBitmap(context, spec.fgAsset, true, mask) : null;
        Bitmap glass = spec.glassAsset != null ? loadSceneBitmap(context, spec.glassAsset, true, mask) : null;
        android.graphics.BitmapShader glassShader = glass != null
                ? new android.graphics.BitmapShader(glass, android.graphics.Shader.TileMode.CLAMP, android.graphics.Shader.TileMode.CLAMP) : null;
        int firstOpaqueRow = -1;
        if (foreground != null) {
            int[] row = new int[foreground.getWidth()];
            for (int y = 0; y < foreground.getHeight() && firstOpaqueRow < 0; y++) {
                foreground.getPixels(row, 0, row.length, 0, y, row.length, 1);
                for (int pixel : row) {
                    if ((pixel >>> 24) == 255) {
                        firstOpaqueRow = y;
                        break;
                    }
                }
            }
        }
        Bitmap clockAtlas = spec.atlas != null ? loadSceneBitmap(context, spec.atlas.assetPath, true, mask) : null;
        return new LoadedPack(spec, background, foreground, glass, glassShader, firstOpaqueRow, clockAtlas);
    }

    /** The scene with this id, else the first scene. */
    public static ThemeSpec parseScene(String id) {
        for (Object scene : scenes) {
            if (((ThemeSpec) scene).id.equals(id)) {
                return (ThemeSpec) scene;
            }
        }
        return (ThemeSpec) scenes.get(0);
    }

    /**
     * As the scenes' clock renderer (WeatherView2.renderer): loads the clock font that a scene
     * without a clock atlas draws its time in, so drawing it later does not wait for the font file.
     */
    public final void initialize(android.content.Context context) {
        AppStyle.loadTypeface(300, context, Prefs.getString(context, "font"));
    }

    // ---- PIN entry (home: locked apps, kids mode, settings)

    /** A dialog's centred vertical panel: padded by pad, on the theme's rounded panel colour. */
    public static LinearLayout panelColumn(Activity activity, ThemeColors theme, int pad) {
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER_HORIZONTAL);
        column.setPadding(pad, pad, pad, pad);
        column.setBackground(Prefs.roundedBackground(activity, theme.panelColor, 18f, 0, 0f));
        return column;
    }

    /**
     * A dialog asking for the 4-digit PIN over the given background: digits come from the remote's
     * number keys (PinKeyListener) or the on-screen keypad; the callback gets the PIN once it
     * matches the stored one, else the dots shake empty and "Неверный PIN" shows.
     */
    public static Dialog createPinDialog(DialogFactory self, Activity activity, String title, String message, Bitmap background, ResultCallback2 onSuccess, int mask) {
        ThemeColors theme = Prefs.getThemeColors(activity);
        Dialog dialog = new Dialog(activity, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
        int pad = AppStyle.dpToPx(activity, 28f);
        LinearLayout column = panelColumn(activity, theme, pad);
        TextView titleView = AppStyle.createTextView(activity, title, 22f, theme.textColor, 600, true, Prefs.getString(activity, "font"));
        TextView messageView = AppStyle.createTextView(activity, message, 15f, theme.secondaryColor, 400, false, Prefs.getString(activity, "font"));
        messageView.setGravity(Gravity.CENTER);
        column.addView(titleView);
        column.addView(messageView);
        LinearLayout dotsRow = new LinearLayout(activity);
        dotsRow.setGravity(Gravity.CENTER);
        ArrayList digits = new ArrayList();
        for (int i = 0; i < 4; i++) {
            View dot = new View(activity);
            int size = AppStyle.dpToPx(activity, 16f);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(size / 2, pad / 2, size / 2, pad / 2);
            dotsRow.addView(dot, params);
            digits.add(dot);
        }
        column.addView(dotsRow);
        Holder state = new Holder();
        state.value = "";
        LinearLayout keypad = new LinearLayout(activity);
        keypad.setOrientation(LinearLayout.VERTICAL);
        String[] rows = {"123", "456", "789", "0"};
        for (String row : rows) {
            LinearLayout line = new LinearLayout(activity);
            line.setGravity(Gravity.CENTER);
            for (char c : row.toCharArray()) {
                TextView key = AppStyle.createTextView(activity, String.valueOf(c), 20f, theme.textColor, 500, true, Prefs.getString(activity, "font"));
                key.setGravity(Gravity.CENTER);
                key.setFocusable(true);
                int keySize = AppStyle.dpToPx(activity, 52f);
                key.setOnFocusChangeListener((v, focus) -> {
                    v.setBackground(focus ? Prefs.roundedBackground(activity, theme.focusFill, 26f, 0, 0f) : null);
                    key.setTextColor(focus ? theme.focusTextColor : theme.textColor);
                });
                key.setOnClickListener(v -> appendDigit(activity, dialog, messageView, "", String.valueOf(c), digits, onSuccess, state, theme, false));
                line.addView(key, new LinearLayout.LayoutParams(keySize, keySize));
            }
            keypad.addView(line);
        }
        column.addView(keypad);
        renderDigits(digits, activity, state, theme);
        dialog.setContentView(column);
        dialog.setOnKeyListener(new PinKeyListener(state, messageView, "", theme, false, activity, dialog, onSuccess, digits));
        dialog.show();
        return dialog;
    }

    /** The PIN dialog for an action that needs the PIN, such as more screen time: the action runs once the PIN matches. */
    public static Dialog showActionDialog(DialogFactory self, Activity activity, String title, String message, Bitmap background, Runnable action, int mask) {
        return createPinDialog(self, activity, title, message, background, pin -> {
            action.run();
            return Unit.INSTANCE;
        }, mask);
    }

    /**
     * Shows an option row of the home's Reelo options dialog as stored (InitViewsAction, the row's
     * refresher): the chosen option's label between the two arrows, or, for the row without
     * options (hasOptions false), only a "›" with the arrows hidden. The first option stands for a
     * missing value.
     */
    public static void initViews(LinearLayout row, Activity activity, TextView name, TextView value, android.widget.ImageView prev,
                                 android.widget.ImageView next, boolean hasOptions, Pair2[] options, android.widget.FrameLayout valueFrame,
                                 android.content.SharedPreferences prefs, String key, boolean booleanValues, float scale) {
        int arrows = hasOptions ? View.VISIBLE : View.GONE;
        prev.setVisibility(arrows);
        next.setVisibility(arrows);
        value.setText(hasOptions ? String.valueOf(options[UiKit.selectedIndex(prefs, key, options, booleanValues)].second) : "›");
        row.setContentDescription(name.getText() + (hasOptions ? ": " + value.getText() : ""));
    }

    /**
     * A LEFT/RIGHT press (step -1 or 1) on an option row of the home's Reelo options dialog: the
     * key's stored value moves to the neighbouring option, wrapping round, and is saved (as a
     * boolean when the options are "true"/"false"); then every row's refresher runs and onChange
     * hears of it. A row without options (disabled) changes nothing.
     */
    public static void moveSelection(boolean disabled, Dialog dialog, MenuAction openAllSettings, Pair2[] options,
                                     android.content.SharedPreferences prefs, boolean booleanValues, String key,
                                     ArrayList refreshers, BackgroundTask7 onChange, int step) {
        if (disabled || options.length == 0) {
            return;
        }
        int next = Math.floorMod(UiKit.selectedIndex(prefs, key, options, booleanValues) + step, options.length);
        String chosen = (String) options[next].first;
        if (booleanValues) {
            prefs.edit().putBoolean(key, Boolean.parseBoolean(chosen)).apply();
        } else {
            prefs.edit().putString(key, chosen).apply();
        }
        Prefs.cache.remove(key);
        for (Object refresher : refreshers) {
            ((ValueProvider) refresher).getValue();
        }
        onChange.getValue();
    }

    /**
     * A profile card's resting background (the focus border goes over it): 20 dp corners, the
     * panel colour (its glass variant when glass is on), and for the active profile an accent
     * tint with an accent outline.
     */
    public static android.graphics.drawable.GradientDrawable itemBackground(Activity activity, boolean glass, ThemeColors theme, boolean active) {
        int fill = active ? Prefs.withAlpha(0.18f, theme.accent) : glass ? theme.panelFill : theme.panelColor;
        return Prefs.roundedBackground(activity, fill, 20f, active ? theme.accent : 0, active ? 1.5f : 0f);
    }

    // ---- the profile manager (ProfileListBinder): a card's menu, the profile editor, the PIN gate

    /**
     * The menu of a long-pressed profile card in the manager dialog: edit the profile, or delete
     * it after a confirmation (ProfileMenuClickListener; a deletion closes this menu). rebuild
     * holds the manager's ProfileListBinder and onChanged runs after a change.
     */
    public static Dialog showItemMenu(Dialog dialog, Bitmap icon, ActionDispatcher onChanged, Holder rebuild, LabelItem profile, ru.brivotra.launcher.MainActivity activity) {
        Dialog[] menu = new Dialog[1];
        List<Pair2> buttons = new ArrayList<>();
        buttons.add(new Pair2("Изменить", (ValueProvider) () -> showDialogImage(dialog, icon, onChanged, rebuild, profile, activity)));
        buttons.add(new Pair2("Удалить профиль", (ValueProvider) () -> {
            new ProfileMenuClickListener(activity, profile, menu[0], new DispatchTask5(onChanged, dialog, rebuild, (byte) 3), icon).onClick(null);
            return Unit.INSTANCE;
        }));
        menu[0] = createConfirmDialog(activity, profile.name, profile.kids ? "Детский профиль" : "", buttons);
        return menu[0];
    }

    /** The add card of the manager: the profile editor for a new profile (profile is null). */
    public static Dialog handleIconClick(Dialog dialog, Bitmap icon, ActionDispatcher onChanged, Holder rebuild, LabelItem profile, ru.brivotra.launcher.MainActivity activity) {
        return showDialogImage(dialog, icon, onChanged, rebuild, profile, activity);
    }

    /**
     * The profile editor, for profile or, when it is null, a new one: the avatar preview with the
     * name, the name row (typed on the on-screen keyboard), the colour swatches, the avatar
     * choices and the kids switch. "Сохранить" hands the choices through the PIN gate to
     * ProfileEditor, which saves them, closes the editor and lets onChanged and the manager's
     * rebuild run.
     */
    public static Dialog showDialogImage(Dialog dialog, Bitmap icon, ActionDispatcher onChanged, Holder rebuild, LabelItem profile, ru.brivotra.launcher.MainActivity activity) {
        ThemeColors theme = Prefs.getThemeColors(activity);
        String font = Prefs.getString(activity, "font");
        Holder name = new Holder();
        name.value = profile != null ? profile.name : "";
        MutableInt color = new MutableInt();
        color.value = profile != null ? profile.color : (Integer) ((Pair2) ProfileStore.colorPresets.get(0)).second;
        Holder avatar = new Holder();
        avatar.value = profile != null ? profile.icon : "";
        BooleanHolder kids = new BooleanHolder();
        kids.enabled = profile != null && profile.kids;
        float avatarSize = 72f;
        int pad = AppStyle.dpToPx(activity, 24f);
        Dialog editor = new Dialog(activity, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
        LinearLayout column = panelColumn(activity, theme, pad);
        column.addView(AppStyle.createTextView(activity, profile == null ? "Новый профиль" : "Настройки профиля", 15f, theme.secondaryColor, 500, true, font));
        android.widget.FrameLayout preview = new android.widget.FrameLayout(activity);
        LinearLayout.LayoutParams previewParams = new LinearLayout.LayoutParams(AppStyle.dpToPx(activity, avatarSize), AppStyle.dpToPx(activity, avatarSize));
        previewParams.topMargin = pad / 2;
        column.addView(preview, previewParams);
        TextView title = AppStyle.createTextView(activity, "", 20f, theme.textColor, 600, true, font);
        column.addView(title);
        TextView nameValue = AppStyle.createTextView(activity, "", 15f, theme.secondaryColor, 400, true, font);
        TextView hint = AppStyle.createTextView(activity, "", 13f, theme.secondaryColor, 400, false, font);
        SettingsRow kidsSwitch = new SettingsRow(activity);
        LinearLayout nameRow = profileEditorRow(activity, theme, column, "Имя", nameValue, null);
        nameRow.setOnClickListener(new ProfileClickListener(activity, name, preview, color, avatar, kids, avatarSize, title, nameValue, hint, kidsSwitch));
        LinearLayout swatches = new LinearLayout(activity);
        swatches.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams swatchParams = new LinearLayout.LayoutParams(-2, -2);
        swatchParams.topMargin = pad / 2;
        column.addView(swatches, swatchParams);
        LinearLayout avatars = new LinearLayout(activity);
        avatars.setGravity(Gravity.CENTER);
        ArrayList chips = new ArrayList();
        for (Object item : ProfileStore.avatarPresets) {
            String key = (String) ((Pair2) item).first;
            TextView chip = AppStyle.createTextView(activity, (String) ((Pair2) item).second, 14f, theme.textColor, 500, true, font);
            chip.setFocusable(true);
            chip.setClickable(true);
            chip.setTag(key);
            chip.setPadding(pad / 2, pad / 4, pad / 2, pad / 4);
            chip.setOnClickListener(v -> {
                avatar.value = key;
                for (Object other : chips) {
                    ((TextView) other).setTextColor(key.equals(((View) other).getTag()) ? theme.accentColor : theme.textColor);
                }
                showTabContent(kids, preview, name, color, avatar, activity, avatarSize, title, nameValue, hint, kidsSwitch);
            });
            chip.setOnFocusChangeListener((v, focus) -> v.setBackground(focus ? Prefs.roundedBackground(activity, theme.focusFill, 14f) : null));
            chip.setTextColor(key.equals(avatar.value) ? theme.accentColor : theme.textColor);
            avatars.addView(chip);
            chips.add(chip);
        }
        LinearLayout.LayoutParams avatarParams = new LinearLayout.LayoutParams(-2, -2);
        avatarParams.topMargin = pad / 2;
        column.addView(avatars, avatarParams);
        LinearLayout kidsRow = profileEditorRow(activity, theme, column, "Детский профиль", kidsSwitch, kidsSwitch);
        kidsRow.setOnClickListener(new ProfileClickListener(kids, preview, name, color, avatar, activity, avatarSize, title, nameValue, hint, kidsSwitch));
        column.addView(hint);
        LinearLayout buttons = new LinearLayout(activity);
        buttons.setGravity(Gravity.CENTER);
        TextView save = AppStyle.createTextView(activity, "Сохранить", 16f, theme.textColor, 600, true, font);
        save.setOnClickListener(new DialogClickListener(kids, profile, activity, name, color, avatar, editor, new DispatchTask5(onChanged, dialog, rebuild, (byte) 3), icon));
        TextView cancel = AppStyle.createTextView(activity, "Отмена", 16f, theme.textColor, 500, true, font);
        cancel.setOnClickListener(v -> editor.dismiss());
        for (TextView button : new TextView[]{save, cancel}) {
            button.setFocusable(true);
            button.setClickable(true);
            button.setPadding(pad, pad / 3, pad, pad / 3);
            button.setOnFocusChangeListener((v, focus) -> v.setBackground(focus ? Prefs.roundedBackground(activity, theme.focusFill, 18f) : null));
            buttons.addView(button);
        }
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(-2, -2);
        buttonParams.topMargin = pad / 2;
        column.addView(buttons, buttonParams);
        showTabContent(kids, preview, name, color, avatar, activity, avatarSize, title, nameValue, hint, kidsSwitch);
        buildTabButtons(swatches, new ArrayList(), color, activity, 30, false, preview, name, avatar, kids, avatarSize, title, nameValue, hint, kidsSwitch);
        editor.setContentView(column);
        editor.show();
        nameRow.requestFocus();
        return editor;
    }

    /** A focusable row of the profile editor: the label, then end at the row's end; a focused row lights the switch. */
    static LinearLayout profileEditorRow(Activity activity, ThemeColors theme, LinearLayout column, String label, View end, SettingsRow highlight) {
        LinearLayout row = new LinearLayout(activity);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setFocusable(true);
        row.setClickable(true);
        int pad = AppStyle.dpToPx(activity, 12f);
        row.setPadding(pad, pad / 2, pad, pad / 2);
        row.addView(AppStyle.createTextView(activity, label, 16f, theme.textColor, 500, true, Prefs.getString(activity, "font")),
                new LinearLayout.LayoutParams(0, -2, 1f));
        LinearLayout.LayoutParams endParams = end instanceof SettingsRow
                ? new LinearLayout.LayoutParams(AppStyle.dpToPx(activity, 44f), AppStyle.dpToPx(activity, 24f)) : new LinearLayout.LayoutParams(-2, -2);
        endParams.setMarginStart(pad);
        row.addView(end, endParams);
        row.setOnFocusChangeListener((v, focus) -> {
            v.setBackground(focus ? Prefs.roundedBackground(activity, theme.focusFill, 14f) : null);
            if (highlight != null) {
                highlight.setRowFocused(focus);
            }
        });
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(AppStyle.dpToPx(activity, 360f), -2);
        rowParams.topMargin = pad / 2;
        column.addView(row, rowParams);
        return row;
    }

    /**
     * The PIN gate of a profile change: when ProfileStore.shouldShowPicker asks for it (a PIN is
     * set and kids is picked, the profile is a kids one, kids mode is on, or removing), onPin
     * gets the PIN once it is typed right; otherwise it runs at once with an empty PIN.
     */
    public static void showLabelDialog(ru.brivotra.launcher.MainActivity activity, Bitmap background, LabelItem profile, boolean kids, boolean removing, ResultCallback2 onPin) {
        if (ProfileStore.shouldShowPicker(activity, profile, kids, removing)) {
            createPinDialog(INSTANCE, activity, "Введите PIN-код", removing ? "Удаление профиля «" + profile.name + "»" : "Изменение профиля", background, onPin, 0);
        } else {
            onPin.invoke("");
        }
    }

    /**
     * A dialog with the QR code of qrContent for the phone's camera under the title, then link
     * written out for typing and the message below; the caller shows it.
     */
    public final Dialog createQrDialog(Activity activity, String title, String qrContent, String message, String link, Bitmap background) {
        ThemeColors theme = Prefs.getThemeColors(activity);
        String font = Prefs.getString(activity, "font");
        Dialog dialog = new Dialog(activity, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
        int pad = AppStyle.dpToPx(activity, 28f);
        LinearLayout column = panelColumn(activity, theme, pad);
        column.addView(AppStyle.createTextView(activity, title, 22f, theme.textColor, 600, true, font));
        int qrSize = AppStyle.dpToPx(activity, 200f);
        android.widget.ImageView qrView = new android.widget.ImageView(activity);
        // Encoded off the main thread (DispatchTask 6); kind 7 sets it while the dialog still shows.
        ShoreExecutors.ioExecutor.execute(new DispatchTask(qrContent, qrView, dialog, (byte) 6));
        LinearLayout.LayoutParams qrParams = new LinearLayout.LayoutParams(qrSize, qrSize);
        qrParams.setMargins(0, pad / 2, 0, pad / 2);
        column.addView(qrView, qrParams);
        TextView linkView = AppStyle.createTextView(activity, link, 15f, theme.accentColor, 500, true, font);
        // The link opens in the TV's browser (ClickHandler 8), else a toast asks to scan the code.
        Holder url = new Holder();
        url.value = link;
        linkView.setFocusable(true);
        linkView.setOnClickListener(new ClickHandler(url, column, activity));
        column.addView(linkView);
        TextView messageView = AppStyle.createTextView(activity, message, 15f, theme.secondaryColor, 400, false, font);
        messageView.setPadding(0, pad / 2, 0, 0);
        column.addView(messageView, new LinearLayout.LayoutParams(AppStyle.dpToPx(activity, 520f), -2));
        dialog.setContentView(column);
        return dialog;
    }

    // ---- Reelo+ account dialog (settings: themes, VPN, cloud, Reelo+): connect by code

    /**
     * The account dialog over the settings backdrop: the title, the activation code on tiles with
     * the bot's QR code, a status line and the buttons. It asks for a code (ActivationRequestTask),
     * polls the server until the code is confirmed in the bot (startPolling, TokenVerifyTask) and
     * then has the licence server check the token (IconLoader, ActivationCheckTask), whose answer
     * alone decides: only a confirmed subscription closes the dialog and runs onSuccess. A token
     * saved earlier is checked first. onDismiss runs when the dialog goes away; the dialog is the
     * activity's cloudDialog while it is open. The caller shows it.
     */
    public final Dialog createDialog(ru.brivotra.launcher.SettingsActivity activity, Bitmap background, String title, ValueProvider onDismiss, ValueProvider onSuccess) {
        ThemeColors theme = Prefs.getThemeColors(activity);
        String font = Prefs.getString(activity, "font");
        android.os.Handler handler = activity.mainHandler;
        Dialog dialog = new Dialog(activity, android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen);
        android.widget.FrameLayout root = new android.widget.FrameLayout(activity);
        root.setBackground(new android.graphics.drawable.BitmapDrawable(activity.getResources(), background));
        int pad = AppStyle.dpToPx(activity, 28f);
        LinearLayout column = panelColumn(activity, theme, pad);
        TextView titleView = AppStyle.createTextView(activity, title, 22f, theme.textColor, 600, true, font);
        column.addView(titleView);
        TextView caption = AppStyle.createTextView(activity, "Подтвердите код в Telegram-боте по QR-коду", 15f, theme.secondaryColor, 400, false, font);
        caption.setGravity(Gravity.CENTER);
        column.addView(caption);
        LinearLayout codeRow = new LinearLayout(activity);
        codeRow.setGravity(Gravity.CENTER);
        ArrayList tiles = new ArrayList();
        int tileSize = AppStyle.dpToPx(activity, 44f);
        for (int i = 0; i < 6; i++) {
            TextView tile = AppStyle.createTextView(activity, "", 24f, theme.textColor, 600, true, font);
            tile.setGravity(Gravity.CENTER);
            tile.setBackground(Prefs.roundedBackground(activity, 0, 8f, theme.secondaryColor, 1.5f));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(tileSize, tileSize);
            params.setMargins(pad / 8, pad / 2, pad / 8, pad / 2);
            codeRow.addView(tile, params);
            tiles.add(tile);
        }
        column.addView(codeRow);
        int qrSize = AppStyle.dpToPx(activity, 180f);
        android.widget.ImageView qrImage = new android.widget.ImageView(activity);
        column.addView(qrImage, new LinearLayout.LayoutParams(qrSize, qrSize));
        LinearLayout statusContainer = new LinearLayout(activity);
        statusContainer.setPadding(pad / 2, pad / 4, pad / 2, pad / 4);
        statusContainer.setVisibility(View.GONE);
        TextView statusText = AppStyle.createTextView(activity, "", 15f, -1, 500, false, font);
        statusContainer.addView(statusText);
        LinearLayout.LayoutParams statusParams = new LinearLayout.LayoutParams(-2, -2);
        statusParams.topMargin = pad / 2;
        column.addView(statusContainer, statusParams);
        LinearLayout buttons = new LinearLayout(activity);
        buttons.setGravity(Gravity.CENTER);
        TextView primary = accountButton(activity, "Обновить код", theme, font);
        TextView other = accountButton(activity, "Другой аккаунт", theme, font);
        other.setVisibility(View.GONE);
        android.widget.ProgressBar progress = new android.widget.ProgressBar(activity);
        progress.setVisibility(View.GONE);
        buttons.addView(primary);
        buttons.addView(other);
        buttons.addView(progress, new LinearLayout.LayoutParams(AppStyle.dpToPx(activity, 32f), AppStyle.dpToPx(activity, 32f)));
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(-2, -2);
        buttonParams.topMargin = pad / 2;
        column.addView(buttons, buttonParams);
        root.addView(column, new android.widget.FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        dialog.setContentView(root);

        // Shared state of the request, polling and check tasks: stopped once the dialog closes,
        // the newest request id, the session id, and whether the primary button checks the saved
        // token again (true) or asks for a new code (false).
        BooleanHolder stopped = new BooleanHolder();
        MutableInt counter = new MutableInt();
        Holder sessionState = new Holder();
        sessionState.value = "";
        BooleanHolder checkMode = new BooleanHolder();
        Holder primaryButton = new Holder();
        primaryButton.value = primary;
        Holder switchButton = new Holder();
        switchButton.value = other;
        Holder progressButton = new Holder();
        progressButton.value = progress;
        Holder startNewSession = new Holder();
        Holder tokenState = new Holder();
        startNewSession.value = (ValueProvider) () -> {
            int requestId = ++counter.value;
            sessionState.value = "";
            checkMode.enabled = false;
            ActivationManager.showCode("", tiles);
            qrImage.setImageDrawable(null);
            primary.setText("Обновить код");
            ActivationManager.setStatus(statusContainer, activity, statusText, "Получаем код активации…", -13058568);
            ShoreExecutors.ioExecutor.execute(new ActivationRequestTask(handler, stopped, requestId, counter, sessionState, caption, tiles,
                    statusContainer, activity, statusText, qrImage, checkMode, primaryButton, tokenState));
            return Unit.INSTANCE;
        };
        // verifyToken: the token goes to the licence server; restart asks for a new code when the
        // server no longer knows it.
        tokenState.value = (BiAction) (token, restart) -> {
            int requestId = ++counter.value;
            primary.setEnabled(false);
            other.setEnabled(false);
            progress.setVisibility(View.VISIBLE);
            ActivationManager.setStatus(statusContainer, activity, statusText, "Проверяем подписку…", -13058568);
            ShoreExecutors.ioExecutor.execute(new IconLoader(activity, (String) token, handler, stopped, requestId, counter, checkMode,
                    primaryButton, switchButton, (Boolean) restart, startNewSession, titleView, statusContainer, statusText, progressButton,
                    onSuccess, dialog, qrImage));
            return Unit.INSTANCE;
        };
        primary.setOnClickListener(v -> {
            String token = ActivationManager.getToken(activity);
            if (checkMode.enabled && token.length() > 0) {
                ((BiAction) tokenState.value).invoke(token, Boolean.FALSE);
            } else {
                ((ValueProvider) startNewSession.value).run();
            }
        });
        other.setOnClickListener(v -> ((ValueProvider) startNewSession.value).run());
        dialog.setOnDismissListener(d -> {
            stopped.enabled = true;
            counter.value++;
            onDismiss.getValue();
        });
        activity.cloudDialog = dialog;
        String saved = ActivationManager.getToken(activity);
        if (saved.length() > 0) {
            ((BiAction) tokenState.value).invoke(saved, Boolean.TRUE);
        } else {
            ((ValueProvider) startNewSession.value).run();
        }
        primary.requestFocus();
        return dialog;
    }

    /** The account dialog opened from a section that the subscription unlocks (VPN, cloud). */
    public final Dialog createChoiceDialog(ru.brivotra.launcher.SettingsActivity activity, Bitmap background, String title, ValueProvider onDismiss, ValueProvider onSuccess) {
        return createDialog(activity, background, title, onDismiss, onSuccess);
    }

    /** The account dialog opened from the account menu ("connect by QR / code"). */
    public final Dialog createPreviewDialog(ru.brivotra.launcher.SettingsActivity activity, Bitmap background, String title, ValueProvider onDismiss, ValueProvider onSuccess) {
        return createDialog(activity, background, title, onDismiss, onSuccess);
    }

    /** A focusable text button of the account dialog. */
    static TextView accountButton(Activity activity, String label, ThemeColors theme, String font) {
        TextView button = AppStyle.createTextView(activity, label, 17f, theme.textColor, 500, true, font);
        int padH = AppStyle.dpToPx(activity, 18f);
        int padV = AppStyle.dpToPx(activity, 10f);
        button.setPadding(padH, padV, padH, padV);
        button.setFocusable(true);
        button.setClickable(true);
        button.setOnFocusChangeListener((v, focus) -> {
            v.setBackground(focus ? Prefs.roundedBackground(activity, theme.focusFill, 18f) : null);
            button.setTextColor(focus ? theme.focusTextColor : theme.textColor);
        });
        return button;
    }

    // ---- phone companion and pickers of the settings screens

    /**
     * The phone companion's address as a QR code for the phone's camera (the companion server is
     * started when the phone access is on); with no address yet the message says what is missing.
     * onDismiss runs when the dialog goes away; the caller shows it.
     */
    public final Dialog createConfirmDialog(Activity activity, Bitmap background, ValueProvider onDismiss) {
        CompanionServer.startServer(activity);
        String url = CompanionServer.getCompanionUrl(activity);
        Dialog dialog;
        if (url.length() == 0) {
            ArrayList buttons = new ArrayList();
            buttons.add(new Pair2("Закрыть", (ValueProvider) () -> Unit.INSTANCE));
            dialog = createConfirmDialog(activity, "Настройка с телефона",
                    "Включите доступ с телефона в разделе «Телефон» и подключите ТВ к Wi-Fi, затем откройте это окно снова.", buttons);
        } else {
            dialog = createQrDialog(activity, "Настройка с телефона", url,
                    "Отсканируйте QR-код телефоном в той же сети Wi-Fi или откройте адрес в браузере.", url, background);
        }
        dialog.setOnDismissListener(d -> onDismiss.getValue());
        return dialog;
    }

    public final Dialog createDialog(Activity activity, Bitmap background, ValueProvider onDismiss) {
        return createConfirmDialog(activity, background, onDismiss);
    }

    /**
     * A list of the smart-home entities (Home Assistant and cloud devices) by name; the chosen
     * entity's id goes to onPick. Shown at once.
     */
    public final Dialog showSelector(ru.brivotra.launcher.SettingsActivity activity, SettingsStringAction onPick) {
        ArrayList buttons = new ArrayList();
        for (Object item : SettingsHelper.allEntities()) {
            SmartEntity entity = (SmartEntity) item;
            String id = entity.id;
            buttons.add(new Pair2(StringUtils.isBlank(entity.name) ? id : entity.name, (ValueProvider) () -> {
                onPick.accept(id);
                return Unit.INSTANCE;
            }));
        }
        return createConfirmDialog(activity, "Выберите устройство", buttons.isEmpty() ? "Устройства ещё не загружены" : "", buttons);
    }

    /**
     * Asks for a new PIN twice while none is stored (so the first dialog takes any 4 digits); when
     * both entries match the PIN is saved and onPinSet gets it, else a toast says they differ.
     */
    public final Dialog showPinPrompt(Activity activity, Bitmap background, ResultCallback2 onPinSet) {
        // ActionLambda 9 asks for the PIN again; its kind 10 saves it only when both entries match.
        return createPinDialog(this, activity, "Новый PIN-код", "Введите 4 цифры", background, new ActionLambda(activity, background, onPinSet, (byte) 9), 32);
    }

    /**
     * Adds a digit; at the fourth one the entry is checked: against pin when it is given (a new
     * PIN typed twice), else against the stored PIN.
     */
    public static void appendDigit(Activity activity, Dialog dialog, TextView display, String pin, String digit, ArrayList digits, ResultCallback2 onSuccess, Holder state, ThemeColors theme, boolean secure) {
        String entered = (String) state.value + digit;
        if (entered.length() > 4) {
            return;
        }
        state.value = entered;
        renderDigits(digits, activity, state, theme);
        if (entered.length() < 4) {
            return;
        }
        boolean matches = pin.isEmpty() ? Prefs.isAllowed(activity, entered) : pin.equals(entered);
        if (matches) {
            dialog.dismiss();
            onSuccess.invoke(entered);
        } else {
            state.value = "";
            display.setText("Неверный PIN");
            renderDigits(digits, activity, state, theme);
        }
    }

    /** Fills one dot per entered digit. */
    public static void renderDigits(ArrayList digits, Activity activity, Holder state, ThemeColors theme) {
        int entered = ((String) state.value).length();
        for (int i = 0; i < digits.size(); i++) {
            ((View) digits.get(i)).setBackground(Prefs.roundedBackground(activity, i < entered ? theme.textColor : 0, 8f, theme.secondaryColor, 1.5f));
        }
    }

    public static Dialog showDialog(Activity activity, String title, String message, List<Pair2> buttons) {
        return createConfirmDialog(activity, title, message, buttons);
    }

    /** The dialog the launcher shows now, or null. */
    public static Dialog getActiveDialog(ru.brivotra.launcher.MainActivity activity) {
        return activity.activeDialog;
    }

    /** A message with one button per (label, action) pair; a button runs its action and closes the dialog. */
    public static Dialog createConfirmDialog(Activity activity, String title, String message, List<Pair2> buttons) {
        // An AlertDialog with a message shows no items, so the message goes under the title instead.
        TextView head = new TextView(activity);
        head.setText(message == null || message.isEmpty() ? title : title + "\n" + message);
        int pad = AppStyle.dpToPx(activity, 20f);
        head.setPadding(pad, pad, pad, pad / 2);
        head.setTextSize(18f);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setCustomTitle(head);
        String[] labels = new String[buttons.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = String.valueOf(buttons.get(i).first);
        }
        AlertDialog dialog = builder.setItems(labels, (d, which) -> ((ValueProvider) buttons.get(which).second).getValue()).create();
        dialog.show();
        return dialog;
    }

    /**
     * The dialog of a found update: the version as the title, the release title as the message, one
     * button per (label, action) pair; onDismiss runs when the dialog goes away.
     */
    public final Dialog buildUpdateDialog(Activity activity, String versionName, String releaseTitle, List buttons, Bitmap background, ValueProvider onDismiss) {
        Dialog dialog = createConfirmDialog(activity, "Доступна версия " + versionName, releaseTitle, buttons);
        dialog.setOnDismissListener(d -> onDismiss.getValue());
        return dialog;
    }

    public static Dialog buildDialog(Activity activity, String title, String message, List buttons) {
        return createConfirmDialog(activity, title, message, buttons);
    }

    public static Dialog createDialog(Activity activity, String title, String message, List buttons) {
        return createConfirmDialog(activity, title, message, buttons);
    }

    public static Dialog createListDialog(Activity activity, String title, String message, List buttons) {
        return createConfirmDialog(activity, title, message, buttons);
    }

    public static Dialog showChoiceDialog(Activity activity, String title, String message, List buttons) {
        return createConfirmDialog(activity, title, message, buttons);
    }

    public static Dialog popupDialog(Activity activity, String title, String message, List buttons) {
        return createConfirmDialog(activity, title, message, buttons);
    }

    /** A TV (leanback) device, where the system hides the home-app chooser. */
    public static boolean isTelevision(Activity activity) {
        return activity.getPackageManager().hasSystemFeature(android.content.pm.PackageManager.FEATURE_LEANBACK);
    }

    // ---- YaOS home mode (YaosBootReceiver, YaosHomeService) and special-access checks

    /** True while YaosHomeService runs. */
    public static volatile boolean yaosHomeActive;

    /** The user turned YaOS home mode on: the boot receiver is explicitly enabled. */
    public static boolean isHomeKeyEnabled(android.content.Context context) {
        return context.getPackageManager().getComponentEnabledSetting(
                new android.content.ComponentName(context, ru.brivotra.launcher.YaosBootReceiver.class))
                == android.content.pm.PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
    }

    /** A re-grant of the YaOS home permissions over ADB is awaited (its success shows the "restored" text once). */
    public static boolean isRestorePending(android.content.Context context) {
        return context.getSharedPreferences("home", 0).getBoolean("yaos_restore_pending", false);
    }

    public static void setRestorePending(android.content.Context context, boolean pending) {
        context.getSharedPreferences("home", 0).edit().putBoolean("yaos_restore_pending", pending).apply();
    }

    /** The app may read usage stats (special access "Usage access"). */
    public static boolean hasUsageAccess(android.content.Context context) {
        android.app.AppOpsManager appOps = context.getSystemService(android.app.AppOpsManager.class);
        if (appOps == null) return false;
        return appOps.unsafeCheckOpNoThrow(android.app.AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(),
                context.getPackageName()) == android.app.AppOpsManager.MODE_ALLOWED;
    }

    /** The app may draw over other apps. */
    public static boolean canDrawOverlays(android.content.Context context) {
        return android.provider.Settings.canDrawOverlays(context);
    }

    /** The device runs YaOS, whose own home screen the service replaces. */
    public static boolean canRedirectHome(android.content.Context context) {
        for (Object pkg : HomePackages.HOME_PACKAGES) {
            try {
                context.getPackageManager().getPackageInfo((String) pkg, 0);
                return true;
            } catch (android.content.pm.PackageManager.NameNotFoundException ignored) {
            }
        }
        return false;
    }

    /** Everything YaosHomeService needs still holds. */
    public static boolean shouldKeepRunning(android.content.Context context) {
        return isHomeKeyEnabled(context) && hasUsageAccess(context) && canRedirectHome(context)
                && !LauncherMigration.INSTANCE.needsMigration(context) && !LauncherMigration.isLegacyHandoffDone(context);
    }

    /** Starts YaosHomeService when home mode is on and allowed; returns whether it was started. */
    public static boolean startYaosHome(android.content.Context context, boolean afterBoot) {
        if (!shouldKeepRunning(context)) return false;
        try {
            context.startForegroundService(new android.content.Intent(context, ru.brivotra.launcher.YaosHomeService.class).putExtra("boot", afterBoot));
            return true;
        } catch (Throwable th) {
            return false;
        }
    }

    // ---- wallpaper catalogue (WallpaperLoader)

    /** The wallpaper disk cache under cacheDir/wallpapers, 64 MiB, created once. */
    public static DiskLruCache openWallpaperCache(android.content.Context context) {
        DiskLruCache cache = WallpaperLoader.diskCacheInstance;
        if (cache == null) {
            synchronized (WallpaperLoader.class) {
                cache = WallpaperLoader.diskCacheInstance;
                if (cache == null) {
                    cache = new DiskLruCache(new java.io.File(context.getApplicationContext().getCacheDir(), "wallpapers"), 67108864L, 4);
                    WallpaperLoader.diskCacheInstance = cache;
                }
            }
        }
        return cache;
    }

    /** AppIconLoader's disk cache of rendered app icons, under cacheDir/app-icons, 16 MiB, shared by every loader. */
    public static DiskLruCache openIconCache(android.content.Context context) {
        DiskLruCache cache = AppIconLoader.sharedIconCache;
        if (cache == null) {
            synchronized (AppIconLoader.lock) {
                cache = AppIconLoader.sharedIconCache;
                if (cache == null) {
                    cache = new DiskLruCache(new java.io.File(context.getApplicationContext().getCacheDir(), "app-icons"), 16777216L, 4);
                    AppIconLoader.sharedIconCache = cache;
                }
            }
        }
        return cache;
    }

    /** AppIconLoader's disk cache of banner images, under cacheDir/app-banners, 16 MiB, shared by every loader. */
    public static DiskLruCache openLabelCache(android.content.Context context) {
        DiskLruCache cache = AppIconLoader.sharedLabelCache;
        if (cache == null) {
            synchronized (AppIconLoader.lock) {
                cache = AppIconLoader.sharedLabelCache;
                if (cache == null) {
                    cache = new DiskLruCache(new java.io.File(context.getApplicationContext().getCacheDir(), "app-banners"), 16777216L, 4);
                    AppIconLoader.sharedLabelCache = cache;
                }
            }
        }
        return cache;
    }

    /** The catalogue: one photo item per bundled image under wallpapers/ (thumbnails aside), then the items of catalog.json (the videos), read once. */
    public static List loadWallpaperCatalog(android.content.Context context) {
        ArrayList list = WallpaperLoader.cachedPhotos;
        if (list != null) return list;
        synchronized (WallpaperLoader.class) {
            if (WallpaperLoader.cachedPhotos != null) return WallpaperLoader.cachedPhotos;
            list = new ArrayList();
            String[] names;
            try {
                names = context.getAssets().list("wallpapers");
            } catch (java.io.IOException e) {
                names = null;
            }
            if (names != null) {
                java.util.Arrays.sort(names);
                java.util.Set<String> all = new java.util.HashSet<>(java.util.Arrays.asList(names));
                for (String name : names) {
                    int dot = name.lastIndexOf('.');
                    if (dot <= 0 || name.substring(0, dot).endsWith("-thumb")) continue;
                    String base = name.substring(0, dot);
                    String thumb = all.contains(base + "-thumb.webp") ? "wallpapers/" + base + "-thumb.webp" : "";
                    list.add(new MediaItem(base, base, "", "photo", "", "wallpapers/" + name, thumb, ""));
                }
            }
            try (java.io.InputStream in = context.getAssets().open("catalog.json")) {
                org.json.JSONArray items = new org.json.JSONArray(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
                for (int i = 0; i < items.length(); i++) {
                    org.json.JSONObject item = items.getJSONObject(i);
                    list.add(new MediaItem(item.getString("id"), item.getString("title"), item.getString("name"), item.getString("type"),
                            item.getString("url"), "", item.optString("thumb"), item.optString("preview")));
                }
            } catch (java.io.IOException | org.json.JSONException e) {
                // No readable catalogue file: the bundled photos alone.
            }
            WallpaperLoader.cachedPhotos = list;
            WallpaperLoader.initialized.set(true);
            return list;
        }
    }

    /** The quick-settings panel (Navigator's overlay or dialog) is on screen. */
    public static boolean isShowing(android.content.Context context) {
        return Navigator.isOverlayShowing();
    }

    /** Light trim (RedeskApp.clearLightCaches): drops the wallpaper catalogue; loadWallpaperCatalog() reads it again. */
    public static void trimCaches() {
        synchronized (WallpaperLoader.class) {
            WallpaperLoader.cachedPhotos = null;
            WallpaperLoader.initialized.set(false);
        }
    }

    /** Full release (RedeskApp.clearMemoryCaches): also the disk-cache index, the dialog backdrop and the scenes. */
    public static void releaseCaches() {
        trimCaches();
        synchronized (WallpaperLoader.class) {
            WallpaperLoader.diskCacheInstance = null;
        }
        GlassManager.cachedWallpaper = null;
        sceneBitmaps.evictAll();
    }

    /** Whether a wallpaper id names a catalogue photo bundled with the app (read from assets, no network). */
    public static boolean isLocalPhoto(String id) {
        List items = WallpaperLoader.cachedPhotos;
        if (items == null) return false;
        for (Object o : items) {
            MediaItem item = (MediaItem) o;
            if (item.id.equals(id)) return item.assetPath.length() > 0;
        }
        return false;
    }

    /**
     * The wallpaper rotation period of a wallRotation value: a number with an optional unit s, m
     * (the default), h or d; "tod" (time of day) is checked every hour; anything else ("open",
     * off, blank) gives 0, no timed rotation.
     */
    public static long intervalMillis(String rotation) {
        if (rotation == null) return 0L;
        String value = rotation.trim().toLowerCase(java.util.Locale.ROOT);
        if (value.equals("tod")) return 3600000L;
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d+)\\s*([smhd]?)").matcher(value);
        if (!m.matches()) return 0L;
        long n = Long.parseLong(m.group(1));
        switch (m.group(2)) {
            case "s": return n * 1000L;
            case "h": return n * 3600000L;
            case "d": return n * 86400000L;
            default: return n * 60000L;
        }
    }

    // ---- glass blur (GlassManager.blur): box blur over a 320x180 ARGB buffer, rows then columns

    static final int BLUR_W = 320, BLUR_H = 180, BLUR_RADIUS = 4;

    /** Horizontal box blur of every row of src into dst, edges clamped; alpha becomes opaque. */
    public static void blurRows(int[] src, int[] dst) {
        int div = BLUR_RADIUS * 2 + 1;
        for (int y = 0; y < BLUR_H; y++) {
            int row = y * BLUR_W, r = 0, g = 0, b = 0;
            for (int i = -BLUR_RADIUS; i <= BLUR_RADIUS; i++) {
                int p = src[row + Math.min(Math.max(i, 0), BLUR_W - 1)];
                r += (p >> 16) & 255; g += (p >> 8) & 255; b += p & 255;
            }
            for (int x = 0; x < BLUR_W; x++) {
                dst[row + x] = 0xFF000000 | ((r / div) << 16) | ((g / div) << 8) | (b / div);
                int out = src[row + Math.max(x - BLUR_RADIUS, 0)];
                int in = src[row + Math.min(x + BLUR_RADIUS + 1, BLUR_W - 1)];
                r += ((in >> 16) & 255) - ((out >> 16) & 255);
                g += ((in >> 8) & 255) - ((out >> 8) & 255);
                b += (in & 255) - (out & 255);
            }
        }
    }

    /** Vertical box blur of src into dst, keeping one running red, green and blue sum per column. */
    public static void blurColumns(int[] src, int[] dst, int[] sumsR, int[] sumsG, int[] sumsB) {
        int div = BLUR_RADIUS * 2 + 1;
        java.util.Arrays.fill(sumsR, 0);
        java.util.Arrays.fill(sumsG, 0);
        java.util.Arrays.fill(sumsB, 0);
        for (int i = -BLUR_RADIUS; i <= BLUR_RADIUS; i++) {
            int row = Math.min(Math.max(i, 0), BLUR_H - 1) * BLUR_W;
            for (int x = 0; x < BLUR_W; x++) {
                int p = src[row + x];
                sumsR[x] += (p >> 16) & 255; sumsG[x] += (p >> 8) & 255; sumsB[x] += p & 255;
            }
        }
        for (int y = 0; y < BLUR_H; y++) {
            int row = y * BLUR_W;
            int outRow = Math.max(y - BLUR_RADIUS, 0) * BLUR_W;
            int inRow = Math.min(y + BLUR_RADIUS + 1, BLUR_H - 1) * BLUR_W;
            for (int x = 0; x < BLUR_W; x++) {
                dst[row + x] = 0xFF000000 | ((sumsR[x] / div) << 16) | ((sumsG[x] / div) << 8) | (sumsB[x] / div);
                int out = src[outRow + x], in = src[inRow + x];
                sumsR[x] += ((in >> 16) & 255) - ((out >> 16) & 255);
                sumsG[x] += ((in >> 8) & 255) - ((out >> 8) & 255);
                sumsB[x] += (in & 255) - (out & 255);
            }
        }
    }

    // ---- card backdrops of the grid home

    /** The card backdrop that the "material" setting names; "soft", the default, for any other value. */
    public static BackdropStyle fromSettings(String material, boolean darkTheme) {
        switch (material) {
            case "none":
                return BackdropStyle.NONE;
            case "frost":
                return BackdropStyle.FROST;
            case "tint":
                return BackdropStyle.TINT;
            default:
                return BackdropStyle.SOFT;
        }
    }

    /** The card outline colour for a stroke seed (Prefs.getStrokeSeed): none, the border, or the accent for "tint". */
    public static int strokeColor(ThemeColors colors, int seed) {
        switch (seed) {
            case 0:
                return 0;
            case 3:
                return ThemeColors.withAlpha(colors.accent, 0x99);
            default:
                return colors.borderColor;
        }
    }

    /**
     * Encodes subtitle cues (TextCue) and their duration as the bytes of one sample: a Bundle with
     * the list of cue bundles under "c" and the duration under "d", marshalled through a Parcel.
     */
    public static byte[] encodeItems(ImmutableList cues, long durationUs) {
        ArrayList<android.os.Bundle> bundles = new ArrayList<>(cues.size());
        for (Object item : cues) {
            TextCue cue = (TextCue) item;
            android.os.Bundle bundle = new android.os.Bundle();
            bundle.putCharSequence("text", cue.text);
            bundle.putString("textAlignment", cue.textAlignment == null ? null : cue.textAlignment.name());
            bundle.putString("multiRowAlignment", cue.multiRowAlignment == null ? null : cue.multiRowAlignment.name());
            bundle.putParcelable("bitmap", cue.bitmap);
            bundle.putFloat("line", cue.line);
            bundle.putInt("lineType", cue.lineType);
            bundle.putInt("lineAnchor", cue.lineAnchor);
            bundle.putFloat("position", cue.position);
            bundle.putInt("positionAnchor", cue.positionAnchor);
            bundle.putInt("textSizeType", cue.textSizeType);
            bundle.putFloat("textSize", cue.textSize);
            bundle.putFloat("size", cue.size);
            bundle.putFloat("bitmapHeight", cue.bitmapHeight);
            bundle.putBoolean("windowColorSet", cue.windowColorSet);
            bundle.putInt("windowColor", cue.windowColor);
            bundle.putInt("verticalType", cue.verticalType);
            bundle.putFloat("shearDegrees", cue.shearDegrees);
            bundle.putInt("zIndex", cue.zIndex);
            bundles.add(bundle);
        }
        android.os.Bundle sample = new android.os.Bundle();
        sample.putParcelableArrayList("c", bundles);
        sample.putLong("d", durationUs);
        android.os.Parcel parcel = android.os.Parcel.obtain();
        try {
            parcel.writeBundle(sample);
            return parcel.marshall();
        } finally {
            parcel.recycle();
        }
    }

    // ---- home dialogs: the profile editor's refresh (see showDialogImage) and the app-search keypad

    /**
     * Redraws the profile editor from its shared state: the avatar preview in content (color.value,
     * the avatar key choice.value, the name, the kids flag option.enabled, scale dp wide), the name
     * as the title and the name row's value, the kids hint and the kids switch. Called after a
     * colour is chosen (ItemClickListener3), the kids switch flipped (ProfileClickListener), a new
     * name typed (TextInputCallback) or an avatar chosen.
     */
    public static void showTabContent(BooleanHolder option, android.widget.FrameLayout content, Holder name, MutableInt color, Holder choice,
                                      ru.brivotra.launcher.MainActivity activity, float scale, TextView titleView, TextView summaryView,
                                      TextView hintView, SettingsRow optionSwitch) {
        String typed = (String) name.value;
        content.removeAllViews();
        content.addView(ProfileStore.createAvatarView(activity, new LabelItem(color.value, "preview", typed, (String) choice.value, option.enabled), scale),
                new android.widget.FrameLayout.LayoutParams(-1, -1));
        titleView.setText(typed.isEmpty() ? (option.enabled ? "Дети" : "Без имени") : typed);
        summaryView.setText(typed.isEmpty() ? "Не задано" : typed);
        hintView.setText(option.enabled ? "Детский профиль: упрощённый главный экран, выход только по PIN-коду" : "");
        optionSwitch.setChecked(option.enabled);
    }

    /**
     * Builds the colour swatches of the profile editor again, one a colour of
     * ProfileStore.colorPresets, tabSize dp round, the chosen one (color.value) ringed; tabViews
     * then holds them in order. A click on a swatch chooses its colour, redraws the editor and
     * focuses the swatch again.
     */
    public static void buildTabButtons(LinearLayout tabRow, ArrayList tabViews, MutableInt color, ru.brivotra.launcher.MainActivity activity,
                                       int tabSize, boolean compact, android.widget.FrameLayout content, Holder name, Holder choice,
                                       BooleanHolder option, float scale, TextView titleView, TextView summaryView, TextView hintView,
                                       SettingsRow optionSwitch) {
        ThemeColors theme = Prefs.getThemeColors(activity);
        tabRow.removeAllViews();
        tabViews.clear();
        int size = AppStyle.dpToPx(activity, tabSize);
        for (int i = 0; i < ProfileStore.colorPresets.size(); i++) {
            Pair2 preset = (Pair2) ProfileStore.colorPresets.get(i);
            int value = (Integer) preset.second;
            boolean chosen = value == color.value;
            View swatch = new View(activity);
            swatch.setFocusable(true);
            swatch.setClickable(true);
            swatch.setContentDescription((String) preset.first);
            swatch.setBackground(Prefs.roundedBackground(activity, value, tabSize / 2f, chosen ? theme.textColor : 0, chosen ? 2.5f : 0f));
            swatch.setOnFocusChangeListener((v, focus) -> {
                v.setScaleX(focus ? 1.2f : 1f);
                v.setScaleY(focus ? 1.2f : 1f);
            });
            swatch.setOnClickListener(new ItemClickListener3(color, value, tabViews, i, content, name, choice, option, activity, scale, titleView,
                    summaryView, hintView, optionSwitch, tabRow, tabSize, compact));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMarginStart(i > 0 ? AppStyle.dpToPx(activity, compact ? 8f : 12f) : 0);
            tabRow.addView(swatch, params);
            tabViews.add(swatch);
        }
    }

    /**
     * Builds the avatar choices of the profile editor again, one chip a preset of
     * ProfileStore.avatarPresets labelled in the font label (smaller when compact), the chosen one
     * (choice.value) in the accent colour and, with highlight, on a ringed panel; items then holds
     * the chips in order. A click on a chip (BellChoiceClickListener) chooses its avatar, redraws
     * the editor and focuses the chip again.
     */
    public static void rebuildBellList(LinearLayout list, ArrayList items, Holder choice, ru.brivotra.launcher.MainActivity activity,
                                       boolean compact, ThemeColors theme, String label, boolean highlight,
                                       android.widget.FrameLayout content, Holder name, MutableInt color, BooleanHolder option,
                                       float scale, TextView titleView, TextView summaryView, TextView hintView, SettingsRow optionSwitch) {
        list.removeAllViews();
        items.clear();
        int padH = AppStyle.dpToPx(activity, compact ? 8f : 12f);
        int padV = AppStyle.dpToPx(activity, compact ? 4f : 6f);
        for (int i = 0; i < ProfileStore.avatarPresets.size(); i++) {
            Pair2 preset = (Pair2) ProfileStore.avatarPresets.get(i);
            String key = (String) preset.first;
            boolean chosen = key.equals(choice.value);
            TextView chip = AppStyle.createTextView(activity, (String) preset.second, compact ? 12f : 14f,
                    chosen ? theme.accentColor : theme.textColor, chosen ? 600 : 500, true, label);
            chip.setFocusable(true);
            chip.setClickable(true);
            chip.setPadding(padH, padV, padH, padV);
            android.graphics.drawable.Drawable rest = chosen && highlight ? Prefs.roundedBackground(activity, theme.panelColor, 14f, theme.accentColor, 1.5f) : null;
            chip.setBackground(rest);
            chip.setOnFocusChangeListener((v, focus) -> v.setBackground(focus ? Prefs.roundedBackground(activity, theme.focusFill, 14f) : rest));
            chip.setOnClickListener(new BellChoiceClickListener(choice, key, items, i, content, name, color, option, activity, scale,
                    titleView, summaryView, hintView, optionSwitch, list, compact, theme, label, highlight));
            list.addView(chip);
            items.add(chip);
        }
    }

    /**
     * Redraws the app-search keypad dialog after its text (text.value) changed, by an on-screen key
     * (KeypadKeyListener) or a remote key (TextEntryKeyListener): the text in textView (in capitals
     * on an uppercase keypad), and in resultRow up to maxResults apps of the loader's list whose
     * label holds the text, in any case (resultViews and results get their tiles and apps). A tile
     * closes the dialog and hands its app to onPick.
     */
    public static void refreshKeypad(int tileWidth, int tileHeight, int iconSize, int labelGap, int spacing, int maxResults, Activity activity,
                                     Dialog dialog, LinearLayout resultRow, TextView textView, ArrayList resultViews, ArrayList results,
                                     AppIconLoader loader, LauncherCallback onPick, Holder text, Holder state1, Holder state2, Holder state3,
                                     Holder state4, Holder state5, ThemeColors theme, boolean uppercase) {
        String typed = (String) text.value;
        textView.setText(uppercase ? typed.toUpperCase(java.util.Locale.ROOT) : typed);
        resultRow.removeAllViews();
        resultViews.clear();
        results.clear();
        String needle = typed.trim().toLowerCase(java.util.Locale.ROOT);
        if (needle.isEmpty()) {
            return;
        }
        for (Object item : loader.loadCachedApps()) {
            if (results.size() >= maxResults) {
                break;
            }
            AppEntry app = (AppEntry) item;
            if (!app.label.toLowerCase(java.util.Locale.ROOT).contains(needle)) {
                continue;
            }
            LinearLayout tile = new LinearLayout(activity);
            tile.setOrientation(LinearLayout.VERTICAL);
            tile.setGravity(Gravity.CENTER);
            tile.setFocusable(true);
            tile.setClickable(true);
            tile.setContentDescription(app.label);
            android.widget.ImageView icon = new android.widget.ImageView(activity);
            IconHelper.bindIcon(activity, app, icon, theme.textColor, loader, false, null, null, null, 480);
            tile.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));
            TextView label = AppStyle.createTextView(activity, app.label, 14f, theme.textColor, 400, true, Prefs.getString(activity, "font"));
            label.setGravity(Gravity.CENTER);
            label.setMaxLines(1);
            LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(-1, -2);
            labelParams.topMargin = labelGap;
            tile.addView(label, labelParams);
            tile.setOnFocusChangeListener((v, focus) -> v.setBackground(focus ? Prefs.roundedBackground(activity, theme.focusFill, 14f) : null));
            tile.setOnClickListener(new ActionClickListener2(dialog, onPick, app, (byte) 4));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(tileWidth, tileHeight);
            params.setMarginEnd(spacing);
            resultRow.addView(tile, params);
            resultViews.add(tile);
            results.add(app);
        }
    }

    /**
     * Builds the keys of the app-search keypad again in keypad: the Cyrillic letters when
     * cyrillic.enabled, else the Latin ones, columns keys a row, then a row of "lang", "space" and
     * "del"; each key gets a KeypadKeyListener with its own row and column (row -1 for that last
     * row, whose place moves with the number of letter rows). With refocus the key at (focusRow,
     * focusColumn) takes focus (the "lang" key that asked for the rebuild). Then the text and
     * results are redrawn.
     */
    public static void rebuildKeypad(android.widget.FrameLayout keypad, BooleanHolder cyrillic, int focusRow, int focusColumn, Activity activity,
                                     Holder state5, Holder state4, ThemeColors theme, boolean uppercase, int columns, Holder text,
                                     Holder state3, LinearLayout resultRow, TextView textView, ArrayList resultViews, ArrayList results,
                                     Holder state1, Holder state2, AppIconLoader loader, int tileWidth, int tileHeight, int iconSize,
                                     int labelGap, int spacing, Dialog dialog, LauncherCallback onPick, int maxResults, boolean refocus) {
        String[] letters = cyrillic.enabled ? SearchKeyboard.cyrillicLower : SearchKeyboard.latinLower;
        ArrayList<String[]> keyRows = new ArrayList<>();
        for (int start = 0; start < letters.length; start += Math.max(1, columns)) {
            keyRows.add(java.util.Arrays.copyOfRange(letters, start, Math.min(start + Math.max(1, columns), letters.length)));
        }
        keyRows.add(new String[]{"lang", "space", "del"});
        keypad.removeAllViews();
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        int keyGap = AppStyle.dpToPx(activity, 4f);
        View focusKey = null;
        for (int r = 0; r < keyRows.size(); r++) {
            LinearLayout row = new LinearLayout(activity);
            row.setGravity(Gravity.CENTER);
            String[] keys = keyRows.get(r);
            for (int c = 0; c < keys.length; c++) {
                String key = keys[c];
                boolean control = r == keyRows.size() - 1;
                int rowIndex = control ? -1 : r;
                String label = !control ? (uppercase ? key.toUpperCase(java.util.Locale.ROOT) : key)
                        : key.equals("lang") ? (cyrillic.enabled ? "EN" : "RU") : key.equals("space") ? "Пробел" : "⌫";
                TextView button = SearchKeyboard.createKey(activity, label, control, false, null);
                button.setOnClickListener(new KeypadKeyListener(key, cyrillic, text, keypad, rowIndex, c, activity, state5, state4, theme, uppercase,
                        columns, state3, resultRow, textView, resultViews, results, state1, state2, loader, tileWidth, tileHeight,
                        iconSize, labelGap, spacing, dialog, onPick, maxResults));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
                params.setMargins(keyGap, keyGap, keyGap, keyGap);
                row.addView(button, params);
                if (rowIndex == focusRow && c == focusColumn) {
                    focusKey = button;
                }
            }
            column.addView(row);
        }
        keypad.addView(column);
        if (refocus && focusKey != null) {
            focusKey.requestFocus();
        }
        refreshKeypad(tileWidth, tileHeight, iconSize, labelGap, spacing, maxResults, activity, dialog, resultRow, textView, resultViews,
                results, loader, onPick, text, state1, state2, state3, state4, state5, theme, uppercase);
    }

    // ---- the now-playing dialog

    /**
     * The player of the home's music card: the track, the buttons for the playing app (previous,
     * play/pause, next and open go through ActionClickListener to ByteKey.sendAction or the app's
     * launch; "lyrics" flips "musicLyrics") and the lyrics, fetched for the track at once and drawn
     * by renderPlayer when they come. The rewind and fast-forward keys seek in the app.
     */
    public static Dialog showPlayerDialog(Activity activity, PlayerSession session) {
        ThemeColors theme = Prefs.getThemeColors(activity);
        String font = Prefs.getString(activity, "font");
        boolean glass = Prefs.isGlassEnabled(activity);
        Dialog dialog = new Dialog(activity, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
        LinearLayout column = panelColumn(activity, theme, AppStyle.dpToPx(activity, 28f));
        column.addView(AppStyle.createTextView(activity, session.title, 22f, theme.textColor, 600, true, font));
        column.addView(AppStyle.createTextView(activity, session.secondaryText, 15f, theme.secondaryColor, 400, false, font));
        LinearLayout buttons = new LinearLayout(activity);
        buttons.setGravity(Gravity.CENTER);
        column.addView(buttons);
        android.widget.FrameLayout frame = new android.widget.FrameLayout(activity);
        LinearLayout lyricsColumn = new LinearLayout(activity);
        lyricsColumn.setOrientation(LinearLayout.VERTICAL);
        TextView status = AppStyle.createTextView(activity, "", 17f, theme.secondaryColor, 400, false, font);
        status.setGravity(Gravity.CENTER_HORIZONTAL);
        lyricsColumn.addView(status, new LinearLayout.LayoutParams(-1, -2));
        ScrollContainer fades = new ScrollContainer(24f, activity, false);
        android.widget.ScrollView scroll = new android.widget.ScrollView(activity);
        LinearLayout lines = new LinearLayout(activity);
        lines.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(lines, new android.widget.FrameLayout.LayoutParams(-1, -2));
        fades.addView(scroll, new android.widget.FrameLayout.LayoutParams(-1, AppStyle.dpToPx(activity, 260f)));
        fades.attachTo(scroll);
        lyricsColumn.addView(fades, new LinearLayout.LayoutParams(-1, -2));
        frame.addView(lyricsColumn, new android.widget.FrameLayout.LayoutParams(-1, -2));
        LinearLayout.LayoutParams frameParams = new LinearLayout.LayoutParams(AppStyle.dpToPx(activity, 520f), -2);
        frameParams.topMargin = AppStyle.dpToPx(activity, 14f);
        column.addView(frame, frameParams);

        ArrayList items = new ArrayList();
        ArrayList itemViews = new ArrayList();
        ArrayList entries = new ArrayList();
        BooleanHolder lyricsState = new BooleanHolder();
        lyricsState.enabled = Prefs.getBoolean(activity, "musicLyrics", true);
        BooleanHolder timed = new BooleanHolder();
        MutableInt highlighted = new MutableInt();
        Holder lyricsHolder = new Holder();
        Holder packageHolder = new Holder();
        packageHolder.value = session.appKey;
        int maxItems = 200;
        String[][] actions = {{"prev", "⏮"}, {"pause", "⏯"}, {"next", "⏭"}, {"open", "Открыть"}, {"lyrics", "Текст"}};
        for (String[] action : actions) {
            TextView button = accountButton(activity, action[1], theme, font);
            button.setTag(action[0]);
            button.setOnClickListener(new ActionClickListener(maxItems, activity, dialog, frame, lines, buttons, scroll, status, action[0],
                    items, itemViews, entries, fades, lyricsState, timed, highlighted, lyricsHolder, packageHolder, glass));
            buttons.addView(button);
        }
        renderPlayer(lyricsHolder, highlighted, timed, lines, items, itemViews, fades, lyricsState, status, buttons, activity, maxItems,
                scroll, entries, frame, glass, null);
        dialog.setContentView(column);
        dialog.setOnKeyListener(new SeekKeyListener(activity, packageHolder));
        dialog.show();

        // The lyrics of the track: a cached result answers at once, else the callback waits for the
        // one fetch (UiTask kind 2) of this track; translated into the device language with
        // "musicTranslate" on.
        int duration = 0;
        for (Object item : ru.brivotra.launcher.NowPlayingService.sessions) {
            android.media.session.MediaController controller = (android.media.session.MediaController) item;
            if (controller.getPackageName().equals(session.appKey) && controller.getMetadata() != null) {
                duration = (int) (controller.getMetadata().getLong(android.media.MediaMetadata.METADATA_KEY_DURATION) / 1000);
                break;
            }
        }
        String language = Prefs.getBoolean(activity, "musicTranslate", false) ? java.util.Locale.getDefault().getLanguage() : "";
        ResultCallback2 onLyrics = value -> {
            if (dialog.isShowing()) {
                renderPlayer(lyricsHolder, highlighted, timed, lines, items, itemViews, fades, lyricsState, status, buttons, activity, maxItems,
                        scroll, entries, frame, glass, (LoadResult) value);
            }
            return Unit.INSTANCE;
        };
        String key = session.artist + "\n" + session.title + "\n" + session.album + "\n" + duration;
        LoadResult cached;
        boolean first = false;
        synchronized (LyricsFetcher.smallCache) {
            cached = (LoadResult) LyricsFetcher.smallCache.get(key);
            if (cached == null) {
                List waiting = (List) LyricsFetcher.cache.get(key);
                if (waiting == null) {
                    first = true;
                    waiting = new ArrayList();
                    LyricsFetcher.cache.put(key, waiting);
                }
                waiting.add(new Pair2(language, onLyrics));
            }
        }
        if (cached != null) {
            LyricsFetcher.requestLyrics(cached, language, onLyrics);
        } else if (first) {
            LyricsFetcher.executor.execute(new UiTask(duration, session.artist, session.title, session.album, key));
        }
        return dialog;
    }

    /**
     * Draws the lyrics part of the now-playing dialog from result, which lyricsHolder keeps for the
     * "lyrics" button (the child of buttonContainer tagged "lyrics", shown activated while lyrics
     * are on). With lyrics off (lyricsState) the lyrics frame is hidden. Else titleView tells the
     * state ("Поиск текста…" while result is null, an instrumental, no text found) and listContainer
     * gets one row a line, at most maxItems: the timed lines (items; hostState says they are timed)
     * or else the lines of the plain text (entries). itemViews holds the rows, playerState (the
     * highlighted line) starts again at -1, and the scroll returns to the top with its fades set.
     */
    public static void renderPlayer(Holder lyricsHolder, MutableInt playerState, BooleanHolder hostState, LinearLayout listContainer,
                                    ArrayList items, ArrayList itemViews, ScrollContainer fadeContainer, BooleanHolder lyricsState,
                                    TextView titleView, LinearLayout buttonContainer, Activity activity, int maxItems,
                                    android.widget.ScrollView scrollView, ArrayList entries, android.widget.FrameLayout frame,
                                    boolean glass, LoadResult result) {
        lyricsHolder.value = result;
        listContainer.removeAllViews();
        items.clear();
        itemViews.clear();
        entries.clear();
        playerState.value = -1;
        hostState.enabled = false;
        boolean show = lyricsState.enabled;
        for (int i = 0; i < buttonContainer.getChildCount(); i++) {
            View button = buttonContainer.getChildAt(i);
            if ("lyrics".equals(button.getTag())) {
                button.setActivated(show);
            }
        }
        frame.setVisibility(show ? View.VISIBLE : View.GONE);
        if (!show) {
            return;
        }
        ThemeColors theme = Prefs.getThemeColors(activity);
        frame.setBackground(itemBackground(activity, glass, theme, false));
        String status;
        if (result == null) {
            status = "Поиск текста…";
        } else if ("instrumental".equals(result.status)) {
            status = "Инструментальная композиция";
        } else if ("ok".equals(result.status) && !result.lines.isEmpty()) {
            hostState.enabled = true;
            for (int i = 0; i < result.lines.size() && i < maxItems; i++) {
                items.add(result.lines.get(i));
            }
            status = "";
        } else if ("ok".equals(result.status) && !StringUtils.isBlank(result.plainText)) {
            for (String line : StringUtils.split(result.plainText, "\n")) {
                if (entries.size() >= maxItems) {
                    break;
                }
                entries.add(line.trim());
            }
            status = "";
        } else {
            status = "Текст не найден";
        }
        titleView.setText(status);
        titleView.setVisibility(status.isEmpty() ? View.GONE : View.VISIBLE);
        String font = Prefs.getString(activity, "font");
        int gap = AppStyle.dpToPx(activity, 6f);
        int count = hostState.enabled ? items.size() : entries.size();
        for (int i = 0; i < count; i++) {
            String text = hostState.enabled ? ((LyricLine) items.get(i)).text : (String) entries.get(i);
            // A timed pause has no text; it keeps its row as a note sign.
            TextView row = AppStyle.createTextView(activity, text.isEmpty() ? "♪" : text, 20f, theme.secondaryColor, 500, false, font);
            row.setGravity(Gravity.CENTER_HORIZONTAL);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
            params.bottomMargin = gap;
            listContainer.addView(row, params);
            itemViews.add(row);
        }
        scrollView.scrollTo(0, 0);
        ScrollContainer.updateFadeVisibility(scrollView, fadeContainer, AppStyle.dpToPx(activity, 10f));
    }
}
