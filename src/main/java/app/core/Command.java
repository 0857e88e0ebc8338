/*
 * One tile of the quick-settings panel: its layout, the setters of its title and value text, the
 * repaint that recolours it from its state, and whether it is selected (on). Background loaders
 * write the value text (network name, "Вкл.", freed memory) and the on/off state through it.
 */
package app.core;

import android.widget.LinearLayout;

public final class Command {
    public final LinearLayout layout;
    public final ResultCallback2 titleText;
    public final ResultCallback2 valueText;
    public final ValueProvider repaint;
    public boolean selected;

    public Command(LinearLayout layout, ResultCallback2 titleText, ResultCallback2 valueText, ValueProvider repaint, boolean selected) {
        this.layout = layout;
        this.titleText = titleText;
        this.valueText = valueText;
        this.repaint = repaint;
        this.selected = selected;
    }

    /** Turns the tile on or off and recolours it. */
    public final void setChecked(boolean checked) {
        this.selected = checked;
        this.repaint.getValue();
    }

    /** A tile with nothing to act on (no network) stays focusable but is drawn faded. */
    public final void setEnabled(boolean enabled) {
        this.layout.setEnabled(enabled);
        this.layout.setAlpha(enabled ? 1.0f : 0.45f);
    }
}
