/*
 * Value pair of two MediaPositions that compares and hashes both in order, so (a, b) and (b, a)
 * are different pairs. toString prints "[a]" when the two are equal and "[a, b]" otherwise.
 */
package app.core;

public final class ItemPair {
    public final MediaPosition first;
    public final MediaPosition second;

    public ItemPair(MediaPosition first, MediaPosition second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other != null) {
            Class<?> otherClass = other.getClass();
            // Exact class match; any other class is never equal.
            if (ItemPair.class == otherClass) {
                ItemPair itemPair = (ItemPair) other;
                if (this.first.equals(itemPair.first) && this.second.equals(itemPair.second)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return this.second.hashCode() + (this.first.hashCode() * 31);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("[");
        sb.append(this.first);
        MediaPosition second = this.second;
        // Leaves out the second element when it equals the first.
        return TextFormat.appendAndBuild(sb, this.first.equals(second) ? "" : ", " + second, "]");
    }
}
