/*
 * Checked exception that carries only a message string.
 */
package app.core;

public final class DataException extends Exception {
    public DataException(String str) {
        super(str);
    }
}
