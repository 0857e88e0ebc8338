/*
 * A checked exception that adds nothing to Exception.
 */
package app.core;

public final class FetchException extends Exception {
}
