// Base of the ID3 frames: each has its four-character frame id.
package app.core;

public abstract class Id3Frame implements MetadataProvider {
    public final String id;

    public Id3Frame(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return this.id;
    }
}
