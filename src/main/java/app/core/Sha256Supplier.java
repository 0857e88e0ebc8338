/*
 * Supplies a new SHA-256 MessageDigest on every call, rethrowing any lookup failure unchecked.
 */
package app.core;

import java.security.MessageDigest;
import java.util.function.Supplier;

public final class Sha256Supplier implements Supplier
{
	@Override
	public final Object get()
	{
		try
		{
			return MessageDigest.getInstance("SHA-256");
		}
		catch (final Throwable thrown)
		{
			throw sneakyThrow(thrown);
		}
	}
	
	/**
	 * The generic cast lets checked exceptions escape without being wrapped.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
