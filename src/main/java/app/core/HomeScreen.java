// The pages of the launcher's home activity: the home screen, the full app list and the Reelo page.
package app.core;

public enum HomeScreen {
    HOME,
    APPS,
    REELO
}
