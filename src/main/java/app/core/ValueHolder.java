/*
 * A playing period's id together with the timeline its media source currently reports.
 */
package app.core;

public final class ValueHolder {
    public final Object value;
    public Timeline source;

    public ValueHolder(Object value, Timeline source) {
        this.value = value;
        this.source = source;
    }
}
