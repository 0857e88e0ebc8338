/*
 * Holds one command as an immutable set of six fields: label, type, instance, value, a relative
 * flag and an optional swatch colour. The constructor fails fast on a null label, instance or
 * value. The mask picks defaults: bit 0x10 clears relative, and bit 0x20 drops the given swatch to
 * null. So a mask of 0 keeps relative true and the swatch as passed, while 0x30 gives relative
 * false and no swatch. Equality, hashing and toString all cover the same six fields, so equal
 * commands hash alike and can serve as map keys.
 */
package app.core;

public final class YandexCommand {
    public final String label;
    public final String type;
    public final String instance;
    public final Object value;
    public final boolean relative;
    public final Integer swatch;

    public YandexCommand(String label, String type, String instance, Object value, Integer swatch, int mask) {
        label.getClass();
        instance.getClass();
        value.getClass();
        // Bits of mask select default values for relative and swatch
        boolean relative = (mask & 0x10) == 0;
        Integer swatch1 = (mask & 0x20) != 0 ? null : swatch;
        this.label = label;
        this.type = type;
        this.instance = instance;
        this.value = value;
        this.relative = relative;
        this.swatch = swatch1;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof YandexCommand)) {
            return false;
        }
        YandexCommand yandexCommand = (YandexCommand) obj;
        // type is compared null-safely, since the constructor does not check it for null.
        if (!StringUtils2.equalsNullSafe(this.label, yandexCommand.label) || !StringUtils2.equalsNullSafe(this.type, yandexCommand.type) || !StringUtils2.equalsNullSafe(this.instance, yandexCommand.instance) || !StringUtils2.equalsNullSafe(this.value, yandexCommand.value) || this.relative != yandexCommand.relative || !StringUtils2.equalsNullSafe(this.swatch, yandexCommand.swatch)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        int combineHash = TextFormat.combineHash(TextFormat.combineHash(this.label.hashCode() * 31, 31, this.type), 31, this.instance);
        int combineHashBoolean = TextFormat.combineHashBoolean((this.value.hashCode() + combineHash) * 31, 31, this.relative);
        Integer num = this.swatch;
        // A null swatch adds 0, so it hashes the same as any swatch whose hashCode is 0, while
        // equals still tells them apart.
        return combineHashBoolean + (num == null ? 0 : num.hashCode());
    }

    @Override
    public final String toString() {
        return TextFormat.startBuilder("YandexCommand(label=", this.label, ", type=", this.type, ", instance=").append(this.instance).append(", value=").append(this.value).append(", relative=").append(this.relative).append(", swatch=").append(this.swatch).append(")").toString();
    }
}
