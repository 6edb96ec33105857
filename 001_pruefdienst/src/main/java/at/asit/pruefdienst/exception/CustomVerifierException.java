/*
 * Wraps a verification failure, built from either a cause exception or an error code, together
 * with a VError that callers read back through getVError.
 */
package at.asit.pruefdienst.exception;

import at.asit.pruefdienst.verification.VError;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class CustomVerifierException extends VerificationException{

	private static final long serialVersionUID = 1L;
		
	private VError verror;
	
	public CustomVerifierException(Exception ex, VError verror) {
		super (ex);
		this.verror = verror;
	}
	
	public CustomVerifierException(int errorCode, VError verror) {
		super(errorCode);
		this.verror = verror;
    }

	public VError getVError() {
		return verror;
	}

	/**
	 * Shows only the VError, under the key messageKey, and not the code or cause.
	 */
	@Override
	public String toString() {
		return new ToStringBuilder(this)
				.append("messageKey", this.verror).toString();
	}	
}
