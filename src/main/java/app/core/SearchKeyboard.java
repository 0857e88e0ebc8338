/*
 * Builds and shows a modal on-screen keyboard dialog for entering a search title or, when a
 * validation pattern is given, a masked code. showSearchDialog assembles a heading, an input field
 * with an optional voice button, a three-row grid of character keys and a bottom row of control
 * keys. The keys do not own their labels. Shared Holder and MutableInt objects carry the layout
 * mode, the shift state and a label array, and updateKeys re-maps one of the static character sets
 * onto the fixed key views whenever those change. A text watcher re-runs updateSearchButton on
 * every edit, so the confirm key is enabled only while the trimmed text is acceptable.
 */
package app.core;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;
import java.util.NoSuchElementException;

public final class SearchKeyboard {
    /**
     * Shared by every dialog for the entrance slide; it is stateless, so one instance serves all
     * animations.
     */
    public static final DecelerateInterpolator interpolator = new DecelerateInterpolator();
    /**
     * Each character set is stored as one-character strings, one per key, in key order; the static
     * block below fills them.
     */
    public static final String[] cyrillicLower;
    public static final String[] cyrillicUpper;
    public static final String[] latinLower;
    public static final String[] latinUpper;
    public static final String[] numberSymbols;
    public static final String[] latinAndDigits;
    public static final String[] latinAndDigitsUpper;

    /**
     * Weights for the six bottom-row buttons, indexed by their position in the bottom-row loop.
     * The index advances even for buttons skipped in code-entry mode, so each remaining button
     * keeps its own weight rather than shifting to a neighbour's.
     */
    public static final float[] KEY_ROW_WEIGHTS = new float[]{
            0.65f,
            0.75f,
            0.75f,
            1.35f,
            1.15f,
            1.25f,
    };

    static {
        // Splits each literal into single characters, giving 33 Cyrillic, 26 Latin, 20 symbol and
        // 38 Latin-and-digit keys.
        String cyrillicLowerLetters = "абвгдеёжзийклмнопрстуфхцчшщъыьэюя";
        ArrayList<String> cyrillicLowerList = new ArrayList<>(cyrillicLowerLetters.length());
        for (int index = 0; index < cyrillicLowerLetters.length(); index++) {
            cyrillicLowerList.add(String.valueOf(cyrillicLowerLetters.charAt(index)));
        }
        cyrillicLower = cyrillicLowerList.toArray(new String[0]);

        String cyrillicUpperLetters = "АБВГДЕЁЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯ";
        ArrayList<String> cyrillicUpperList = new ArrayList<>(cyrillicUpperLetters.length());
        for (int index = 0; index < cyrillicUpperLetters.length(); index++) {
            cyrillicUpperList.add(String.valueOf(cyrillicUpperLetters.charAt(index)));
        }
        cyrillicUpper = cyrillicUpperList.toArray(new String[0]);

        String latinLowerLetters = "abcdefghijklmnopqrstuvwxyz";
        ArrayList<String> latinLowerList = new ArrayList<>(latinLowerLetters.length());
        for (int index = 0; index < latinLowerLetters.length(); index++) {
            latinLowerList.add(String.valueOf(latinLowerLetters.charAt(index)));
        }
        latinLower = latinLowerList.toArray(new String[0]);

        String latinUpperLetters = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        ArrayList<String> latinUpperList = new ArrayList<>(latinUpperLetters.length());
        for (int index = 0; index < latinUpperLetters.length(); index++) {
            latinUpperList.add(String.valueOf(latinUpperLetters.charAt(index)));
        }
        latinUpper = latinUpperList.toArray(new String[0]);

        String numberLetters = "1234567890-.:/!?@+()";
        ArrayList<String> numberList = new ArrayList<>(numberLetters.length());
        for (int index = 0; index < numberLetters.length(); index++) {
            numberList.add(String.valueOf(numberLetters.charAt(index)));
        }
        numberSymbols = numberList.toArray(new String[0]);

        String latinAndDigitLetters = "abcdefghijklmnopqrstuvwxyz1234567890-_";
        ArrayList<String> latinAndDigitsList = new ArrayList<>(latinAndDigitLetters.length());
        for (int index = 0; index < latinAndDigitLetters.length(); index++) {
            latinAndDigitsList.add(String.valueOf(latinAndDigitLetters.charAt(index)));
        }
        latinAndDigits = latinAndDigitsList.toArray(new String[0]);

        // The upper-case variant is derived rather than typed out. Locale.ROOT avoids
        // locale-specific case rules, and digits, '-' and '_' map to themselves, so both arrays
        // keep the same 38-key layout.
        ArrayList<String> latinAndDigitsUpperList = new ArrayList<>(latinAndDigits.length);
        for (int index = 0; index < latinAndDigits.length; index++) {
            latinAndDigitsUpperList.add(latinAndDigits[index].toUpperCase(Locale.ROOT));
        }
        latinAndDigitsUpper = latinAndDigitsUpperList.toArray(new String[0]);
    }

