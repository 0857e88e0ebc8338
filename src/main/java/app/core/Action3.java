/*
 * A function of 3 arguments returning a result (Unit.INSTANCE when there is none).
 */
package app.core;

public interface Action3 {
    Object invoke(Object p1, Object p2, Object p3);
}
