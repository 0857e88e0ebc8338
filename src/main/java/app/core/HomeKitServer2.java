// Builds the options menu of a media entry on the home screen: the entry, what to call when the
// entry changed, and what to call when the menu is dismissed.
package app.core;

public interface HomeKitServer2 {
    void buildOptionsMenu(Object entry, Object onUpdate, Object onDismiss);
}
