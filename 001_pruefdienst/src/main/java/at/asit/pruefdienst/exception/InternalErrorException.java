package at.asit.pruefdienst.exception;

/**
 * Unchecked failure of the program itself (a broken configuration or an unexpected state), as
 * opposed to a problem with the verified document.
 */
public class InternalErrorException
extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public InternalErrorException (String message)
	{
		super(message);
	}

	public InternalErrorException (Exception exception)
	{
		super(exception);
	}
}
