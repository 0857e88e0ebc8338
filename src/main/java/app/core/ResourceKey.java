/*
 * Value key made of a string and three ImmutableHashMaps built from the given HashMaps. equals and
 * hashCode use the same four fields, so it works as a key in hashed collections.
 */
package app.core;

import java.util.HashMap;
import java.util.Objects;

public final class ResourceKey {
    public final String arrayScale;
    public final ImmutableHashMap ckey;
    public final ImmutableHashMap view;
    public final ImmutableHashMap text;

    public ResourceKey(String str, HashMap sparse, HashMap spaces, HashMap fogInfo) {
        this.arrayScale = str;
        this.ckey = ImmutableHashMap.copyOf(sparse);
        this.view = ImmutableHashMap.copyOf(spaces);
        this.text = ImmutableHashMap.copyOf(fogInfo);
    }

    @Override // java.lang.Object
    public final boolean equals(Object other) {
        ImmutableHashMap text;
        if (this != other) {
            // Objects.equals lets a null arrayScale match only another null. The three maps are
            // compared with ImmutableHashMap.equals.
            if ((other instanceof ResourceKey) && Objects.equals(this.arrayScale, ((ResourceKey) other).arrayScale) && this.ckey.equals(((ResourceKey) other).ckey) && this.view.equals(((ResourceKey) other).view)) {
                text = ((ResourceKey) other).text;
                if (this.text.equals(text)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Objects.hash accepts a null arrayScale, consistent with equals.
        return Objects.hash(this.arrayScale, this.ckey, this.view, this.text);
    }
}
