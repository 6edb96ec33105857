/*
 * Unchecked exception for verification failures that carries an optional cause and a numeric error
 * code from the constants below, which defaults to ERROR_CODE_UNDEFINED. Constructors that take a
 * cause also keep it in a field of their own, and getMessage and toString fall back to it.
 */
package at.asit.pruefdienst.exception;

public class VerificationException
extends RuntimeException
{
	private static final long     serialVersionUID          = 1L;
	
	public static final int ERROR_CODE_UNDEFINED = -1;
	public static final int ERROR_CODE_ALL_SIGNATURES_SKIPPED_DUE_NOT_SUPPORTED = 1;
	public static final int ERROR_CODE_OUT_OF_MEMORY = 2;
	public static final int ERROR_CODE_ALL_SIGNATURES_SKIPPED_DUE_ERROR = 3;
	public static final int ERROR_CODE_PROTECTED_DOCUMENT = 4;
	public static final int ERROR_CODE_MALFORMED_SIGNATURE = 5;

    /**
     * Holds the same object passed to super as the cause; stays null for the message-only and
     * no-argument constructors.
     */
    private Exception             exception                 = null;
    
    private int errorCode = ERROR_CODE_UNDEFINED;        
    
    
    public Exception getException ()
    {
        return this.exception;
    }
    
    @Override
    public String getMessage ()
    {
        String message = super.getMessage();
        
        // super(exception) already derives a message from a non-null cause, so this fallback only
        // applies when a null message is passed together with a cause.
        if ((message == null) &&
            (this.exception != null))
            return this.exception.getMessage();
        
        return message;
    }

	public VerificationException (String message, Exception exception)
	{
		this (ERROR_CODE_UNDEFINED, message, exception);
	}

	public VerificationException (int errorCode, String message, Exception exception)
	{
		super (message, exception);
		this.exception = exception;
		this.errorCode = errorCode;
	}

	public VerificationException (String message)
	{
		super (message);
		this.exception = null;
		this.errorCode = ERROR_CODE_UNDEFINED;
	}
	
	public VerificationException (int errorCode, String message)
	{
		super (message);
		this.exception = null;
		this.errorCode = errorCode;
	}

	public VerificationException (Exception exception)
	{
		super (exception);
		this.exception = exception;  
		this.errorCode = ERROR_CODE_UNDEFINED;
	}

	public VerificationException (int errorCode, Exception exception)
	{
		super (exception);
		this.exception = exception;  
		this.errorCode = errorCode;
	}
	
	public VerificationException() {
		super();
		// Prints the stack trace at construction, before the exception is thrown or caught.
		this.printStackTrace();
		this.exception = null;
		this.errorCode = ERROR_CODE_UNDEFINED;        
	}
	
	public VerificationException (int errorCode)
	{
		super ();
		this.printStackTrace();
		this.exception = null;
		this.errorCode = errorCode;
	}
	
	public int getErrorCode() {
		return this.errorCode;
	}

	@Override
	public String toString()
	{
		// When a cause is set, its text replaces this exception's own, so neither this class name
		// nor its error code appears.
		if (null != this.exception)
			return this.exception.toString();
		else
			return super.toString();
	}
}
