/*
 * Returns the root File and then its direct children, one per getFile() call, and null when done.
 * It never descends into subdirectories.
 */
package app.core;

import java.io.File;

public final class DirectoryFileIterator extends FileBackedResource {
    public boolean rootVisited;
    public File[] children;
    public int childIndex;

    @Override
    public final File getFile() {
        boolean rootVisited = this.rootVisited;
        File rootFile = this.file;
        // The root itself comes first, then its direct children
        if (!rootVisited) {
            this.rootVisited = true;
            return rootFile;
        }
        File[] children = this.children;
        // Once the children are exhausted, every later call returns null.
        if (children != null && childIndex >= children.length) {
            return null;
        }
        if (children == null) {
            // The listing happens lazily on the second call. A null result leaves children null,
            // so each later call lists again and returns null; for example, a plain file as root
            // yields the root, then null.
            children = rootFile.listFiles();
            this.children = children;
            if (children == null || children.length == 0) {
                return null;
            }
        }
        return children[childIndex++];
    }

    public DirectoryFileIterator(File rootFile) {
        super(rootFile);
    }
}
