/*
 * Unchecked exception holding a message and, optionally, a cause that goes into the standard
 * Throwable cause chain.
 */
package at.asit.pruefdienst.verification.filter;

public class VerifyFilterConfigurationException extends RuntimeException {

   private static final long serialVersionUID = 1L;

   public VerifyFilterConfigurationException(String message, Exception cause) {
      super(message, cause);
   }

   public VerifyFilterConfigurationException(String m) {
      super(m);
   }
}
