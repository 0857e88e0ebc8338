/*
 * Exception carrying a cause and an integer error code into ErrorCodeException.
 */
package app.core;

public final class WrappedException extends ErrorCodeException {
  public WrappedException(final Exception e, final int errorCode) {
    super(e, errorCode);
  }
}
