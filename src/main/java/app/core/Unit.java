/*
 * The single "no value" result that functions and callbacks return when they have nothing to give.
 */
package app.core;

public final class Unit {
    public static final Unit INSTANCE = new Unit();

    private Unit() {
    }
}
