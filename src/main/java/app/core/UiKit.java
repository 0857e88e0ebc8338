// Builds the home's compact options dialog (MenuAction id 11, "Вид Reelo"): its panel, labels and the rows whose value LEFT/RIGHT change.
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public final class UiKit {
    private UiKit() {
    }

    /** The panel's rounded background in the current theme's panel colour. */
    public static void applyPanelBackground(Activity activity, View panel, float radiusDp) {
        panel.setBackground(Prefs.roundedBackground(activity, ThemeColors.current.panelColor, radiusDp, ThemeColors.current.borderColor, 1.0f));
    }

    /** A one-line label; size is in the dialog's 960x540 reference units, so it is multiplied by scale. */
    public static TextView createLabel(Activity activity, String font, float scale, String text, int size, int color, int weight) {
        TextView label = AppStyle.createTextView(activity, text, size, color, weight, true, font);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, size * scale);
        return label;
    }

    /**
     * Adds a row: the label on the left and the key's current value on the right. LEFT/RIGHT step
     * through the options (DialogDpadListener, DialogFactory.moveSelection). A row with an empty
     * key and no options opens all settings on click, after the dialog closes. The row's refresher
     * (added to refreshers) shows the stored value; the first option stands for a missing one.
     */
    public static void addOptionRow(Activity activity, ArrayList refreshers, ArrayList focusables, LinearLayout panel, float scale,
                                    String font, SharedPreferences prefs, Dialog dialog, MenuAction openAllSettings,
                                    BackgroundTask7 onChange, String label, String key, Pair2... options) {
        ThemeColors theme = ThemeColors.current;
        LinearLayout row = new LinearLayout(activity);
        row.setGravity(16);
        row.setFocusable(true);
        // Focusable in touch mode too: MenuAction 11 asks the first row for
        // focus before the dialog's window is attached, when the row still reads the default touch mode.
        row.setFocusableInTouchMode(true);
        row.setClickable(true);
        int padH = (int) (14.0F * scale);
        row.setPadding(padH, 0, padH, 0);
        TextView name = createLabel(activity, font, scale, label, 15, theme.textColor, 500);
        row.addView(name, new LinearLayout.LayoutParams(0, -2, 1.0F));
        // The value sits between two arrows in a frame at the row's end.
        FrameLayout valueFrame = new FrameLayout(activity);
        LinearLayout valueBox = new LinearLayout(activity);
        valueBox.setGravity(16);
        int arrowSize = (int) (12.0F * scale);
        ImageView prev = new ImageView(activity);
        prev.setImageDrawable(IconHelper.loadUiIcon(theme.secondaryColor, activity, "left"));
        valueBox.addView(prev, new LinearLayout.LayoutParams(arrowSize, arrowSize));
        TextView value = createLabel(activity, font, scale, "", 14, theme.secondaryColor, 500);
        LinearLayout.LayoutParams valueParams = new LinearLayout.LayoutParams(-2, -2);
        valueParams.leftMargin = (int) (6.0F * scale);
        valueParams.rightMargin = (int) (6.0F * scale);
        valueBox.addView(value, valueParams);
        ImageView next = new ImageView(activity);
        next.setImageDrawable(IconHelper.loadUiIcon(theme.secondaryColor, activity, "right"));
        valueBox.addView(next, new LinearLayout.LayoutParams(arrowSize, arrowSize));
        valueFrame.addView(valueBox, new FrameLayout.LayoutParams(-2, -2, 16));
        row.addView(valueFrame, new LinearLayout.LayoutParams(-2, -1));
        boolean bool = options.length == 2 && isBoolean((String) options[0].first) && isBoolean((String) options[1].first);
        refreshers.add(new InitViewsAction(row, activity, name, value, prev, next, options.length > 0, options, valueFrame, prefs, key, bool, scale));
        row.setOnFocusChangeListener((view, focused) -> {
            view.setBackground(focused ? Prefs.roundedBackground(activity, theme.focusFill, 14.0F) : null);
            name.setTextColor(focused ? theme.focusTextColor : theme.textColor);
            value.setTextColor(focused ? theme.focusTextColor : theme.secondaryColor);
            prev.setColorFilter(focused ? theme.focusTextColor : theme.secondaryColor);
            next.setColorFilter(focused ? theme.focusTextColor : theme.secondaryColor);
            if (focused) {
                AppStyle.tapFeedback(view);
            }
        });
        row.setOnKeyListener(new DialogDpadListener(options.length == 0, dialog, openAllSettings, options, prefs, bool, key, refreshers, onChange));
        if (options.length == 0) {
            row.setOnClickListener(view -> {
                dialog.dismiss();
                openAllSettings.getValue();
            });
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, (int) (34.0F * scale));
        params.topMargin = (int) (4.0F * scale);
        panel.addView(row, params);
        focusables.add(row);
    }

    static boolean isBoolean(String value) {
        return "true".equals(value) || "false".equals(value);
    }

    /** The index of the stored value among the options; 0 when it is missing or unknown. */
    static int selectedIndex(SharedPreferences prefs, String key, Pair2[] options, boolean bool) {
        if (options.length == 0 || !prefs.contains(key)) {
            return 0;
        }
        String stored = bool ? String.valueOf(prefs.getBoolean(key, false)) : prefs.getString(key, "");
        for (int i = 0; i < options.length; i++) {
            if (options[i].first.equals(stored)) {
                return i;
            }
        }
        return 0;
    }

    /** Shows the dialog unless the activity is going away; true when it is showing. */
    public static boolean showDialog(Activity activity, Dialog dialog) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            return false;
        }
        dialog.show();
        return dialog.isShowing();
    }

    public static void setDimAmount(Dialog dialog, float amount) {
        Window window = dialog.getWindow();
        if (window != null) {
            window.addFlags(2);
            window.setDimAmount(amount);
        }
    }
}
