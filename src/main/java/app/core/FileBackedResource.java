/*
 * Abstract FileHolder subtype whose constructor only forwards the File to FileHolder.
 */
package app.core;

import java.io.File;

public abstract class FileBackedResource extends FileHolder {
    public FileBackedResource(File file) {
        super(file);
    }
}
