// A TV input (HDMI or tuner) shown as a card: its input id and label; its key is "hdmi:" + the encoded id.
package app.core;

import android.net.Uri;

public final class ActionItem implements LaunchItem {
    public final String inputId;
    public final String label;
    public final String name;

    public ActionItem(String inputId, String label) {
        this.inputId = inputId;
        this.label = label;
        this.name = label;
    }

    @Override
    public String getKey() {
        return "hdmi:" + Uri.encode(inputId);
    }

    @Override
    public String getLabel() {
        return label;
    }

    /** The card's component text; inputs have no activity, only their "hdmi:" key. */
    public String getComponent() {
        return getKey();
    }

    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof ActionItem && inputId.equals(((ActionItem) other).inputId)
                && label.equals(((ActionItem) other).label);
    }

    @Override
    public int hashCode() {
        return inputId.hashCode() * 31 + label.hashCode();
    }

    @Override
    public String toString() {
        return "ActionItem(inputId=" + inputId + ", label=" + label + ")";
    }
}
