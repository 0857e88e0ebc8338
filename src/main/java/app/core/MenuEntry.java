// One line of an action menu: its title and the action it runs when picked.
package app.core;

public final class MenuEntry {
    public final String title;
    public final ValueProvider action;

    public MenuEntry(String title, ValueProvider action) {
        this.title = title;
        this.action = action;
    }
}
