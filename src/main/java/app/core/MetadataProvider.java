/*
 * Optional metadata hooks whose defaults return no format and no data, and ignore onMetadata
 * calls.
 */
package app.core;

public interface MetadataProvider {
    default Format getFormat() {
        return null;
    }

    default byte[] getData() {
        return null;
    }

    default void onMetadata(DataWriter metadatable) {
    }
}
