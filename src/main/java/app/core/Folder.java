/*
 * Holds an AppFolder together with its member list as a value type. Equality and hashing use both
 * fields, with hash = folder hash × 31 + members hash.
 */
package app.core;

import java.util.ArrayList;
import java.util.List;

public final class Folder extends InputSource {

    public final AppFolder folder;

    public final ArrayList members;

    public Folder(AppFolder appFolder, ArrayList arrayList) {
        this.folder = appFolder;
        this.members = arrayList;
    }

    public final AppFolder getFolder() {
        return this.folder;
    }

    /**
     * Returns the stored list itself, not a copy. Changing it alters this object's equality and
     * hash code, so a Folder used as a map key must not have its members changed.
     */
    public final List getMembers() {
        return this.members;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Folder)) {
            return false;
        }
        Folder folder = (Folder) other;
        // Members are compared in list order, so the same apps in a different order are not equal.
        return this.folder.equals(folder.folder) && this.members.equals(folder.members);
    }

    @Override
    public final int hashCode() {
        return this.members.hashCode() + (this.folder.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "Folder(folder=" + this.folder + ", members=" + this.members + ")";
    }
}
