/*
 * Abstract checked exception with no members of its own, used as a common base type.
 */
package app.core;

public abstract class LauncherException extends Exception {
}
