// Thrown for protected (DRM) media: the players here have no DRM scheme to open it with.
package app.core;

public final class ConfigException extends Exception {
    public ConfigException() {
        super("The DRM scheme of the media is not supported");
    }
}
