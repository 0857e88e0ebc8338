// Helpers for Home Assistant entity ids.
package app.core;

public abstract class Utils {
    /** The domain of an entity id ("light.kitchen" gives "light"); null when the id has no dot. */
    public static String domainOf(String entityId) {
        int dot = entityId.indexOf('.');
        return dot <= 0 ? null : entityId.substring(0, dot);
    }
}
