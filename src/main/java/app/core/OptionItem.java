// One row of an OptionListAdapter: the value it stands for.
package app.core;

public final class OptionItem {
    public final Object value;

    public OptionItem(Object value) {
        this.value = value;
    }
}
