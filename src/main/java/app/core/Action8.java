/*
 * A function of 8 arguments returning a result (Unit.INSTANCE when there is none).
 */
package app.core;

public interface Action8 {
    Object invoke(Object p1, Object p2, Object p3, Object p4, Object p5, Object p6, Object p7, Object p8
);
}
