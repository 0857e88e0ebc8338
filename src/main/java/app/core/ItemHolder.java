/*
 * Mutable box for one HeldItem, null until something assigns value.
 */
package app.core;

public final class ItemHolder {
    public HeldItem value;
}
