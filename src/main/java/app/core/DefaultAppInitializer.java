/*
 * Concrete, empty subclass of AppInitializer, usable wherever an instance is needed.
 */
package app.core;

public final class DefaultAppInitializer extends AppInitializer {
}
