package at.asit.pruefdienst.verification.exception;

import at.asit.pruefdienst.exception.VerificationException;

/**
 * PDF-AS could not find the signer certificate of a signature.
 */
public class PDFCertificateNotFoundException extends VerificationException {

   private static final long serialVersionUID = 1L;

   public PDFCertificateNotFoundException(String message) {
      super(message);
   }
}
