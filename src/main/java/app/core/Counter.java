/*
 * Mutable int box, shared by reference and starting at zero.
 */
package app.core;

public final class Counter {
   public int count = 0;
}
