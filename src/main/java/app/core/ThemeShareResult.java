/*
 * Immutable result holding a code, a short code and a name, with value equality, a hash and a
 * readable toString.
 */
package app.core;

public final class ThemeShareResult {
    public final String code;
    public final String name;
    public final String shortCode;

    /**
     * The argument order is code, shortCode, name, which differs from the field declaration order
     * above.
     */
    public ThemeShareResult(String str, String str2, String str3) {
        this.code = str;
        this.shortCode = str2;
        this.name = str3;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof ThemeShareResult) {
            ThemeShareResult other = (ThemeShareResult) obj;
            // code goes through StringUtils2.areEqual, but shortCode and name call equals
            // directly, so those two must be non-null on this instance.
            if (StringUtils2.areEqual(this.code, other.code) && this.shortCode.equals(other.shortCode) && this.name.equals(other.name)) {
                return true;
            }
        }
        return false;
    }

    public int hashCode() {
        // Mixes code and shortCode with multiplier 31, then adds name's hash. The same three
        // fields that equals compares feed the hash.
        return this.name.hashCode() + TextFormat.hashWith(this.code.hashCode() * 31, 31, this.shortCode);
    }

    public String toString() {
        return TextFormat.appendClose(TextFormat.builderOf("ThemeShareResult(code=", this.code, ", shortCode=", this.shortCode, ", name="), this.name, ")");
    }
}
