/*
 * A function of no arguments: a() runs it and returns its result (Unit.INSTANCE when there is none).
 */
package app.core;

public interface lo {
    Object a();
}
