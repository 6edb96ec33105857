package at.asit.pruefdienst.verification.exception;

import at.asit.pruefdienst.exception.VerificationException;

/**
 * Exception to signal that detached signature/hashes/documents are not supported.
 * 
 */
public class DetachedSignatureNotSupportedVerificationException extends
   VerificationException {

    /**
     * serial version uid
     */
    private static final long serialVersionUID = 7039975043525061316L;

    /**
     * Constructor
     * 
     * @param message
     *            the associated message
     */
    public DetachedSignatureNotSupportedVerificationException(String message) {
        super(message);
    }

}
