/*
 * Immutable holder pairing two int values, first and second, set once at construction.
 */
package app.core;

public final class IntPair2 {
  public final int first;
  public final int second;

  public IntPair2(int a, int b) {
    this.first = a;
    this.second = b;
  }
}