    public static SearchDialog showSearchDialog(
            Activity activity,
            String title,
            String initialText,
            int maxLength,
            String buttonText,
            ResultCallback2 layoutModifier,
            ResultCallback2 callback,
            LauncherCallback voiceLauncher,
            PatternWrapper numericMode,
            int mask
    ) {
        // Each set bit in mask overrides one argument: 4 clears the initial text, 16 replaces the
        // button label, 32 drops the layout modifier, 128 drops the voice launcher and 256 drops
        // the validation pattern.
        if ((mask & 4) != 0) {
            initialText = "";
        }
        if ((mask & 16) != 0) {
            buttonText = "Готово";
        }
        if ((mask & 32) != 0) {
            layoutModifier = null;
        }
        ResultCallback2 modifyLayout = layoutModifier;
        if ((mask & 128) != 0) {
            voiceLauncher = null;
        }
        PatternWrapper validationRegex = numericMode;
        if ((mask & 256) != 0) {
            validationRegex = null;
        }
        // Code-entry mode is on whenever a pattern survives the mask. It switches the grid to 13
        // columns over the Latin-and-digit set, masks the text and leaves out the language and
        // symbol switches.
        final boolean phoneMode = validationRegex != null;

        final SearchDialog dialog = new SearchDialog(activity, phoneMode);
        dialog.setOwnerActivity(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackground(AppStyle.createRoundedDrawable(activity, ThemeColors.darkPalette.panelColor, 24.0f));
        root.setPadding(dp(activity, 28), dp(activity, 24), dp(activity, 28), dp(activity, 24));
        root.setClipChildren(false);
        root.setClipToPadding(false);

        TextView heading = AppStyle.createTextViewDefaults(activity, title, 28.0f, 0, 500, true, null, 72);
        LinearLayout.LayoutParams headingParams = new LinearLayout.LayoutParams(-1, -2);
        headingParams.bottomMargin = dp(activity, 16);
        root.addView(heading, headingParams);

        EditText input = new EditText(activity);
        input.setId(View.generateViewId());
        input.setText(initialText);
        input.setSelection(input.length());
        input.setTextColor(-1);
        input.setTextSize(24.0f);
        input.setTypeface(AppStyle.loadTypeface(500, activity, "manrope"));
        String hint;
        if (phoneMode) {
            hint = "Код с телефона";
        } else {
            // Outside code-entry mode, the hint depends only on whether the title contains the
            // search word.
            hint = StringUtils.contains(title, "Поиск", false) ? "Фильм или сериал" : "Название";
        }
        input.setHint(hint);
        input.setHintTextColor(ThemeColors.darkPalette.mutedColor);
        input.setSingleLine(true);
        // The system soft keyboard is suppressed, so the keys built below and the voice button are
        // the only input paths.
        input.setShowSoftInputOnFocus(false);
        input.setLongClickable(false);

        // In code-entry mode, the typed code is not saved with view state, is excluded from
        // autofill and is drawn as password dots.
        if (phoneMode) {
            input.setSaveEnabled(false);
            input.setImportantForAutofill(2);
            input.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

        input.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(maxLength),
        });
        input.setBackground(AppStyle.createRoundedDrawable(activity, 1140850688, 27.0f));
        input.setForeground(new GradientBorderDrawable(27.0f, activity, false));
        // The wider left padding clears the 46dp voice button plus its 4dp margin, so text never
        // runs under the button.
        input.setPadding(dp(activity, voiceLauncher != null ? 64 : 16), 0, dp(activity, 16), 0);

        // setTextCursorDrawable is only available from API 29; older devices keep the default
        // cursor.
        if (Build.VERSION.SDK_INT >= 29) {
            GradientDrawable cursorDrawable = AppStyle.createRoundedDrawable(activity, AppStyle.colorScheme.accentColor, 0.0f);
            cursorDrawable.setSize(dp(activity, 2), dp(activity, 28));
            input.setTextCursorDrawable(cursorDrawable);
        }

        input.setContentDescription(title);
        // The dialog keeps the field so that code working with the dialog can reach the text being
        // edited.
        dialog.editor = input;

        FrameLayout inputContainer = new FrameLayout(activity);
        inputContainer.setClipChildren(false);
        inputContainer.addView(input, new FrameLayout.LayoutParams(-1, -1));

        String voiceDescription;
        if (voiceLauncher != null) {
            VoiceIcon voiceIconDrawable = new VoiceIcon(activity);
            GradientDrawable voiceButtonBg = AppStyle.createRoundedDrawable(activity, ThemeColors.darkPalette.focusedBackground, 23.0f);

            FrameLayout voiceButton = new FrameLayout(activity);
            voiceButton.setId(View.generateViewId());
            voiceButton.setFocusable(true);
            voiceButton.setClickable(true);
            voiceButton.setSoundEffectsEnabled(false);

            voiceDescription = "Голосовой поиск";
            voiceButton.setContentDescription(voiceDescription);
            voiceButton.addView(voiceIconDrawable, new FrameLayout.LayoutParams(dp(activity, 24), dp(activity, 24), 17));
            voiceButton.setOnFocusChangeListener(new FocusListener(voiceButton, voiceButtonBg, voiceIconDrawable));
            voiceButton.setOnClickListener(new ClickHandler(voiceLauncher, input, (byte) 19));

            FrameLayout.LayoutParams voiceButtonParams = new FrameLayout.LayoutParams(dp(activity, 46), dp(activity, 46), 8388627);
            voiceButtonParams.leftMargin = dp(activity, 4);
            inputContainer.addView(voiceButton, voiceButtonParams);

            // Links D-pad focus so that moving left from the field reaches the voice button and
            // moving right returns to the field.
            input.setNextFocusLeftId(voiceButton.getId());
            voiceButton.setNextFocusRightId(input.getId());
        }

        LinearLayout.LayoutParams inputContainerParams = new LinearLayout.LayoutParams(-1, dp(activity, 54));
        inputContainerParams.bottomMargin = dp(activity, 18);
        root.addView(inputContainer, inputContainerParams);

        LinearLayout keyboardColumn = new LinearLayout(activity);
        keyboardColumn.setOrientation(LinearLayout.VERTICAL);
        keyboardColumn.setClipChildren(false);
        keyboardColumn.setClipToPadding(false);
        root.addView(keyboardColumn, new LinearLayout.LayoutParams(-1, -2));

        // These holders are the state shared by all key listeners: the layout starts Cyrillic
        // ("ru"), and the shift starts at 1 (single shift) only when the field is empty outside
        // code-entry mode, so the first typed letter comes out upper case.
        Holder layoutMode = new Holder(0);
        layoutMode.value = "ru";
        Holder numericBtnHolder = new Holder(0);
        numericBtnHolder.value = "ru";
        MutableInt shiftState = new MutableInt(0);
        shiftState.value = (phoneMode || initialText.length() > 0) ? 0 : 1;

        // Three rows fit every set. 33 Cyrillic or 26 Latin letters need 3 rows of 11, 20 symbols
        // need 2, and 38 code characters need 3 rows of 13.
        final int rowSize = phoneMode ? 13 : 11;
        final int rowCount = 3;

        LinearLayout[] rowViews = new LinearLayout[rowCount];
        for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
            LinearLayout row = new LinearLayout(activity);
            row.setClipChildren(false);
            row.setClipToPadding(false);
            rowViews[rowIndex] = row;
        }
        // Holds the current label of every key slot. Each KeyPressListener reads its own index
        // here, so relabelling never requires new listeners; empty strings mark unused slots.
        String[] labelsSlot = new String[rowCount * rowSize];
        for (int clearIndex = 0; clearIndex < labelsSlot.length; clearIndex++) {
            labelsSlot[clearIndex] = "";
        }

