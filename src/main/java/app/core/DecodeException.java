/*
 * A checked exception without a message, created either on its own or wrapping a cause.
 */
package app.core;

public final class DecodeException extends Exception
{
    public DecodeException() {
    }

    public DecodeException(final Throwable cause)
    {
        super(cause);
    }
}
