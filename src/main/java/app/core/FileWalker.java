/*
 * Walks a file tree depth-first with a stack of nodes, each handing out files one at a time
 * through getFile. A directory root starts with a node of the kind chosen by the options'
 * WalkDirection, a plain file with a one-shot node, and anything else ends iteration at once.
 * computeNext pops exhausted nodes and pushes a new node for each subdirectory it meets.
 */
package app.core;

import java.io.File;
import java.util.ArrayDeque;

/** Обход дерева файлов через стек узлов; вид узла каталога задаёт порядок обхода. */
public final class FileWalker extends BaseIterator {
    public final SortedSource options;
    public final ArrayDeque stack;

    public FileWalker(SortedSource options) {
        this.options = options;
        this.stack = new ArrayDeque();
        File root = (File) options.source;
        if (root.isDirectory()) {
            this.stack.push(this.createNode(root));
        } else if (root.isFile()) {
            this.stack.push(new OneShotFile(root));
        } else {
            // This is the same state computeNext sets when nothing is left, so no file is yielded.
            this.state = 2;
        }
    }

    @Override
    public final void computeNext() {
        File res;

        while (true) {
            FileHolder top = (FileHolder) this.stack.peek();
            if (top == null) {
                res = null;
                break;
            }

            res = top.getFile();
            if (res == null) {
                this.stack.pop();
                continue;
            }

            // A file is yielded when the node returns its own directory, when it is not a
            // directory, or when the stack has reached Integer.MAX_VALUE; otherwise the walk
            // descends.
            if (res.equals(top.file) || !res.isDirectory() || this.stack.size() >= Integer.MAX_VALUE) {
                break;
            }

            this.stack.push(this.createNode(res));
        }

        if (res != null) {
            this.nextValue = res;
            this.state = 1;
        } else {
            this.state = 2;
        }
    }

    public final FileBackedResource createNode(File f) {
        switch (((WalkDirection) this.options.order).ordinal()) {
            case 0:
                return new DirectoryFileIterator(f);
            case 1:
                return new FileFirstNode(f);
            default:
                throw new AppRuntimeException(0);
        }
    }
}
