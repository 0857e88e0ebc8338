/*
 * One card of the shelf home screen: an app, an HDMI/TV input or a "door" to a screen, with its
 * texts, whether it is live (a connected input), its category (which picks its icon), and the
 * actions run on click and long click. Each set bit of the mask gives that argument its default
 * (null): 128 the app, 256 the input, 1024 the long-click action.
 */
package app.core;

public final class HomeCard {
    public final String key;
    public final String label;
    public final String secondary;
    public final String detail;
    public final String cta;
    public final boolean active;
    /** Live cards keep their accent status dot; the focus tint is only applied to the others. */
    public final boolean noTint;
    public final String category;
    public final AppEntry app;
    public final ActionItem input;
    public final ValueProvider clickAction;
    public final ValueProvider longClickAction;

    public HomeCard(String key, String label, String secondary, String detail, String cta, boolean active, String category,
            AppEntry app, ActionItem input, ValueProvider clickAction, ValueProvider longClickAction, int mask) {
        this.key = key;
        this.label = label;
        this.secondary = secondary;
        this.detail = detail;
        this.cta = cta;
        this.active = active;
        this.noTint = active;
        this.category = category;
        this.app = (mask & 128) != 0 ? null : app;
        this.input = (mask & 256) != 0 ? null : input;
        this.clickAction = (mask & 512) != 0 ? null : clickAction;
        this.longClickAction = (mask & 1024) != 0 ? null : longClickAction;
    }

    public final String title() {
        return this.label;
    }

    public final String subtitle() {
        return this.secondary;
    }

    public final String status() {
        return this.detail;
    }

    public final boolean isLive() {
        return this.active;
    }

    public final boolean isActive() {
        return this.active;
    }

    /** The category, which names the card's input icon (InputCategories). */
    public final String iconUrl() {
        return this.category;
    }

    public final AppEntry appEntry() {
        return this.app;
    }

    /** The key that picks the card's colour. */
    public final String labelValue() {
        return this.key;
    }

    public final ValueProvider longClickAction() {
        return this.longClickAction;
    }

    /** The view tag of a card without an app: its input. */
    public final Object fallbackTag() {
        return this.input;
    }

    /** The long-click action, run by LongClickListener2. */
    public final ValueProvider getController() {
        return this.longClickAction;
    }
}
