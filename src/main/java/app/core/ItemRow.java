/*
 * The model of one settings row: its title, subtitle and caption texts (with optional binders
 * that style them), the values its editors start from, a check state and a check icon (null means
 * the row has none), and whether it is disabled.
 */
package app.core;

public final class ItemRow {
    public final String title;
    public final String subtitle;
    public final String caption;
    public final Object subtitleValue;
    public final Object captionValue;
    public final ResultCallback2 subtitleBinder;
    public final ResultCallback2 captionBinder;
    public final Boolean checked;
    public final Boolean iconEnabled;
    public final boolean disabled;

    public ItemRow(String title, String subtitle, String caption, Object subtitleValue, Object captionValue,
            ResultCallback2 subtitleBinder, ResultCallback2 captionBinder, Boolean checked, Boolean iconEnabled, boolean disabled) {
        this.title = title;
        this.subtitle = subtitle;
        this.caption = caption;
        this.subtitleValue = subtitleValue;
        this.captionValue = captionValue;
        this.subtitleBinder = subtitleBinder;
        this.captionBinder = captionBinder;
        this.checked = checked;
        this.iconEnabled = iconEnabled;
        this.disabled = disabled;
    }
}
