/*
 * An item that an ItemHolder keeps.
 */
package app.core;

public interface HeldItem {
}
