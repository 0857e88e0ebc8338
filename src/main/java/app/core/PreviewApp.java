/*
 * Immutable value for one app shown in a preview, identified by key, package name and label, with
 * value equality, hashing and a readable toString.
 */
package app.core;

public final class PreviewApp {
    public final String key;
    public final String packageName;
    public final String label;

    public PreviewApp(final String key, final String packageName, final String label) {
        this.key = key;
        this.packageName = packageName;
        this.label = label;
    }

    @Override
    public final boolean equals(final Object other) {
        if (this != other) {
            // Compares key and label with StringUtils2.areEqual and packageName with
            // String.equals, so packageName must be non-null.
            if (!(other instanceof PreviewApp) || !StringUtils2.areEqual(this.key, ((PreviewApp) other).key) || !this.packageName.equals(((PreviewApp) other).packageName) || !StringUtils2.areEqual(this.label, ((PreviewApp) other).label)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public final int hashCode() {
        // Calls hashCode on all three fields, so none may be null when the object is hashed.
        return (this.key.hashCode() * 31 + this.packageName.hashCode()) * 31 + this.label.hashCode();
    }

    @Override
    public final String toString() {
        String appKey = this.key;
        String appPackage = this.packageName;
        return TextFormat.finish(TextFormat.builder("PreviewApp(key=", appKey, ", packageName=", appPackage, ", label="), this.label, ")");
    }
}