        Holder shiftButtonHolder = new Holder(0);
        Holder keysHolder = new Holder(0);
        TextView[] keyViews = new TextView[rowCount * rowSize];
        for (int keyIndex = 0; keyIndex < keyViews.length; keyIndex++) {
            // All 33 or 39 keys are created once up front and only relabelled later. Passing 12 in
            // the mask makes them the small key style.
            keyViews[keyIndex] = createKeyDefault(activity, "", new KeyPressListener(labelsSlot, keyIndex, input, shiftState, layoutMode, keysHolder), 12);
        }

        int keyHeight = dp(activity, 44);
        int keyGap = dp(activity, 8);
        int rowGap = dp(activity, 10);

        for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
            LinearLayout row = rowViews[rowIndex];
            for (int col = 0; col < rowSize; col++) {
                TextView key = keyViews[(rowIndex * rowSize) + col];
                // Zero width with weight 1 splits each row evenly among its keys, including
                // invisible ones, so key widths stay constant across layouts.
                LinearLayout.LayoutParams keyParams = new LinearLayout.LayoutParams(0, keyHeight, 1.0f);
                keyParams.setMarginEnd(keyGap);
                row.addView(key, keyParams);
            }
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(-1, -2);
            rowParams.bottomMargin = rowGap;
            keyboardColumn.addView(row, rowParams);
        }

        // keysHolder is filled only now, after the key listeners that capture it were built, and
        // it must be set before any key can be pressed.
        keysHolder.value = new KeyRowsBuilder(shiftState, phoneMode, layoutMode, rowSize, rowViews, keyViews, labelsSlot, shiftButtonHolder);
        LinearLayout bottomSection = new LinearLayout(activity);
        bottomSection.setClipChildren(false);
        bottomSection.setClipToPadding(false);

        TextView leftModeButton = createKeyDefault(activity, "⇧", new ModeSwitchListener(layoutMode, numericBtnHolder, shiftState, phoneMode, rowSize, rowViews, keyViews, labelsSlot, shiftButtonHolder, (byte) 0), 8);
        // The shift button is stored before the first updateKeys call; until then updateKeys
        // returns early and leaves the shift label unset.
        shiftButtonHolder.value = leftModeButton;
        Holder languageToggle = new Holder(0);
        languageToggle.value = createKeyDefault(activity, "ABC", new LanguageSwitchListener(numericBtnHolder, layoutMode, languageToggle, shiftState, phoneMode, rowSize, rowViews, keyViews, labelsSlot, shiftButtonHolder), 8);
        TextView symbolSwitch = createKeyDefault(activity, "123", new ModeSwitchListener(layoutMode, numericBtnHolder, shiftState, phoneMode, rowSize, rowViews, keyViews, labelsSlot, shiftButtonHolder, (byte) 1), 8);
        Holder spacebarHolder = new Holder(0);
        // The space key's listener captures its own holder, so the holder is filled after the key
        // exists. In code-entry mode this key is labelled as a show action instead of a space.
        spacebarHolder.value = createKeyDefault(activity, phoneMode ? "Показать" : "Пробел", new DeferredAction2(phoneMode, input, spacebarHolder, (byte) 4), 8);
        TextView eraseButton = createKeyDefault(activity, "Стереть", new ModeSwitchListener(input, phoneMode, shiftState, layoutMode, rowSize, rowViews, keyViews, labelsSlot, shiftButtonHolder), 8);
        SearchDialog searchDialog = dialog;
        // The confirm key is the only large key with success styling: accent focus colour and no
        // border foreground.
        TextView confirmButton = createKey(activity, buttonText, true, true, new SearchActionListener(input, searchDialog, callback, maxLength, validationRegex));

        // First render: puts the starting character set onto the blank keys and sets the shift
        // label.
        updateKeys(shiftState, phoneMode, layoutMode, rowSize, rowViews, keyViews, labelsSlot, shiftButtonHolder);

        TextView languageButton = (TextView) languageToggle.value;
        TextView[] bottomButtons = new TextView[]{
                leftModeButton,
                languageButton,
                symbolSwitch,
                (TextView) spacebarHolder.value,
                eraseButton,
                confirmButton,
        };
        // In phone mode the language and symbol switches are left out, but the weights keep their slots
        int buttonIndex = 0;
        for (Object item : CollectionUtils2.asList(bottomButtons)) {
            TextView child = (TextView) item;
            if (!(phoneMode
                    && (child == languageButton || child == symbolSwitch))) {
                LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(0, dp(activity, 46), KEY_ROW_WEIGHTS[buttonIndex]);
                // The last button, index 5 (confirm), gets no trailing margin so the row ends
                // flush with the panel padding.
                childParams.setMarginEnd(buttonIndex == 5 ? 0 : dp(activity, 10));
                bottomSection.addView(child, childParams);
            }
            buttonIndex++;
        }

        input.addTextChangedListener(new SearchTextWatcher(input, confirmButton, validationRegex));
        // Runs once by hand because the watcher only fires on later edits; this sets the button
        // state for the initial text.
        updateSearchButton(input, confirmButton, validationRegex);

        LinearLayout.LayoutParams bottomParams = new LinearLayout.LayoutParams(-1, -2);
        bottomParams.topMargin = dp(activity, 12);
        root.addView(bottomSection, bottomParams);
        // The caller's modifier sees the fully built tree before it is attached to the dialog.
        if (modifyLayout != null) {
            modifyLayout.accept(root);
        }
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        // getWindow may return null, so all window setup is skipped in that case.
        if (window != null) {
            if (phoneMode) {
                // In code-entry mode the window is marked secure, which keeps its contents out of
                // screenshots and screen recordings.
                window.addFlags(8192);
            }
            // A transparent window background lets the rounded panel drawable define the visible
            // shape, with a light dim behind it.
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setDimAmount(0.24f);
            window.addFlags(2);
            window.setWindowAnimations(0);
            window.getDecorView().setSystemUiVisibility(4102);
        }
        dialog.show();
        Window shownWindow = dialog.getWindow();
        if (shownWindow != null) {
            // The width is fixed at 740dp with wrapped height, applied after show() on the shown
            // window.
            shownWindow.setLayout(dp(activity, 740), -2);
        }
        // With existing text, focus starts on confirm so one press submits; otherwise it starts on
        // the first character key.
        if (!StringUtils.isBlank(initialText)) {
            confirmButton.requestFocus();
        } else {
            if (keyViews.length == 0) {
                throw new NoSuchElementException("Array is empty.");
            }
            keyViews[0].requestFocus();
        }

        // The panel slides up 10dp over 160ms, and only when animations are enabled.
        if (AppStyle.isMotionEnabled(activity)) {
            root.setTranslationY(dp(activity, 10));
            root.animate().translationY(0.0f).setDuration(160L).setInterpolator(interpolator).start();
        }

        return dialog;
    }

    public static final void updateKeys(
            MutableInt shiftState,
            boolean numeric,
            Holder layoutMode,
            int rowSize,
            LinearLayout[] rowViews,
            TextView[] keyViews,
            String[] labelsSlot,
            Holder modeButton
    ) {
        // Picks the character set. Code-entry mode overrides the layout, "en" gives Latin,
        // "number" gives symbols regardless of shift, and any other value gives Cyrillic.
        String[] dataSet;
        boolean uppercase = shiftState.value != 0;
        if (numeric) {
            dataSet = uppercase ? latinAndDigitsUpper : latinAndDigits;
        } else if (StringUtils2.sameText(layoutMode.value, "en")) {
            dataSet = uppercase ? latinUpper : latinLower;
        } else if (StringUtils2.sameText(layoutMode.value, "number")) {
            dataSet = numberSymbols;
        } else {
            dataSet = uppercase ? cyrillicUpper : cyrillicLower;
        }

        // Ceiling division. For example, 20 symbols with rowSize 11 gives (20 + 10) / 11 = 2, so
        // the third row is hidden; 33 Cyrillic letters give 43 / 11 = 3.
        int requiredRows = (dataSet.length + rowSize - 1) / rowSize;
        for (int rowIndex = 0; rowIndex < rowViews.length; rowIndex++) {
            LinearLayout row = rowViews[rowIndex];
            row.setVisibility(rowIndex < requiredRows ? 0 : 8);
        }

        // Slots past the end of the set are made invisible, which keeps their space, and are made
        // unfocusable and unclickable so D-pad navigation skips them. Their label slot is emptied
        // too. Every setter is guarded so unchanged keys trigger no redundant layout or redraw.
        for (int keyIndex = 0; keyIndex < keyViews.length; keyIndex++) {
            TextView key = keyViews[keyIndex];
            if (keyIndex < dataSet.length) {
                String label = dataSet[keyIndex];
                labelsSlot[keyIndex] = label;
                if (!StringUtils2.sameText(key.getText(), label)) {
                    key.setText(label);
                }
                if (key.getVisibility() != 0) {
                    key.setVisibility(0);
                }
                if (!key.isFocusable()) {
                    key.setFocusable(true);
                }
                if (!key.isFocusableInTouchMode()) {
                    key.setFocusableInTouchMode(true);
                }
                if (!key.isClickable()) {
                    key.setClickable(true);
                }
            } else {
                labelsSlot[keyIndex] = "";
                if (key.getText().length() > 0) {
                    key.setText("");
                }
                if (key.getVisibility() != 4) {
                    key.setVisibility(4);
                }
                if (key.isFocusable()) {
                    key.setFocusable(false);
                }
                if (key.isFocusableInTouchMode()) {
                    key.setFocusableInTouchMode(false);
                }
                if (key.isClickable()) {
                    key.setClickable(false);
                }
                // Clears any running animation, focus background and scale left on a key that was
                // highlighted when it became unused.
                key.animate().cancel();
                key.setBackground(null);
                key.setScaleX(1.0f);
                key.setScaleY(1.0f);
            }
        }

        TextView shiftButton = (TextView) modeButton.value;
        // Returns here when called before the shift button exists; the keys are still updated
        // above.
        if (shiftButton == null) {
            return;
        }
        // Shift state: 1 = single shift, 2 = caps lock, otherwise lowercase
        String shiftText;
        if (shiftState.value == 1) {
            shiftText = "⇧";
        } else if (shiftState.value == 2) {
            shiftText = "⇪";
        } else {
            shiftText = numeric ? "ABC" : "абв";
        }
        shiftButton.setText(shiftText);
        // The shift key is dimmed in the symbol layout because shift has no effect on
        // numberSymbols.
        shiftButton.setAlpha(StringUtils2.sameText(layoutMode.value, "number") ? 0.45f : 1.0f);
    }

    public static final TextView createKey(Activity activity, String label, boolean large, boolean success, ValueProvider onClick) {
        // Large keys (the bottom row) get radius 23 and 16sp text, while small character keys get
        // radius 11 and 21sp text.
        float radius = large ? 23.0f : 11.0f;
        GradientDrawable normal = AppStyle.createRoundedDrawable(activity, ThemeColors.darkPalette.focusedBackground, radius);
        // The second drawable depends on the style. Success keys use the accent colour, other
        // large keys use a fixed colour, and small keys get none, leaving them without a
        // background in that state.
        GradientDrawable focus = success
                ? AppStyle.createRoundedDrawable(activity, AppStyle.colorScheme.accentColor, radius)
                : large
                ? AppStyle.createRoundedDrawable(activity, 419430399, radius)
                : null;
        // Only large non-success keys get the gradient border drawable as a foreground.
        GradientBorderDrawable pressed = large && !success ? new GradientBorderDrawable(23.0f, activity, false) : null;

        TextView key = AppStyle.createTextViewDefaults(
                activity,
                label,
                large ? 16.0f : 21.0f,
                0,
                large ? 500 : 400,
                true,
                null,
                72
        );
        key.setId(View.generateViewId());
        key.setGravity(17);
        key.setFocusable(true);
        key.setFocusableInTouchMode(true);
        key.setClickable(true);
        if (AppStyle.areSoundsEnabled(activity)) {
            key.setSoundEffectsEnabled(false);
        }

        // Applies the starting style with the last flag false, which gives the second drawable as
        // background, the border foreground, and white text on keys without success styling.
        applyKeyStyle(key, normal, focus, success, pressed, false);

        key.setOnClickListener(new KeyClickListener(onClick, (byte) 11));
        key.setOnKeyListener(new KeyHandler(key, activity));
        key.setOnFocusChangeListener(new FocusHighlighter4(key, normal, focus, success, pressed, activity));

        return key;
    }

    public static TextView createKeyDefault(Activity activity, String label, ValueProvider onClick, int mask) {
        // Bit 4 of mask selects the small style: the character keys pass 12 (bit set) and come out
        // small, while bottom-row keys pass 8 (bit clear) and come out large.
        return createKey(activity, label, (mask & 4) == 0, false, onClick);
    }

    public static final void setKeyScale(TextView view, Activity activity, float scale) {
        // Cancelling first lets the newest target scale win over any animation still running.
        // Without animations the scale jumps straight to the target.
        view.animate().cancel();
        if (AppStyle.isMotionEnabled(activity)) {
            view.animate().scaleX(scale).scaleY(scale).setDuration(100L).start();
            return;
        }
        view.setScaleX(scale);
        view.setScaleY(scale);
    }

    public static final void applyKeyStyle(TextView key, GradientDrawable normal, GradientDrawable focused, boolean success, GradientBorderDrawable pressed, boolean selected) {
        // When the flag is true, the key gets the first drawable, dark surface-coloured text and
        // no foreground; when false, it gets the second drawable, the border foreground and white
        // text unless it is a success key.
        GradientDrawable background = selected ? normal : focused;
        key.setBackground(background);
        key.setTextColor(selected || success ? AppStyle.darkColor : -1);
        key.setForeground(selected ? null : pressed);
    }

    public static final int dp(Activity activity, int value) {
        return AppStyle.dpToPx(activity, value);
    }

    public static final void updateSearchButton(EditText input, TextView button, PatternWrapper numericMode) {
        // The text is trimmed first, so surrounding spaces neither count as content nor break the
        // pattern match.
        String text = StringUtils.trim(input.getText().toString()).toString();
        boolean enabled;
        if (numericMode != null) {
            // In code-entry mode, the whole trimmed text must match the pattern; otherwise any
            // non-blank text enables the button.
            enabled = numericMode.matchesAll(text);
        } else {
            enabled = !StringUtils.isBlank(text);
        }
        button.setEnabled(enabled);
        // A disabled button is also made unfocusable, so D-pad navigation skips it, and it is
        // faded to 40% opacity.
        button.setFocusable(enabled);
        button.setFocusableInTouchMode(enabled);
        button.setAlpha(enabled ? 1.0f : 0.4f);
    }
}
