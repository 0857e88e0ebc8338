/*
 * Defines a distinct IOException type; it adds no fields or behavior of its own.
 */
package app.core;

import java.io.IOException;

public final class StreamException extends IOException {
}
