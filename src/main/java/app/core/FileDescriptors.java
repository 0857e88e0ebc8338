/*
 * Thin static wrappers over android.system.Os; each failure surfaces as ErrnoException.
 */
package app.core;

import android.system.ErrnoException;
import android.system.Os;

import java.io.FileDescriptor;

public abstract class FileDescriptors {
    public static long seekFd(FileDescriptor descriptor, long offset, int whence) throws ErrnoException {
        return Os.lseek(descriptor, offset, whence);
    }

    public static void closeFd(FileDescriptor descriptor) throws ErrnoException {
        Os.close(descriptor);
    }

    public static FileDescriptor dupFd(FileDescriptor descriptor) throws ErrnoException {
        // The duplicate is a new descriptor sharing the same open file and offset, and it must be
        // closed on its own.
        return Os.dup(descriptor);
    }
}
