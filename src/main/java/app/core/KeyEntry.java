/*
 * Immutable record of a key: a numeric id, a name and three action strings, with equality over all
 * five fields. equals, hashCode and hasAnyAction dereference every string field, so none of them
 * may be null.
 */
package app.core;

public final class KeyEntry {
    public final String action;
    public final String action2;
    public final String action3;
    public final int keyId;
    public final String name;

    public KeyEntry(int keyId, String name, String action, String action2, String action3) {
        this.keyId = keyId;
        this.name = name;
        this.action = action;
        this.action2 = action2;
        this.action3 = action3;
    }

    /**
     * Index 2 gives action2 and index 3 gives action3; any other index, such as 0, 1 or 7, falls
     * back to action.
     */
    public final String getActionByIndex(int index) {
        if (index != 2) {
            return index != 3 ? this.action : this.action3;
        }
        return this.action2;
    }

    public final String getAction() {
        return this.action;
    }

    public final String getAction2() {
        return this.action2;
    }

    public final String getAction3() {
        return this.action3;
    }

    public final int getKeyId() {
        return this.keyId;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        return (other instanceof KeyEntry) && this.keyId == ((KeyEntry) other).keyId && this.name.equals(((KeyEntry) other).name) && this.action.equals(((KeyEntry) other).action) && this.action2.equals(((KeyEntry) other).action2) && this.action3.equals(((KeyEntry) other).action3);
    }

    public final String getName() {
        return this.name;
    }

    /**
     * Looks only at action2 and action3, and an empty string counts as absent. An entry with only
     * action set therefore returns false.
     */
    public final boolean hasAnyAction() {
        return this.action2.length() > 0 || this.action3.length() > 0;
    }

    @Override
    public final int hashCode() {
        // Combines keyId, name, action and action2 step by step with the multiplier 31, then adds
        // action3's hash.
        return this.action3.hashCode() + TextFormat.combineHash(TextFormat.combineHash(TextFormat.combineHash(Integer.hashCode(this.keyId) * 31, 31, this.name), 31, this.action), 31, this.action2);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("Entry(keyId=");
        sb.append(this.keyId);
        sb.append(", name=");
        sb.append(this.name);
        sb.append(", action=");
        TextFormat.appendPairs(sb, this.action, ", action2=", this.action2, ", action3=");
        return TextFormat.appendAndBuild(sb, this.action3, ")");
    }
}
