// The mark of an "add" row in the settings (an app that can be added): value is whether the item is added now (a toggle's callback sets it, ValueMapper kind 9); refresh shows the mark, tinted by focus, only then.
package app.core;

import android.view.View;
import android.widget.ImageView;

public final class AddItemHolder {
    public final ImageView icon;
    public final ThemeColors colors;
    /** The item is added, as the last toggle reported. */
    public boolean value;
    /** The mark is shown (and takes the focus tint). */
    public boolean enabled;

    public AddItemHolder(ImageView icon, ThemeColors colors, boolean added) {
        this.icon = icon;
        this.colors = colors;
        this.value = added;
        this.enabled = added;
    }

    public final void refresh() {
        this.enabled = this.value;
        this.icon.setVisibility(this.value ? View.VISIBLE : View.INVISIBLE);
    }
}
