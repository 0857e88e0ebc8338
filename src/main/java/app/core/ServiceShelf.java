/*
 * Immutable value that pairs a title and a package name with a list of items. Equality and hashing
 * both use all three fields.
 */
package app.core;

import java.util.List;

public final class ServiceShelf {
    public final String title;
    public final String packageName;
    public final List items;

    /**
     * All three arguments must be non-null, or getClass throws a NullPointerException before any
     * field is set.
     */
    public ServiceShelf(String title, String packageName, List items) {
        title.getClass();
        packageName.getClass();
        items.getClass();
        this.title = title;
        this.packageName = packageName;
        this.items = items;
    }

    /**
     * Returns a new shelf with the same title and package name but the given items; the original
     * shelf is left unchanged.
     */
    public static ServiceShelf copy(ServiceShelf shelf, List items) {
        String title = shelf.title;
        String packageName = shelf.packageName;
        title.getClass();
        packageName.getClass();
        return new ServiceShelf(title, packageName, items);
    }

    public final List getItems() {
        return this.items;
    }

    public final String getPackageName() {
        return this.packageName;
    }

    public final String getTitle() {
        return this.title;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ServiceShelf)) {
            return false;
        }
        ServiceShelf serviceShelf = (ServiceShelf) obj;
        if (!StringUtils.areEqual(this.title, serviceShelf.title)) {
            return false;
        }
        if (!StringUtils.areEqual(this.packageName, serviceShelf.packageName)) {
            return false;
        }
        // Two shelves are equal only when title, package name and items all match, which agrees
        // with hashCode mixing all three.
        return StringUtils.areEqual(this.items, serviceShelf.items);
    }

    @Override
    public final int hashCode() {
        // Title and package name are folded together first; the items' hash is then added on top.
        int hash = Strings.combineHash(this.title.hashCode() * 31, 31, this.packageName);
        return this.items.hashCode() + hash;
    }

    @Override
    public final String toString() {
        return Strings.startBuilder("ServiceShelf(title=", this.title, ", packageName=", this.packageName, ", items=")
                .append(this.items).append(")").toString();
    }
}
