/*
 * File helpers: whole-file text and bytes, copying over a target, recursive delete, and a file's
 * name without its extension. An IOException is thrown as it is, undeclared.
 */
package app.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

public final class FileUtils {

    private FileUtils() {
    }

    /** The file's name without the part from its last '.': "photo.jpg" gives "photo". */
    public static String baseName(File file) {
        return StringUtils.substringBeforeLast(file.getName(), '.');
    }

    public static byte[] readBytes(File file) {
        try (InputStream in = new FileInputStream(file)) {
            return StringUtils2.readAllBytes(in);
        } catch (IOException e) {
            throw StringUtils2.rethrow(e);
        }
    }

    public static String readText(File file, Charset charset) {
        return new String(readBytes(file), charset);
    }

    public static String readText(File file) {
        return readText(file, Charsets.UTF_8);
    }

    public static void writeBytes(File file, byte[] data) {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
        } catch (IOException e) {
            throw StringUtils2.rethrow(e);
        }
    }

    public static void writeText(File file, String text, Charset charset) {
        writeBytes(file, text.getBytes(charset));
    }

    /** Copies source over target, making target's folder when missing. */
    public static File copyFile(File source, File target) {
        File parent = target.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            StringUtils2.copyTo(in, out, 8192);
        } catch (IOException e) {
            throw StringUtils2.rethrow(e);
        }
        return target;
    }

    public static File copyTo(File source, File target) {
        return copyFile(source, target);
    }

    /** Deletes file, or a folder with everything in it; false when something stayed. */
    public static boolean deleteRecursively(File file) {
        boolean deleted = true;
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                deleted &= deleteRecursively(child);
            }
        }
        return (file.delete() || !file.exists()) && deleted;
    }

    public static boolean deleteRecursive(File file) {
        return deleteRecursively(file);
    }
}
