/*
 * Bare IOException subtype that callers can catch separately from other I/O errors.
 */
package app.core;

import java.io.IOException;

public final class NetworkIoException extends IOException {}
