/*
 * Reports a numeric type code (a four-character code packed into an int).
 */
package app.core;

public interface TypeProvider {
    int getType();
}
