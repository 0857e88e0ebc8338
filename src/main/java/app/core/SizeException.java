/*
 * Checked exception that carries only a message string.
 */
package app.core;

public final class SizeException extends Exception {
    public SizeException(String str) {
        super(str);
    }
}
