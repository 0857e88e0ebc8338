/*
 * Checked exception carrying an integer errorCode; its message is always the fixed text "auth
 * prompt required".
 */
package app.core;

/** Signals that an interactive auth prompt is required; carries an error code. */
public final class AuthPromptException extends Exception {
  public final int errorCode;

  public AuthPromptException(int errorCode, String message) {
    super("auth prompt required");
    this.errorCode = errorCode;
  }
}
