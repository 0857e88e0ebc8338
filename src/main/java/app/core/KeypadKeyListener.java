/*
 * Handles a click on one key of an on-screen keypad shown in a dialog, editing the text held in
 * input.value. "del" removes the end of the text, "space" appends a space and any other key
 * appends its own text. After each edit, DialogFactory.refreshKeypad redraws from the same stored
 * parameters. Only "lang" differs: it flips state.enabled and calls DialogFactory.rebuildKeypad to
 * build the whole keypad again.
 */
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public final class KeypadKeyListener implements View.OnClickListener {
    /**
     * The text this key stands for, also compared against the control words del, lang and space.
     */
    public final String key;
    /**
     * Written only by the lang key, which flips enabled.
     */
    public final BooleanHolder state;
    /**
     * Its value holds the typed text, which is read and replaced on every click.
     */
    public final Holder input;
    /**
     * Passed only to rebuildKeypad, as are state, buttonRow, buttonColumn and requestCode.
     */
    public final FrameLayout container;
    public final int buttonRow;
    public final int buttonColumn;
    public final Activity activity;
    public final Holder shiftState;
    public final Holder altState;
    public final ThemeColors layoutState;
    public final boolean uppercase;
    public final int requestCode;
    public final Holder symbolState;
    public final LinearLayout keyRow;
    public final TextView hintView;
    public final ArrayList buttons;
    public final ArrayList rows;
    public final Holder numberState;
    public final Holder emojiState;
    public final AppIconLoader keyboardLayout;
    public final int width;
    public final int height;
    public final int padding;
    public final int margin;
    public final int spacing;
    public final Dialog dialog;
    public final LauncherCallback options;
    public final int flags;

    public KeypadKeyListener(String key, BooleanHolder state, Holder input, FrameLayout container, int buttonRow, int buttonColumn, Activity activity, Holder shiftState, Holder altState, ThemeColors layoutState, boolean uppercase, int requestCode, Holder symbolState, LinearLayout keyRow, TextView hintView, ArrayList buttons, ArrayList rows, Holder numberState, Holder emojiState, AppIconLoader keyboardLayout, int width, int height, int padding, int margin, int spacing, Dialog dialog, LauncherCallback options, int flags) {
        this.key = key;
        this.state = state;
        this.input = input;
        this.container = container;
        this.buttonRow = buttonRow;
        this.buttonColumn = buttonColumn;
        this.activity = activity;
        this.shiftState = shiftState;
        this.altState = altState;
        this.layoutState = layoutState;
        this.uppercase = uppercase;
        this.requestCode = requestCode;
        this.symbolState = symbolState;
        this.keyRow = keyRow;
        this.hintView = hintView;
        this.buttons = buttons;
        this.rows = rows;
        this.numberState = numberState;
        this.emojiState = emojiState;
        this.keyboardLayout = keyboardLayout;
        this.width = width;
        this.height = height;
        this.padding = padding;
        this.margin = margin;
        this.spacing = spacing;
        this.dialog = dialog;
        this.options = options;
        this.flags = flags;
    }

    @Override
    public final void onClick(View buttonView) {
        // Branches first on key.hashCode(), and each branch confirms with equals. A key whose hash
        // matches but whose text differs falls through to the plain append at the end.
        int hash = key.hashCode();
        // The locals below only copy fields, and their names do not describe them; what matters is
        // the order in which they are passed to DialogFactory.
        Holder searchInput = input;
        Activity hostActivity = activity;
        Holder shiftHolder = shiftState;
        Holder api = altState;
        ThemeColors theme = layoutState;
        boolean rtl = uppercase;
        Holder viewCount = symbolState;
        LinearLayout rowLayout = keyRow;
        TextView description = hintView;
        ArrayList next = buttons;
        ArrayList name = rows;
        Holder willCallback = numberState;
        Holder albums = emojiState;
        AppIconLoader stats = keyboardLayout;
        int packWidth = width;
        int packHeight = height;
        int columns = padding;
        int chipHeight = margin;
        int spacing = KeypadKeyListener.this.spacing;
        Dialog currentDialog = dialog;
        LauncherCallback callback = options;
        int maxResults = flags;
        if (hash != 99339) {
            if (hash != 3314158) {
                if (hash == 109637894 && key.equals("space")) {
                    searchInput.value = searchInput.value + " ";
                    DialogFactory.refreshKeypad(packWidth, packHeight, columns, chipHeight, spacing, maxResults, hostActivity, currentDialog, rowLayout, description, next, name, stats, callback, searchInput, willCallback, albums, viewCount, api, shiftHolder, theme, rtl);
                    return;
                }
            } else if (key.equals("lang")) {
                // Flips the flag before rebuilding, so rebuildKeypad sees the new value; the
                // trailing true is passed only on this path.
                state.enabled ^= true;
                DialogFactory.rebuildKeypad(container, state, buttonRow, buttonColumn, hostActivity, shiftHolder, api, theme, rtl, requestCode, searchInput, viewCount, rowLayout, description, next, name, willCallback, albums, stats, packWidth, packHeight, columns, chipHeight, spacing, currentDialog, callback, maxResults, true);
                return;
            }
        } else if (key.equals("del")) {
            // input.value is cast to String here, so it must hold a String or null when del is
            // pressed.
            searchInput.value = TextUtils2.dropLast((String) searchInput.value);
            DialogFactory.refreshKeypad(packWidth, packHeight, columns, chipHeight, spacing, maxResults, hostActivity, currentDialog, rowLayout, description, next, name, stats, callback, searchInput, willCallback, albums, viewCount, api, shiftHolder, theme, rtl);
            return;
        }
        // Reached for ordinary keys. The key is appended unchanged, so "ab" plus key "c" gives
        // "abc"; the uppercase flag is only forwarded to the redraw.
        searchInput.value = searchInput.value + key;
        DialogFactory.refreshKeypad(packWidth, packHeight, columns, chipHeight, spacing, maxResults, hostActivity, currentDialog, rowLayout, description, next, name, stats, callback, searchInput, willCallback, albums, viewCount, api, shiftHolder, theme, rtl);
    }
}
