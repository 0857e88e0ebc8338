/*
 * Sorts smart-home entities into five display categories, each with a key, a label and a flag that
 * is true only for temperature and humidity. matches decides membership from the entity's domain,
 * device class, detail text and id.
 */
package app.core;

public enum DeviceCategory {
    TEMP("temperature", "Температура", true),
    HUM("humidity", "Влажность", true),
    LIGHT("lights", "Свет", false),
    SOCKET("sockets", "Розетки", false),
    OPEN("openings", "Двери и окна", false);

    public final String key;
    public final String label;
    public final boolean numeric;

    DeviceCategory(String key, String label, boolean numeric) {
        this.key = key;
        this.label = label;
        this.numeric = numeric;
    }

    public final boolean matches(SmartEntity e) {
        // A null entity throws NullPointerException here; groups, entities whose provider account
        // kind is group, and unreported entities never match any category.
        e.getClass();
        YandexTarget yandex = e.yandex;
        String detail = e.detail;
        String deviceClass = e.deviceClass;
        String domain = e.domain;
        if (e.group || StringUtils2.areEqual(yandex != null ? yandex.kind : null, "group")
                || !e.reported) {
            return false;
        }
        switch (this) {
            case TEMP: {
                // A sensor counts as temperature by its class or, with a blank class, by a detail
                // ending in °C, °F or °; a blank-class sensor showing 21.5 °C matches.
                if (StringUtils2.areEqual(domain, "sensor") && (StringUtils2.areEqual(deviceClass, "temperature")
                        || (StringUtils.isBlank(deviceClass) && (StringUtils3.endsWith(detail, "°C", true)
                        || StringUtils3.endsWith(detail, "°F", true)
                        || StringUtils3.endsWith(detail, "°", false))))) {
                    return true;
                }
                return StringUtils2.areEqual(domain, "climate") && yandex == null
                        && StringUtils3.endsWith(StringUtils.segmentOf(detail, " · "), "°", false);
            }
            case HUM: {
                return StringUtils2.areEqual(domain, "sensor") && (StringUtils2.areEqual(deviceClass, "humidity")
                        || (StringUtils.isBlank(deviceClass) && StringUtils3.endsWith(detail, "%", false)
                        && StringUtils.contains(e.id, "humid", true)));
            }
            case LIGHT: {
                return StringUtils2.areEqual(domain, "light");
            }
            case SOCKET: {
                return StringUtils2.areEqual(domain, "switch");
            }
            case OPEN: {
                return StringUtils2.areEqual(domain, "binary_sensor")
                        && SmartHomeSettings.openingTypes.contains(deviceClass);
            }
            default:
                throw new AppRuntimeException(0);
        }
    }
}
