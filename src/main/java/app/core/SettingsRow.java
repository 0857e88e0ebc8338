/*
 * Holds one settings row's view, icon, title and position, with a mutable checked flag that starts
 * false.
 */
package app.core;

import android.widget.ImageView;
import android.widget.LinearLayout;

public final class SettingsRow {
    public final LinearLayout row;
    public final ImageView icon;
    public final String title;
    public final int position;
    public boolean checked;

    public SettingsRow(LinearLayout linearLayout, ImageView imageView, String str, int i) {
        // Rejects a null title with NullPointerException before any field is set.
        str.getClass();
        this.row = linearLayout;
        this.icon = imageView;
        this.title = str;
        this.position = i;
        this.checked = false;
    }
}
