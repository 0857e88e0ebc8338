// A list of choices shown as rows; clicking a row (ClickHandler type 12) tells the listener that row's value.
package app.core;

public final class OptionListAdapter {
    /** Hears which option was picked. */
    public interface Listener {
        void onOptionSelected(Object value);
    }

    public final Listener listener;

    public OptionListAdapter(Listener listener) {
        this.listener = listener;
    }
}
