/*
 * Exception that wraps a cause together with the Format it concerns.
 */
package app.core;

public final class WrappedException2 extends Exception {
    public final Format format;

    public WrappedException2(Exception exception, Format format) {
        super(exception);
        this.format = format;
    }
}
