/*
 * A function of 4 arguments returning a result (Unit.INSTANCE when there is none).
 */
package app.core;

public interface Action4 {
    Object invoke(Object p1, Object p2, Object p3, Object p4);
}
