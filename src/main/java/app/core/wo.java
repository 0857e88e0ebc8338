// A one-argument callback; implementations take the result in c.
package app.core;

public interface wo {
    Object c(Object value);
}
