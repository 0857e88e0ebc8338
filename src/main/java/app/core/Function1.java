// A one-argument callback; implementations take the result in invoke.
package app.core;

public interface Function1 {
    Object invoke(Object value);
}
