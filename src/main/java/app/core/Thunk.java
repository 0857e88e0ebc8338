// A function of no arguments that returns a value (or null when it only acts).
package app.core;

public interface Thunk {
    Object call();
}
