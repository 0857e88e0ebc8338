// A card the home can launch: an installed app (AppEntry) or a TV input (ActionItem).
package app.core;

public interface LaunchItem extends KeyedLabel {
    /** The text a card shows and reads out. */
    default String getTitle() {
        return getLabel();
    }
}
