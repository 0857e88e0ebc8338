/*
 * Holds the target a task acts on; the task fails at once when there is none.
 */
package app.core;

public final class TargetHolder {
    public Object target;
}
