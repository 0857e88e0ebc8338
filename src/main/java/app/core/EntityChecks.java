// Classifies smart-home ids and entities for the doorbell and its call overlay.
package app.core;

public final class EntityChecks {
    private EntityChecks() {
    }

    /** A Home Assistant entity id; the cloud's ids carry the "alice:" prefix. */
    public static boolean isHomeAssistantId(String id) {
        return !StringUtils.isBlank(id) && !StringUtils3.startsWith(id, "alice:", false);
    }

    /** An entity a doorbell action can run: one that is triggered rather than switched. */
    public static boolean isActionable(SmartEntity entity) {
        return entity.isTriggerable();
    }

    /** An entity the call overlay's open button can run. */
    public static boolean canOpen(SmartEntity entity) {
        return entity.isTriggerable();
    }
}
