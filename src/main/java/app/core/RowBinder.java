/* Callback of three arguments that places widgets into a built home screen (BuiltHome.placeBentoWidgets). */
package app.core;

public interface RowBinder {
    void invoke(Object first, Object second, Object third);
}
