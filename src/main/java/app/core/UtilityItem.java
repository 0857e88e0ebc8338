// One utility button of the home's top bar (search, inputs, settings...): its key and the label its focus shows.
package app.core;

public final class UtilityItem {
    public final String key;
    public final String label;

    public UtilityItem(String key, String label) {
        this.key = key;
        this.label = label;
    }
}
