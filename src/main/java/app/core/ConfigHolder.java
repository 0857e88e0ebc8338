/*
 * Holds one PlayerInstance, fixed at construction, in settings.
 */
package app.core;

public final class ConfigHolder {
    public final PlayerInstance settings;

    public ConfigHolder(PlayerInstance playerInstance) {
        this.settings = playerInstance;
    }
}
