/*
 * Immutable state of a content screen: the item list, error, new-episodes-channel and loaded
 * flags, and an optional source string. The four-argument constructor fills defaults from a bit
 * mask and forwards to the full constructor, which requires a non-null list. Equality and hashing
 * cover all five fields.
 */
package app.core;

import java.util.ArrayList;
import java.util.List;

public final class ReeloState {
    public final boolean error;
    public final boolean loaded;
    public final List items;
    public final boolean newEpisodesChannel;
    public final String source;

    public ReeloState(ArrayList arrayList, boolean z, String str, int i) {
        // Bit 1 swaps in EmptyList.EMPTY, bit 4 forces newEpisodesChannel false and bit 8 forces
        // source null. error is true unless bit 2 is set, and loaded true unless bit 16 is set.
        // For example, i = 6 keeps the list, makes error and newEpisodesChannel false, keeps
        // source and sets loaded true.
        this((i & 1) != 0 ? EmptyList.EMPTY : arrayList, (i & 2) == 0, (i & 4) != 0 ? false : z, (i & 8) != 0 ? null : str, (i & 16) == 0);
    }

    public final String getSource() {
        return this.source;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ReeloState)) {
            return false;
        }
        ReeloState reeloState = (ReeloState) obj;
        if (!StringUtils2.equal(this.items, reeloState.items) || this.error != reeloState.error || this.newEpisodesChannel != reeloState.newEpisodesChannel || !StringUtils2.equal(this.source, reeloState.source) || this.loaded != reeloState.loaded) {
            return false;
        }
        return true;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Mixes the fields in the order items, error, newEpisodesChannel, source, loaded, each
        // step multiplied by 31; a null source adds 0.
        int m = TextFormat.combine(TextFormat.combine(this.items.hashCode() * 31, 31, this.error), 31, this.newEpisodesChannel);
        String str = this.source;
        return Boolean.hashCode(this.loaded) + ((m + (str == null ? 0 : str.hashCode())) * 31);
    }

    @Override // java.lang.Object
    public final String toString() {
        return "ReeloState(items=" + this.items + ", error=" + this.error + ", newEpisodesChannel=" + this.newEpisodesChannel + ", source=" + this.source + ", loaded=" + this.loaded + ")";
    }

    public ReeloState(List list, boolean z, boolean z2, String str, boolean z3) {
        // Throws NullPointerException for a null list; source may be null.
        list.getClass();
        this.items = list;
        this.error = z;
        this.newEpisodesChannel = z2;
        this.source = str;
        this.loaded = z3;
    }
}
