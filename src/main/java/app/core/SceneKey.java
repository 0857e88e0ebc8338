// One request for a depth scene's layers (LauncherView.requestScene): matched by identity, so a newer request for the same scene still replaces it.
package app.core;

public final class SceneKey {
    /** The id of the scene asked for. */
    public final String name;

    public SceneKey(String name) {
        this.name = name;
    }
}
