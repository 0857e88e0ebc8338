/*
 * Value object for a tab, made of key, label and icon strings, with field-by-field equality, a
 * hash built from all three and a descriptive toString.
 */
package app.core;

public final class TabDef {
    public final String icon;
    public final String key;
    public final String label;

    public TabDef(String str, String str2, String str3) {
        // Throws NullPointerException at once when the label is null. Key and icon are not checked
        // here, although hashCode dereferences both.
        str2.getClass();
        this.key = str;
        this.label = str2;
        this.icon = str3;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TabDef)) {
            return false;
        }
        TabDef tabDef = (TabDef) obj;
        if (!StringUtils2.areEqual(this.key, tabDef.key)) {
            return false;
        }
        if (!StringUtils2.areEqual(this.label, tabDef.label)) {
            return false;
        }
        if (!StringUtils2.areEqual(this.icon, tabDef.icon)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Mixes the key hash times 31 with the label through TextFormat.mixHash, then adds the
        // icon hash.
        return this.icon.hashCode() + TextFormat.mixHash(this.key.hashCode() * 31, 31, this.label);
    }

    public final String toString() {
        String str = this.key;
        String str2 = this.label;
        return TextFormat.finish(TextFormat.begin("TabDef(key=", str, ", label=", str2, ", icon="), this.icon, ")");
    }
}
