/*
 * Walks one directory as a lazy, pull-based sequence. getFile lists the children on its first
 * call, hands them out one per call, returns the directory itself once and returns null
 * afterwards. For a directory with children a and b the calls yield a, b, the directory, then
 * null.
 */
package app.core;

import java.io.File;

public final class FileFirstNode extends FileBackedResource {
    public int index;
    public boolean listingFailed;
    public boolean rootReturned;
    public File[] children;

    // Returns each child first, then the directory itself, then null.
    @Override
    public final File getFile() {
        // listFiles returns null for a non-directory or an I/O error; listingFailed stops it being
        // retried on every call, so such a file yields only itself and then null.
        if (!listingFailed && children == null) {
            children = file.listFiles();
            if (children == null) {
                listingFailed = true;
            }
        }
        File[] fileArr = children;
        File root = file;
        if (fileArr != null && index < fileArr.length) {
            fileArr.getClass();
            int i = index;
            index = i + 1;
            return fileArr[i];
        }
        if (rootReturned) {
            return null;
        }
        rootReturned = true;
        return root;
    }

    public FileFirstNode(File file) {
        super(file);
    }
}
