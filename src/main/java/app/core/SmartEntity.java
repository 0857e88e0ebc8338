/*
 * Immutable description of a controllable entity: ids, domain, name, state, area, brightness,
 * target temperature, icon and two flags, with value equality and text form. The full constructor
 * rejects null for every String field. The masked constructor first swaps chosen optional
 * arguments for defaults and then delegates to it. isTriggerable classifies the entity only by its
 * domain string.
 */
package app.core;

public final class SmartEntity {
    final public String id;
    final public String domain;
    final public String name;
    final public String state;
    final public String detail;
    final public boolean active;
    final public String area;
    final public int brightnessPct;
    final public double targetTemp;
    final public String deviceClass;
    final public String icon;
    final public YandexTarget yandex;
    final public boolean group;
    final public boolean reported;

    public SmartEntity(String id, String domain, String name, String state, String detail, boolean active, String area, int brightnessPct, double targetTemp, String deviceClass, String icon, YandexTarget yandex, boolean group, boolean reported, int mask) {
        // Mask bits: 0x40 area becomes "", 0x80 brightnessPct becomes -1, 0x100 targetTemp becomes
        // NaN, 0x200 deviceClass becomes "", 0x400 icon becomes "", 0x800 yandex becomes null,
        // 0x1000 group becomes false and 0x2000 reported becomes true. Lower bits are ignored. For
        // example, mask 0x180 yields brightness -1 and NaN temperature. A null area with bit 0x40
        // clear still throws in the delegate.
        this(id, domain, name, state, detail, active, (mask & 0x40) != 0 ? "" : area, (mask & 0x80) != 0 ? -1 : brightnessPct, (mask & 0x100) != 0 ? Double.NaN : targetTemp, (mask & 0x200) != 0 ? "" : deviceClass, (mask & 0x400) != 0 ? "" : icon, (mask & 0x800) != 0 ? null : yandex, (mask & 0x1000) != 0 ? false : group, (mask & 0x2000) != 0 ? true : reported);
    }

    public final boolean isActive() {
        return active;
    }

    public final String getDeviceClass() {
        return deviceClass;
    }

    public final String getDomain() {
        return domain;
    }

    public final String getIcon() {
        return icon;
    }

    /** Whether the entity is an automation, which a click runs rather than switches. */
    public final boolean isAutomationDomain() {
        return StringUtils2.equal(domain, "automation");
    }

    /** The entity's domain, e.g. "light". */
    public final String getKind() {
        return domain;
    }

    /** The state text shown on its card. */
    public final String getText() {
        return detail;
    }

    /** Where the entity comes from: "alice" for the cloud account, "ha" for Home Assistant. */
    public final String getSource() {
        return yandex != null ? "alice" : "ha";
    }

    public final String getId() {
        return id;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof SmartEntity) {
                SmartEntity other = (SmartEntity) obj;
                // Double.compare treats two NaN temperatures as equal, unlike ==, which keeps
                // equals consistent with Double.hashCode; yandex is the only field here that may
                // be null.
                return StringUtils2.equal(this.id, other.id) && StringUtils2.equal(this.domain, other.domain) && StringUtils2.equal(this.name, other.name) && StringUtils2.equal(this.state, other.state) && StringUtils2.equal(this.detail, other.detail) && this.active == other.active && StringUtils2.equal(this.area, other.area) && this.brightnessPct == other.brightnessPct && Double.compare(this.targetTemp, other.targetTemp) == 0 && StringUtils2.equal(this.deviceClass, other.deviceClass) && StringUtils2.equal(this.icon, other.icon) && StringUtils2.equal(this.yandex, other.yandex) && this.group == other.group && this.reported == other.reported;
            }
            return false;
        }
        return true;
    }

    public final String getName() {
        return name;
    }

    /** Домены, сущности которых можно только запустить. */
    public final boolean isTriggerable() {
        // Only these four literal domains return true; any other domain, including an empty one,
        // returns false.
        return StringUtils2.equal(domain, "automation") || StringUtils2.equal(domain, "scene") || StringUtils2.equal(domain, "script") || StringUtils2.equal(domain, "button");
    }

    @Override
    public final int hashCode() {
        // Fields are folded in declaration order starting from id, with multiplier 31; a null
        // yandex contributes 0.
        int result = TextFormat.mixString(TextFormat.mixBoolean(TextFormat.mixString(TextFormat.mixString(TextFormat.mixString(TextFormat.mixString(id.hashCode() * 31, 31, domain), 31, name), 31, state), 31, detail), 31, active), 31, area);
        int withBrightness = TextFormat.mixInt(brightnessPct, result, 31);
        int withText = TextFormat.mixString(TextFormat.mixString((Double.hashCode(this.targetTemp) + withBrightness) * 31, 31, deviceClass), 31, icon);
        YandexTarget yandex = this.yandex;
        int withGroup = TextFormat.mixBoolean((withText + (yandex == null ? 0 : yandex.hashCode())) * 31, 31, group);
        // reported is added last without a further multiply.
        return Boolean.hashCode(reported) + withGroup;
    }

    @Override
    public final java.lang.String toString() {
        String id = this.id;
        String domain = this.domain;
        String name = this.name;
        String state = this.state;
        String detail = this.detail;
        boolean active = this.active;
        String area = this.area;
        int brightnessPct = this.brightnessPct;
        double targetTemp = this.targetTemp;
        String deviceClass = this.deviceClass;
        String icon = this.icon;
        YandexTarget yandex = this.yandex;
        boolean group = this.group;
        boolean reported = this.reported;
        StringBuilder builder = TextFormat.startBuilder("SmartEntity(id=", id, ", domain=", domain, ", name=");
        TextFormat.appendFields(builder, name, ", state=", state, ", detail=");
        builder.append(detail);
        builder.append(", active=");
        builder.append(active);
        builder.append(", area=");
        builder.append(area);
        builder.append(", brightnessPct=");
        builder.append(brightnessPct);
        builder.append(", targetTemp=");
        builder.append(targetTemp);
        builder.append(", deviceClass=");
        builder.append(deviceClass);
        builder.append(", icon=");
        builder.append(icon);
        builder.append(", yandex=");
        builder.append(yandex);
        builder.append(", group=");
        builder.append(group);
        builder.append(", reported=");
        builder.append(reported);
        builder.append(")");
        return builder.toString();
    }

    public SmartEntity(String id, String domain, String name, String state, String detail, boolean active, String area, int brightnessPct, double targetTemp, String deviceClass, String icon, YandexTarget yandex, boolean group, boolean reported) {
        // Each getClass call throws NullPointerException for a null String argument, so no entity
        // is built with a missing text field; yandex alone may be null.
        id.getClass();
        domain.getClass();
        name.getClass();
        state.getClass();
        detail.getClass();
        area.getClass();
        deviceClass.getClass();
        icon.getClass();
        this.id = id;
        this.domain = domain;
        this.name = name;
        this.state = state;
        this.detail = detail;
        this.active = active;
        this.area = area;
        this.brightnessPct = brightnessPct;
        this.targetTemp = targetTemp;
        this.deviceClass = deviceClass;
        this.icon = icon;
        this.yandex = yandex;
        this.group = group;
        this.reported = reported;
    }
}
